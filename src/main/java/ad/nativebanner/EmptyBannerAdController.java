/*
 * Loader whose load and destroy both do nothing at all.
 */
package ad.nativebanner;

import loader.BaseAdLoader;

public class EmptyBannerAdController implements BaseAdLoader {


    @Override
    public void load() {

    }


    @Override
    public void destroy() {

    }
}
