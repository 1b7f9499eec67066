package ad.api;

import loader.BaseAdLoader;

/** A self-rendered banner: show() loads and shows it, close() removes it. */
public interface SelfRenderBanner extends BaseAdLoader {
    boolean isReady();

    void show();

    void close();

    void pause();

    void resume();
}
