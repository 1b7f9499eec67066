package ad.util;

/**
 * The SDK gives an ad's eCPM in cents; reports carry yuan.
 */
public class PriceFormatter {
    public static double format(int ecpmCents) {
        return ecpmCents / 100.0;
    }
}
