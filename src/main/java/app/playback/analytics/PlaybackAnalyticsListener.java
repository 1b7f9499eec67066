/*
 * Receives player analytics events and four data transfer callbacks, which do nothing, and reports
 * which kind of video renderer a player is running. getVideoRendererType reads the player's
 * renderers array by reflection and takes its code from the first video renderer whose state is at
 * least 1.
 */
package app.playback.analytics;

import com.oplus.tbl.exoplayer2.Renderer;
import com.oplus.tbl.exoplayer2.SimpleExoPlayer;
import com.oplus.tbl.exoplayer2.analytics.AnalyticsListener;
import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSpec;
import com.oplus.tblplayer.ffmpeg.SimpleDecoderVideoRenderer;

import o00OoooO.o0OO00o0;

import app.util2.ReflectUtil;

/**
 * Analytics callbacks keep the interface defaults; transfer callbacks do nothing.
 */
public class PlaybackAnalyticsListener implements AnalyticsListener, o0OO00o0 {
    @Override
    public void OooO0OO(DataSource dataSource, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
    }

    @Override
    public void OooOoo(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public void Oooo00O(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public void OoooO(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
        
    }

    /**
     * Returns 0 for a hardware video renderer, 1 for the FFmpeg software renderer, 2 otherwise.
     */
    public int getVideoRendererType(SimpleExoPlayer exoPlayer){
        if(exoPlayer == null ){
            return  2;
        }
        int rendererCount = exoPlayer.getRendererCount();
        // The array is read by field name; a null result skips the loop and yields the default
        // code 2.
        Renderer[]      renderers =  ReflectUtil.getFieldValue(exoPlayer,Renderer[].class ,"renderers");
        if(rendererCount >0 &&  renderers != null){
            for(int i =0; i <rendererCount; ++i){
                Renderer render =  renderers[i];
                int status =    render.getState();
                // Renderers in state 0 are skipped, so only one with state 1 or above can decide
                // the result.
                if(status < 1){
                    continue;
                }
                int type   =    render.getTrackType();
                // 2 is the video track type
                if(type == 2){
                    if(render instanceof com.oplus.tbl.exoplayer2.video.o00O0O_2){
                        return 0;
                    }
                    if(render instanceof SimpleDecoderVideoRenderer){
                        return  1;
                    }
                    return  2;

                }

            }

        }
        return  2;

    }
}
