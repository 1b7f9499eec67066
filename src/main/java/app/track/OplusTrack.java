/*
 * Provides the static entry points for event tracking. init and initInternal register the activity
 * lifecycle tracker, store the app code and pass it with the config to the statistics SDK. track
 * wraps its arguments in a LogEvent and hands it to doTrack. doTrack first asks the shared
 * cacheLimiter about a key built from app id, tag and event id: refused events go to
 * EventDispatcher, and accepted ones are queued on WorkThread for TrackSender, TrackDispatcher or
 * both, chosen by bit flags.
 */
package app.track;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.statistics.OTrackConfig;
import com.oplus.statistics.strategy.WorkThread;

import java.util.Map;
import java.util.regex.Pattern;

import app.session.ActivityLifecycleTracker;

import app.util.EmptyHolder;
import app.util.TrackDispatcher;
import app.util.TrackSender;

import o00OOO0.AppCodeManager;
import o00OOO0.Logger;

import o00OOO0O.CacheLimiter;
import o00OOO0O.EventDispatcher;

import app.event.LogEvent;

public class OplusTrack {
    private static final String TAG = "OplusTrack";
    private static final String TAG_COMMON = "onCommon ";
    public static final EmptyHolder versionUtil = new EmptyHolder();
    /**
     * Accepts 1 to 64 letters, digits, underscores or hyphens: "page_open-1" matches, while an
     * empty tag, "a.b" or a 65-character tag do not.
     */
    public static final Pattern VALID_TAG_PATTERN = Pattern.compile("^[a-zA-Z0-9\\_\\-]{1,64}$");
    private static final int MAX_NUM = 120;
    /**
     * The long literal makes this 120 000 in long arithmetic, which is two minutes if read as
     * milliseconds.
     */
    private static final long DURATION = 120 * 1000L;
    public static final CacheLimiter cacheLimiter = new CacheLimiter.Builder(MAX_NUM, DURATION)
            .build();

    /**
     * Initialize the SDK, configure the SDK
     *
     * @param context       context.
     * @param config        Configure the relevant parameters of the SDK
     */
    public static void init(@NonNull Context context,
                            @Nullable OTrackConfig config) {
        // The stored app code is read back and passed to initInternal, which writes it again
        // through setAppCode.
        initInternal(context, AppCodeManager.getAppCode(context), config);
    }

    public static String getEmptyAppCodeMessage(){
        return "AppCode is empty.";
    }

    public static void initInternal(@NonNull Context context, String appCode,
                                     @Nullable OTrackConfig config) {
        Context appContext = context.getApplicationContext();
        // The lifecycle tracker is registered only when an application context is returned.
        if (appContext != null) {
            ActivityLifecycleTracker.getInstance().register((Application) appContext);
        }
        // An empty or null app code is only logged; it is still stored and handed to the SDK
        // below.
        if (TextUtils.isEmpty(appCode)) {
            Logger.i(TAG, OplusTrack::getEmptyAppCodeMessage);
        }
        AppCodeManager.setAppCode(context, appCode);
        com.oplus.statistics.OooO00o_2.OooO0o(appCode, context, config);
        // With a null config the debug setting is left as it was; otherwise debug logging is on
        // only when config.OooO00o() returns 1.
        if (config != null) {
            Logger.setDebug(config.OooO00o() == 1);
        }
    }

    /**
     * Log a common event with the specified parameters.
     * @param context app context
     * @param appId   id of the app
     * @param logTag  tag of the event
     * @param eventId indicates the page event ID
     * @param logMap  Log eventId Session Key Value Pairs
     * @return true if the event was accepted, false if it was rate-limited or failed.
     */
    public static boolean track(@NonNull Context context,
                                String appId, String logTag, String eventId, Map<String, String> logMap) {
        LogEvent log = new LogEvent(context);
        log.setAppId(appId);
        log.setLogTag(logTag);
        log.setEventId(eventId);
        log.setLogMap(logMap);
        // Flag 1 selects only the TrackSender path, so track never queues the TrackDispatcher
        // route.
        return doTrack(log, 1);
    }

    public static void dispatchEvent(LogEvent log) {
        TrackDispatcher.dispatch(log.getContext(), log);
    }

    public static boolean doTrack(LogEvent log, int flagSendTo) {
        // App id "A", tag "page" and event "open" give "A_page_open"; a null tag or event id is
        // concatenated as "null", so such events share one key.
        String key = log.getAppIdStr() + "_" + log.getLogTag() + "_" + log.getEventId();
        // Refused events are not dropped: they go to EventDispatcher and the caller gets false.
        if (!cacheLimiter.isAllowed(key)) {
            EventDispatcher.getInstance().dispatch(log);
            return false;
        }
        try {
            Logger.d(TAG, () -> buildLogMessage(log, flagSendTo));
            // Bit 1 queues delivery through TrackSender and bit 2 through TrackDispatcher;
            // flagSendTo 3 queues both, while 0 queues neither yet still returns true.
            if ((flagSendTo & 1) == 1) {
                WorkThread.OooO0Oo(() -> sendEventLog(log));
            }
            if ((flagSendTo & 2) == 2) {
                WorkThread.OooO0Oo(() -> dispatchEvent(log));
            }
            // True means the work was queued, not that sending finished, since both paths run
            // later on WorkThread.
            return true;
        } catch (Exception e) {
            Logger.e(TAG, e::toString);
            return false;
        }
    }

    public static String buildLogMessage(LogEvent log, int flagSendTo) {
        return TAG_COMMON + "logTag is " + log.getLogTag() + ",eventID:"
                + log.getEventId() + ",flagSendTo:" + flagSendTo;
    }

    public static void sendEventLog(LogEvent log) {
        TrackSender.sendEvent(log.getContext(), log);
    }
}
