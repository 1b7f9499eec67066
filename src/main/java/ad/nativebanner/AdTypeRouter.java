/*
 * Routes a requested ad type to the shared handler as message 27, with the type in a Bundle, and
 * may show a patch ad first. route stores the type in the adType field and stops if AdManager
 * reports that type disabled. Otherwise it sends the message at once, or waits for the patch ad's
 * fail, close or confirm callback to send it. sendAdTypeMessage also queues message 32 after 500
 * ms when a game controller exists, and pauseGame pauses the game under the same condition.
 */
package ad.nativebanner;

import android.os.Bundle;
import android.os.Message;

import com.ht.adsdk.core.config.AdConfigHolder;
import com.ht.adsdk.core.config.HTMonitor;
import com.ht.adsdk.manager.handler.HTHandler;
import com.ht.adsdk.ya.Ads;

import app.ads2.AdManager;

import ad.api.AdSlot;

import ad.listener.NativePatchAdListener;

public class AdTypeRouter implements AdSlot {

    public Integer adType;

    @Override
    public void route(Integer type) {
        adType = type;
        if (!AdManager.getInstance().isAdEnabled(type)) return;
        if (AdConfigHolder.patchAdEnabled) {
            // Show the patch ad first and route to the ad type once it is done
            AdManager.getInstance().getPatchAdHelper().showPatchAd(new NativePatchAdListener() {
                @Override
                public void onPatchFail() {
                    super.onPatchFail();
                    // The callbacks read the adType field, so a later route call before they
                    // fire changes the type routed here.
                    sendAdTypeMessage(adType);
                }

                // Showing the patch ad routes nothing; routing waits for a fail, close or confirm
                // callback.
                @Override
                public void onPatchShow() {
                    super.onPatchShow();
                }

                @Override
                public void onPatchClose() {
                    super.onPatchClose();
                    HTMonitor.lastAdEventTime = System.currentTimeMillis();
                    // Closing routes the type Ads gives for scene "13" rather than the stored one;
                    // a result of 0 means nothing is sent.
                    int bootType = Ads.getAdTypeByScene("13");
                    if (bootType != 0) {
                        sendAdTypeMessage(bootType);
                    }
                }

                @Override
                public void onPatchConfirm() {
                    super.onPatchConfirm();
                    HTMonitor.lastAdEventTime = System.currentTimeMillis();
                    sendAdTypeMessage(adType);
                }
            });
        } else {
            sendAdTypeMessage(adType);
        }
    }


    @Override
    public void load() {

    }

    @Override
    public void pauseGame() {
        if (Ads.hasGameController) {
            Ads.pause();
        }
    }

    /**
     * Message 27 is posted with no delay, so it runs after the handler's current work; putInt
     * unboxes adType, so a null value throws NullPointerException here.
     */
    public final void sendAdTypeMessage(Integer adType) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("adType", adType);
        message.setData(bundle);
        message.what = 27;
        HTHandler.getInstance().sendDelayed(message, 0);
        if (Ads.hasGameController) {
            HTHandler.getInstance().send(32, 500);
        }
    }

    @Override
    public void destroy() {
    }
}
