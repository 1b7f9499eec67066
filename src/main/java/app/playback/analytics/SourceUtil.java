package app.playback.analytics;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.oplus.tbl.exoplayer2.upstream.cache.Cache;

import app.config.Globals;

public class SourceUtil {

    /**
     * The bytes of the source held in the pre-cache, under its key, or its uri when it has none;
     * 0 without a pre-cache. A null key needs a non-null sourceUri, or toString throws.
     */
    public  static  long  getSourceLength(@Nullable String  key , Uri sourceUri){
        Cache cache = Globals.getOrCreateCache();
        String url = key;
        if(key==null){
            url =  sourceUri.toString();
        }
        return  cache == null ? 0 : cache.OooO0OO(url, 0, -1);
    }
}
