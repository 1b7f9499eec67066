/*
 * Pairs an optional stall monitor with an optional general monitor for one player and drives both
 * through a start, query and finish cycle. The submitted flag marks whether a cycle is open.
 * startReporting opens the cycle, getStuckReport answers only while it is open, and finishReport
 * closes it and returns the general report. Every method locks the dispatcher, so calls from
 * different threads do not interleave.
 */
package app.playback.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oplus.tbl.exoplayer2.SimpleExoPlayer;

import app.media.MediaItem;

import app.config.Globals;

public class ReportDispatcher {
    public StuckAnalyticsMonitor stuckReporter = null;
    public NormalAnalyticsMonitor normalReporter = null;
    public boolean submitted = false;
    /**
     * Each enable flag is read only here. A monitor not created now stays null for the
     * dispatcher's lifetime, and with both flags off every later call does nothing or returns
     * null.
     */
    public ReportDispatcher(@NonNull SimpleExoPlayer player, Context context){
        if(Globals.isStuckReportEnabled()){
            stuckReporter = new StuckAnalyticsMonitor(player, context);
        }
        if (Globals.isNormalReportEnabled()){
            normalReporter = new NormalAnalyticsMonitor(player, context);
        }
    }


    public synchronized StuckAnalyticsMonitor getStuckReporter(){
        return stuckReporter;
    }

    /**
     * Ignored while a cycle is already open, when mediaItem is null, or when no monitor exists. In
     * the last two cases submitted stays false.
     */
    public synchronized void startReporting(MediaItem mediaItem){
        if(!submitted&& mediaItem!=null && (stuckReporter!=null || normalReporter!=null)){
            if(stuckReporter!=null){
                stuckReporter.startMonitoring(mediaItem);
            }

            if(normalReporter!=null){
                normalReporter.startMonitoring(mediaItem);
            }
            submitted = true;
        }
    }

    public synchronized NormalAnalyticsMonitor getNormalReporter(){
        return normalReporter;
    }

    /**
     * Finishes the stall monitor first, then the general one, and clears submitted so the next
     * startReporting can run. Returns null if no cycle was open or no general monitor exists.
     */
    public synchronized NormalReport finishReport(){
       if(!submitted){
           return null;
       }
       NormalReport normalReport=null;
       if(stuckReporter!=null){
           stuckReporter.finishReport();
       }

       if(normalReporter!=null){
           normalReport = normalReporter.finishReport();
       }
       submitted = false;
       return normalReport;
    }

    public synchronized boolean isSubmitted(){
        return submitted;
    }
    public synchronized StuckReport getStuckReport(){
        if(submitted && stuckReporter!=null){
            return stuckReporter.buildReport();
        }else{
            return null;
        }
    }

}
