package ad.util;

public class PrivacyCallbacks {
    /** Consent given in the launch dialog. */
    public interface PrivacyListener {
        void onPrivacyAgreed();
    }

    /** The read-only dialog was closed. */
    public interface Callback {
        void onConfirm();
    }
}
