package ad.api;

import loader.BaseAdLoader;

/** A banner: show() loads and shows, refresh() closes, cancel() reloads when nothing is loaded. */
public interface AdLoader extends BaseAdLoader {
    boolean init();

    void show();

    boolean isReady();

    void cancel();

    void refresh();
}
