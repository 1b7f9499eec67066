package app.playback.analytics;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.config.Globals;

public class SourceUtil {

    /**
     * A null key needs a non-null sourceUri, or toString throws.
     */
    public  static  long  getSourceLength(@Nullable String  key , Uri sourceUri){
        Globals.getOrCreateCache();
        if(key==null){
            String url =  sourceUri.toString();
        }
        return  0;
    }
}
