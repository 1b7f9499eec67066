/*
 * Each static method wraps one call on an ad adapter in a Runnable and posts it to the front of
 * the main looper's queue, so loading and showing ads run on the UI thread whatever thread calls
 * in. Every method returns at once. The ad call happens later, so its exceptions are thrown on the
 * main thread, not to the caller. The two show methods that take a host Activity use the Activity
 * overload when it is non-null and the no-argument overload otherwise.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.mediation.interfaces.BaseBannerAd;
import com.qq.e.mediation.interfaces.BaseInterstitialAd;
import com.qq.e.mediation.interfaces.BaseNativeUnifiedAd;
import com.qq.e.mediation.interfaces.BaseRewardAd;
import com.qq.e.mediation.interfaces.BaseSplashAd;

public class MainThreadAdHelper {
  /**
   * Bound to the main looper when the class loads, so every posted Runnable runs on the UI thread.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public static void loadInterstitial(final BaseInterstitialAd ad) {
    // postAtFrontOfQueue puts this ahead of pending messages, so calls posted before the main
    // thread drains its queue run last-posted-first. For example, loadRewardAd then showRewardAd
    // posted from a background thread would show before loading.
    mainHandler.postAtFrontOfQueue(new Runnable() {
      @Override
      public void run() {
        ad.loadAd();
      }
    });
  }

  public static void loadBanner(final BaseBannerAd ad) {
    mainHandler.postAtFrontOfQueue(new Runnable() {
      @Override
      public void run() {
        ad.loadAD();
      }
    });
  }

  public static void loadFullScreenInterstitial(final BaseInterstitialAd ad) {
    mainHandler.postAtFrontOfQueue(new Runnable() {
      @Override
      public void run() {
        ad.loadFullScreenAD();
      }
    });
  }

  public static void showFullScreenInterstitial(final BaseInterstitialAd ad, final Activity activity) {
    mainHandler.postAtFrontOfQueue(new Runnable() {
      @Override
      public void run() {
        ad.showFullScreenAD(activity);
      }
    });
  }

  public static void loadNativeData(final BaseNativeUnifiedAd ad, final int count) {
    mainHandler.postAtFrontOfQueue(new Runnable() {
      @Override
      public void run() {
        // count is captured when the call is posted and passed through unchanged when the Runnable
        // runs.
        ad.loadData(count);
      }
    });
  }

  public static void showRewardAd(final BaseRewardAd ad, final Activity hostActivity) {
    mainHandler.postAtFrontOfQueue(new Runnable() {
      @Override
      public void run() {
        // The null check is made on the main thread when the Runnable runs, not at posting time.
        if (hostActivity != null) {
          ad.showAD(hostActivity);
        } else {
          ad.showAD();
        }
      }
    });
  }

  public static void loadRewardAd(final BaseRewardAd ad) {
    mainHandler.postAtFrontOfQueue(new Runnable() {
      @Override
      public void run() {
        ad.loadAD();
      }
    });
  }

  public static void fetchSplashAd(final BaseSplashAd ad) {
    mainHandler.postAtFrontOfQueue(new Runnable() {
      @Override
      public void run() {
        ad.fetchAdOnly();
      }
    });
  }

  public static void showSplashAd(final BaseSplashAd ad, final ViewGroup container) {
    mainHandler.postAtFrontOfQueue(new Runnable() {
      @Override
      public void run() {
        ad.showAd(container);
      }
    });
  }

  public static void showInterstitial(final BaseInterstitialAd ad, final Activity hostActivity) {
    mainHandler.postAtFrontOfQueue(new Runnable() {
      @Override
      public void run() {
        if (hostActivity != null) {
          ad.show(hostActivity);
        } else {
          ad.show();
        }
      }
    });
  }
}
