package ad.api;

import com.ht.adsdk.core.model.Position;

import ad.listener.NativePatchAdListener;
import loader.BaseAdLoader;

/** A patch ad over the game: showForReward(l) shows it in reward mode, preload(b) loads it (and shows it if b). */
public interface AdDisplay extends BaseAdLoader {
    void showForReward(NativePatchAdListener listener);

    void show(Position position, boolean isReward);

    void preload(boolean show);
}
