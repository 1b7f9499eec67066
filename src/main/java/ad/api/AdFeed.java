package ad.api;

import ad.listener.RewardVideoListener;
import loader.BaseAdLoader;

/**
 * A reward video: setAutoPlay(b) plays it (b: asked by the game, which hears the result),
 * setCloseable(b) loads it (and plays when loaded if b), refresh() tells the player to wait.
 */
public interface AdFeed extends BaseAdLoader {
    void setAutoPlay(boolean askedByGame);

    boolean isExpanded();

    void show2();

    void setListener(RewardVideoListener listener);

    void refresh();

    boolean isLoaded();

    void setCloseable(boolean playWhenLoaded);

    boolean isClickable();

    void clear();
}
