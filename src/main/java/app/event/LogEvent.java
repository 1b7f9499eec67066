/*
 * Builds a track event of type 1006 that carries a log tag, an event id and a JSON-encoded string
 * map. Each setter updates both the field and the matching entry in the inherited params map,
 * under the keys logTag, eventID and logMap.
 */
package app.event;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

import app.util.JsonUtil;

public class LogEvent extends TrackEvent {

    public String eventId;
    public String logMap = "";
    public String logTag;

    public int logType = 0;

    /**
     * This constructor sets the fields to empty strings but puts nothing into params, so the
     * logTag and eventID keys appear only after a setter runs.
     */
    public LogEvent(@NonNull Context context) {
        super(context);
        this.logTag = "";
        this.eventId = "";
    }

    public LogEvent(@NonNull Context context, String appId, String logTag, String eventId) {
        super(context);
        this.logTag = logTag;
        this.eventId = eventId;
        // A non-empty appId here replaces the one found during common-param setup; an empty one
        // leaves that earlier value in place.
        setAppId(appId);
        putString("logTag", logTag);
        putString("eventID", eventId);
    }

    public String getEventId() {
        return this.eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
        putString("eventID", eventId);
    }

    public void setLogMap(Map<String, String> logMap) {
        this.logMap = JsonUtil.toJson(logMap).toString();
        putString("logMap", this.logMap);
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
        putString("logTag", logTag);
    }

    public String getLogTag() {
        return this.logTag;
    }

    public String getLogMap() {
        return this.logMap;
    }

    public int getLogType() {
        return logType;
    }

    @Override
    public int getEventType() {
        return 1006;
    }

    @Override
    public String toString() {
        return " type is :" + getEventType() + ", tag is :" + getLogTag() + ", eventID is :"
                + this.getEventId() + ", map is :" + getLogMap();
    }

}
