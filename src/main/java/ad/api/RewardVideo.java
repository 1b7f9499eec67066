package ad.api;

import ad.listener.RewardVideoListener;
import loader.BaseAdLoader;

/**
 * A reward video: play(b) plays it (b: asked by the game, which hears the result),
 * preload(b) loads it (and plays when loaded if b), showLoadingToast() tells the player to wait.
 */
public interface RewardVideo extends BaseAdLoader {
    void play(boolean askedByGame);

    boolean isAskedByGame();

    void show2();

    void setListener(RewardVideoListener listener);

    void showLoadingToast();

    boolean isRewarded();

    void preload(boolean playWhenLoaded);

    boolean isInitialized();

    void clear();
}
