/*
 * Shows the splash in a separate activity, reusing BaseSplashActivity's layout and views but none
 * of the privacy or SDK startup steps. startSplash launches it without animation, and it closes
 * itself when the splash ends.
 */
package com.ht.adsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ht.adsdk.core.R;

import splash.BaseSplashActivity;

public class HTSplashActivity extends BaseSplashActivity {

    @Override
    public void onSplashFinish() {
        finish();
        // Passing zero for both transitions closes it without animation, matching the no-animation
        // flag used at launch.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_ht_adsdk_activity_splash);
        initViews();
        ImageView imageView = findViewById(R.id.privacy_sltx);
        imageView.setVisibility(View.VISIBLE);
        // The splash container is emptied first, so showSplash starts from a blank container.
        splashContainer.removeAllViews();
        showSplash();
    }

    public static void startSplash(Context context) {
        Intent intent = new Intent(context, HTSplashActivity.class);
        // NEW_TASK is needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

}
