package ad.listener;

/**
 * Events of a patch ad; each does nothing unless overridden.
 */
public class NativePatchAdListener {
    public void onPatchShow() {
    }

    public void onPatchFail() {
    }

    public void onPatchClose() {
    }

    public void onPatchConfirm() {
    }
}
