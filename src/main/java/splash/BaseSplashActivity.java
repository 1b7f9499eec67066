package splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ht.adsdk.core.R;
import com.ht.adsdk.core.config.AdConfigHolder;

import ad.nativebanner.SplashAdController;
import app.splash.SplashExemptActivity;

/**
 * Base of the splash screens: full screen, the splash ad, then onSplashFinish once the ad is
 * dismissed or fails.
 */
public class BaseSplashActivity extends Activity implements SplashExemptActivity {
    public ViewGroup splashContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void initViews() {
        splashContainer = findViewById(R.id.com_ht_adsdk_splash_container);
    }

    public void showSplash() {
        SplashAdController.showSplash(this);
    }

    /** Starts the game (its activity is the config's gameActivity) and closes the splash. */
    public void onSplashFinish() {
        if (!TextUtils.isEmpty(AdConfigHolder.gameActivity)) {
            startActivity(new Intent().setClassName(this, AdConfigHolder.gameActivity));
        }
        finish();
    }
}
