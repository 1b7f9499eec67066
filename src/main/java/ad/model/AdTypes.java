package ad.model;

/**
 * The ad kinds that reports and status loads name.
 */
public class AdTypes {
    public enum AdType {
        BANNER,
        INSERT,
        FULL_VIDEO,
        REWARD_VIDEO,
        NATIVE_XXL,
        DRAW,
        SPLASH,
        NATIVE_BANNER,
        NATIVE_BANNER2
    }
}
