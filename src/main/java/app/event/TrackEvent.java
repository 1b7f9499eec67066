/*
 * Base for analytics events that collect key/value parameters. The constructor fills common params
 * through initCommonParams: event type, ssoid, session id and app id. It also adds app version,
 * package and name, taken from a parsed StatisticsRecord when one is returned and otherwise from
 * AppInfo. Subclasses add their own entries through putInt, putString and setAppId, and readers
 * get a copy through getParams.
 */
package app.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Objects;

import app.session.AppSession;

import app.util.AppInfo;
import o00OOO0.Logger;
import app.util.SsoIdHelper;

import com.oplus.statistics.StatisticsRecord;

public abstract class TrackEvent {

    public final Context context;

    public String appIdStr = "";

    public String eventTag = "";
    public String eventIdValue = "";
    public String eventName = "";

    public final ArrayMap<String, Object> params;

    /**
     * initCommonParams calls getEventType while this superclass constructor runs, before subclass
     * fields are initialized. Implementations must therefore return a value that does not depend
     * on their own fields.
     */
    public TrackEvent(@NonNull Context context) {
        Objects.requireNonNull(context, "TrackEvent: context is null");

        this.context = context;
        this.params = new ArrayMap<>();

        initCommonParams(context);
    }

    public static String emptyAppIdMessage() {
        return "appId is empty";
    }

    public String getAppIdStr() {
        return appIdStr;
    }

    public abstract int getEventType();

    public final void initCommonParams(Context context) {
        params.put("dataType", getEventType());
        params.put("ssoid", SsoIdHelper.getSsoId(context));
        params.put("statSId", AppSession.getInstance().getSessionId(context));

        String appId = AppInfo.getAppId(context);
        if (TextUtils.isEmpty(appId)) {
            Logger.log("TrackEvent", () -> emptyAppIdMessage());
        } else {
            setAppId(appId);
        }

        StatisticsRecord statisticsRecord = StatisticsRecord.parse(appId);
        // Only one of the two sources supplies the app details, so a parsed record fully replaces
        // the AppInfo values.
        if (statisticsRecord != null) {
            params.put("headerFlag", statisticsRecord.getHeader().getFlag());
            params.put("appVersion", statisticsRecord.getHeader().getAppVersion());
            params.put("appPackage", statisticsRecord.getHeader().getAppPackage());
            params.put("appName", statisticsRecord.getHeader().getAppName());
        } else {
            params.put("appVersion", AppInfo.getAppVersion(context));
            params.put("appPackage", AppInfo.getAppPackage(context));
            params.put("appName", AppInfo.getAppName(context));
        }
    }

    public void putInt(String key, int value) {
        params.put(key, value);
    }


    public void putString(String key, String value) {
        params.put(key, value);
    }

    public void setAppId(String appId) {
        // Empty or null ids are ignored, so any earlier value stays in place.
        if (!TextUtils.isEmpty(appId)) {
            appIdStr = appId;
            putString("appIdStr", appId);
            // Numeric ids are also stored as a long under "appId"; non-numeric ids appear only
            // under "appIdStr".
            if (TextUtils.isDigitsOnly(appIdStr)) {
                // For example, "12345" is stored as "12345" under appIdStr and as 12345L under
                // appId. A digit string beyond the long range makes parseLong throw
                // NumberFormatException.
                long appIdLongValue = Long.parseLong(appIdStr);
                params.put("appId", appIdLongValue);
            }
        }
    }

    @NonNull
    public Map<String, Object> getParams() {
        // Return a copy of the parameters
        return new ArrayMap<>(params);
    }

    @NonNull
    public Context getContext() {
        return this.context;
    }

}
