package ad.api;

import loader.BaseAdLoader;

/** Routes an ad type (a case of AdController.isAdAvailable) to be shown. */
public interface AdSlot extends BaseAdLoader {
    void route(Integer adType);

    void pauseGame();
}
