/*
 * Finds directories for files: getStorageDir prefers the app-specific directory on mounted
 * external storage and falls back to an app-private internal directory, while ensureDirectory
 * creates a path with its missing parents and returns null when the path is empty or cannot be
 * created.
 */
package app.util2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;

import app.log.Logger;

/**
 * File utils.
 */
public class FileUtil {

  /**
   * Get the storage dir in this phone.
   */
  public static File getStorageDir(@NonNull Context context, String fileStoragePathType) {
    Context applicationContext = context.getApplicationContext();
    File fileStorageDir = null;
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      try {
        // getExternalFilesDir can return null; that or a caught exception leaves fileStorageDir
        // null, so the internal getDir fallback below is used.
        fileStorageDir = applicationContext.getExternalFilesDir(fileStoragePathType);
      } catch (Exception e) {
        Logger.e("FileUtil", " get external files dir failed. ");
      }
    }
    if (fileStorageDir == null) {
      fileStorageDir = applicationContext.getDir(fileStoragePathType, Context.MODE_PRIVATE);
    }
    return fileStorageDir;
  }

  /**
   * 创建目录，如果目录不存在则继续创建
   */
  public static File ensureDirectory(String path) {
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    File file = new File(path);
    if (!file.exists() && !file.mkdirs()) {
      return null;
    }

    return file;
  }
}
