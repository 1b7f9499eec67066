// Stand-in for the game itself: its engine is a host program, not rebuilt here. The launcher starts it
// after the splash ad (the config's gameActivity); it shows that the game runs.
package com.ht.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("游戏运行中");
        text.setGravity(Gravity.CENTER);
        setContentView(text);
    }
}
