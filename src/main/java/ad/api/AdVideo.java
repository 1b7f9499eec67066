package ad.api;

import loader.BaseAdLoader;

/** A template ad: play() shows it, setMuted(v) loads it (and shows it if v), show() removes it. */
public interface AdVideo extends BaseAdLoader {
    boolean isReady();

    void show();

    void play();

    void pause();

    void resume();

    void setMuted(boolean showWhenLoaded);

    boolean isPlaying();

    /** Index of the shown ad in its parent, or -1. */
    int getProgress();
}
