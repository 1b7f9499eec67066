package base;

import android.app.Activity;

/**
 * Base of the shell's plain screens, such as the test screen; ads are set up on them as on the game's.
 */
public class BaseActivity extends Activity {
}
