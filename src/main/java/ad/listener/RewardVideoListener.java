package ad.listener;

/**
 * Events of a reward video; each does nothing unless overridden.
 */
public class RewardVideoListener {
    public void onShow() {
    }

    public void onRewardClick() {
    }

    public void onClosed() {
    }

    public void onLoadFail() {
    }

    public void onAdEmpty() {
    }
}
