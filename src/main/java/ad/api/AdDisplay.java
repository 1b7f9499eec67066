package ad.api;

import com.ht.adsdk.core.model.Position;

import ad.listener.NativePatchAdListener;
import loader.BaseAdLoader;

/** A patch ad over the game: setListener(l) shows it in reward mode, setAutoClose(b) asks to show it. */
public interface AdDisplay extends BaseAdLoader {
    void setListener(NativePatchAdListener listener);

    void show(Position position, boolean isReward);

    void setAutoClose(boolean show);
}
