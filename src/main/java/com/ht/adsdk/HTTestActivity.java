/*
 * A manual test screen where each button fires one ad action through Ads or AdManager. This lets
 * reward video, interstitial, full-screen video, the two self-render ads, the banner and scene
 * triggers be tried one at a time.
 */
package com.ht.adsdk;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ht.adsdk.core.R;
import com.ht.adsdk.ya.Ads;

import java.util.ArrayList;

import base.BaseActivity;

import app.ads2.AdManager;

public class HTTestActivity extends BaseActivity {
    public static final String TAG = "HT_AD_" + HTTestActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_ht_adsdk_layout_test);

        findViewById(R.id.but1).setOnClickListener((view)->{
            Ads.showRewardVideo(new ArrayList<>());
        });

        findViewById(R.id.chapin).setOnClickListener((view)->{
            Ads.showInsert();
        });

        findViewById(R.id.quanping).setOnClickListener((view)->{
            Ads.showFullVideo();
        });

        findViewById(R.id.zxr1).setOnClickListener((view)->{
            AdManager.getInstance().getFirstSelfRenderAd().show();
        });

        findViewById(R.id.zxr2).setOnClickListener((view)->{
            AdManager.getInstance().getSecondSelfRenderAd().show();
        });

        findViewById(R.id.boban).setOnClickListener((view)-> {
            AdManager.getInstance().getBannerHelper().show();
        });

        findViewById(R.id.jzmb).setOnClickListener((view)-> {
            // Hides the banner through setVisible(false), while the button above shows it again.
            AdManager.getInstance().getBannerHelper().setVisible(false);
        });

        findViewById(R.id.cjgg).setOnClickListener(this::onTriggerSceneClick);
    }

    /**
     * The scene name is passed exactly as typed, without trimming, and an empty field passes an
     * empty string.
     */
    private void onTriggerSceneClick(View view) {
        EditText editText = findViewById(R.id.cjgg_et);
        String scene = editText.getText().toString();
        Ads.triggerScene(scene);
    }
}
