package ad.api;

import loader.BaseAdLoader;

/** A template ad: play() shows it, preload(v) loads it (and shows it if v), hide() removes it. */
public interface TemplateAd extends BaseAdLoader {
    boolean isReady();

    void hide();

    void play();

    void pause();

    void resume();

    void preload(boolean showWhenLoaded);

    boolean isShowing();

    /** Index of the shown ad in its parent, or -1. */
    int getViewIndex();
}
