package ad.api;

import loader.BaseAdLoader;

/** A banner: show() loads and shows, hide() closes, reloadIfNotLoaded() reloads when nothing is loaded. */
public interface AdLoader extends BaseAdLoader {
    boolean init();

    void show();

    boolean isReady();

    void reloadIfNotLoaded();

    void hide();
}
