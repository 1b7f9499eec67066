/*
 * Keeps a session id that survives short trips to the background. markExit stores the exit time.
 * refreshSession reuses the stored id if the app returns within 30 seconds of that time; otherwise
 * it generates a fresh UUID and persists it. The id and exit time live both in memory and in
 * SpStorage, and the in-memory exit time is loaded lazily from storage.
 */
package app.session;

import android.content.Context;

import java.util.UUID;

import storage.SpStorage;

public class AppSession {
    private static final long WITHIN_RESUME_MILLS = 30 * 1000L;

    public static class AppSessionHolder {
        public static final AppSession INSTANCE = new AppSession();

        public static AppSession getInstance() {
            return INSTANCE;
        }
    }

    public AppSession() {
    }

    public static AppSession getInstance() {
        return AppSessionHolder.getInstance();
    }

    public String sessionId = null;
    public long exitTime = 0L;

    public String getSessionId(Context context) {
        // A null id means nothing has been loaded in this process yet, so the window check decides
        // whether to restore or start a session.
        if (sessionId == null) {
            refreshSession(context);
        }
        return sessionId;
    }

    public void refreshSession(Context context) {
        if (!isWithinResumeWindow(context)) {
            startNewSession(context);
        } else {
            sessionId = loadSessionId(context);
        }
    }

    public void startNewSession(Context context) {
        sessionId = generateSessionId();
        saveSessionId(context, sessionId);
    }

    public void markExit(Context context) {
        exitTime = System.currentTimeMillis();
        saveExitTime(context, exitTime);
    }

    public final boolean isWithinResumeWindow(Context context) {
        // Zero means not yet loaded in this process; a stored 0 also reads as no exit, which gives
        // a huge diff and so a new session.
        if (exitTime == 0) {
            exitTime = loadExitTime(context);
        }
        long current = System.currentTimeMillis();
        long diff = current - exitTime;
        // An exit at 10000 ms checked at 25000 ms gives a diff of 15000, inside the window; a diff
        // of 0 or less, from an exit time not in the past, counts as outside.
        return diff > 0 && diff < WITHIN_RESUME_MILLS;
    }

    public final String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    public final void saveExitTime(Context context, long exitTime) {
        SpStorage.putLong(context, "AppExitTime", exitTime);
    }

    public final void saveSessionId(Context context, String sessionId) {
        SpStorage.putString(context, "AppSessionId", sessionId);
    }

    public final long loadExitTime(Context context) {
        return SpStorage.getLong(context, "AppExitTime", 0L);
    }

    public final String loadSessionId(Context context) {
        return SpStorage.getString(context, "AppSessionId", "");
    }
}
