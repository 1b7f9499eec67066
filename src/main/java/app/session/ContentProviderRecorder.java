/*
 * Writes events to a content provider. record converts a TrackEvent's params into ContentValues
 * and inserts them at the track_event URI. insertSupportRecord inserts a placeholder row at the
 * support URI and reports whether that worked. Both go through insertValues, which acquires an
 * unstable client, performs one insert and closes the client in a finally block. Failures are
 * logged through Logger and returned as false instead of being thrown.
 */
package app.session;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import java.util.Map;

import o00OOO0.Logger;
import app.event.TrackEvent;

public class ContentProviderRecorder implements EventRecorder {

    private static final String TAG = "ContentProviderRecorder";

    @Override
    public void record(@NonNull Context context, @NonNull TrackEvent event) {
        insertValues(context, "content://com.oplus.statistics.provider/track_event", toContentValues(event));
    }

    public final ContentValues toContentValues(TrackEvent event) {
        ContentValues contentValues = new ContentValues();
        // Only String, Integer, Long and Boolean values are copied; entries of any other type,
        // including null values, are dropped without notice.
        for (Map.Entry<String, Object> entry : event.getParams().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                contentValues.put(key, (String) value);
            } else if (value instanceof Integer) {
                contentValues.put(key, (Integer) value);
            } else if (value instanceof Long) {
                contentValues.put(key, (Long) value);
            } else if (value instanceof Boolean) {
                contentValues.put(key, (Boolean) value);
            }
        }
        return contentValues;
    }

    public static boolean insertSupportRecord(Context context) {
        // 查询事件不需要任何参数传递
        ContentValues contentValues = new ContentValues();
        contentValues.put("", "");
        // The boolean result is the only signal callers get about whether the provider accepted an
        // insert.
        boolean valid = insertValues(context, "content://com.oplus.statistics.provider/support", contentValues);
        if (!valid) {
            Logger.warn(TAG, ContentProviderRecorder::getNotSupportedMessage);
        }
        return valid;
    }

    public static boolean insertValues(Context context, String uriString, ContentValues values) {
        Uri uri = Uri.parse(uriString);
        ContentResolver resolver = context.getContentResolver();
        // A missing resolver or client ends the call with false before any insert is tried.
        if (resolver == null) {
            Logger.info(TAG, ContentProviderRecorder::getResolverFailedMessage);
            return false;
        }
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(uri);
        if (client == null) {
            Logger.info(TAG, ContentProviderRecorder::getClientFailedMessage);
            return false;
        }
        // Returns true as soon as insert completes; the Uri that insert returns is ignored.
        try {
            client.insert(uri, values);
            return true;
        } catch (IllegalArgumentException | IllegalStateException | RemoteException ex) {
            Logger.error(TAG, () -> getInsertExceptionMessage(ex));
            return false;
        } finally {
            client.close();
        }
    }

    public static String getNotSupportedMessage() {
        return "not support content provider";
    }

    public static String getResolverFailedMessage() {
        return "get resolver failed.";
    }

    public static String getClientFailedMessage() {
        return "get provider client failed.";
    }

    public static String getInsertExceptionMessage(Exception ex) {
        return "insert exception:" + ex;
    }
}
