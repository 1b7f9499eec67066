package loader;

/**
 * What every ad controller does: load and destroy.
 */
public interface BaseAdLoader {
    void load();

    void destroy();
}
