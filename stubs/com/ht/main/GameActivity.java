// Stand-in for the game itself: its engine is a host program, not rebuilt here. The launcher starts it
// after the splash ad (the config's gameActivity). As the game does, it hands Ads its GameController and
// shows what it hears, gives scenes (Ads.triggerScene), turns the banner on and off (setDebugMode), and
// on back asks the game centre whether to exit (isActivityAllowed).
package com.ht.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ht.adsdk.ya.Ads;

import java.util.ArrayList;

import app.ads2.AdManager;

public class GameActivity extends Activity implements Ads.GameController {
    private TextView heard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText("游戏运行中");
        layout.addView(title);
        heard = new TextView(this);
        layout.addView(heard);
        EditText scene = new EditText(this);
        scene.setHint("场景");
        scene.setContentDescription("场景");
        layout.addView(scene);
        button(layout, "场景广告").setOnClickListener(v -> Ads.triggerScene(scene.getText().toString()));
        button(layout, "横幅开").setOnClickListener(v -> AdManager.getInstance().setDebugMode(true));
        button(layout, "横幅关").setOnClickListener(v -> AdManager.getInstance().setDebugMode(false));
        setContentView(layout);
        Ads.setGameController(this);
    }

    private Button button(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }

    @Override
    public void onBackPressed() {
        AdManager.getInstance().isActivityAllowed(this);
    }

    @Override
    public void pause() {
        heard.setText("游戏暂停");
    }

    @Override
    public void resume() {
        heard.setText("游戏继续");
    }

    @Override
    public void newReward(int type) {
        heard.setText("新奖励 " + type);
    }

    @Override
    public void rewardVideoResult(boolean complete, ArrayList<?> args) {
        heard.setText((complete ? "激励视频完成 " : "激励视频失败 ") + args);
    }
}
