package app.util2;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device utils
 */
public class DeviceUtils {

  /**
   * Copy a list, to make a copy of this list
   */
  public static <T> List<T> copyUnmodifiable(List<T> list) {
    return Collections.unmodifiableList(new ArrayList<>(list));
  }

  /**
   * Indicate whether the device belongs to Qualcomm platform
   */
  public static boolean isQualcommDevice() {
    String hardware = Build.HARDWARE;
    return !TextUtils.isEmpty(hardware) && hardware.matches("qcom");
  }

  /**
   * Indicate whether the track is slow motion track
   */
  public static boolean isSlowMotionTrack(String trackName) {
    return !TextUtils.isEmpty(trackName) && trackName.contains("slow_motion_hsr_");
  }
}
