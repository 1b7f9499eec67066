package app.util;

import android.content.Context;

/**
 * The account id sent with statistics events.
 */
public final class SsoIdHelper {

    /**
     * The app signs no user in, so every event carries "0", the id of no account.
     */
    public static String getSsoId(Context context) {
        return "0";
    }
}
