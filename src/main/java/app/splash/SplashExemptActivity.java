package app.splash;

/**
 * Marks a splash activity: no hot-start splash over it, and no per-activity ads on it.
 */
public interface SplashExemptActivity {
}
