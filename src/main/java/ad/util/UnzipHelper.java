package ad.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the game's data, shipped in the assets as DATA_ASSET, on a worker thread. Modes 1 and 4
 * unpack to external storage (hence the storage permission), other modes into the app's files.
 */
public class UnzipHelper {
    public static final String DATA_ASSET = "game_data.zip";

    public interface UnzipCallback {
        void onStart();

        void onComplete();

        void onError(String msg);
    }

    public static void unzipData(Activity activity, Integer mode, UnzipCallback callback) {
        callback.onStart();
        File dir = dataDir(activity, mode);
        byte[] buffer = new byte[8192];
        int files = 0;
        try (ZipInputStream zip = new ZipInputStream(activity.getAssets().open(DATA_ASSET))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (FileOutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
                files++;
            }
            // A file that is no zip reads as one with no entries.
            if (files == 0) {
                throw new IOException(DATA_ASSET + " holds no files");
            }
        } catch (IOException e) {
            callback.onError(e.toString());
            return;
        }
        callback.onComplete();
    }

    private static File dataDir(Context context, int mode) {
        if (mode == 1 || mode == 4) {
            return new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        }
        return context.getFilesDir();
    }
}
