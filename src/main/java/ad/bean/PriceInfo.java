package ad.bean;

/**
 * The price of one ad as reports carry it: eCPM and price in yuan, the currency and a free note.
 */
public class PriceInfo {
    private double ecpm;
    private double price;
    private final String currency;
    private final String note;

    public PriceInfo(double ecpm, double price, String currency, String note) {
        this.ecpm = ecpm;
        this.price = price;
        this.currency = currency;
        this.note = note;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "ecpm=" + ecpm + " price=" + price + " " + currency + " " + note;
    }
}
