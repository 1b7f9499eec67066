package app.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.tblplayer.misc.IMediaFormat;

/**
 * 媒体格式设置工具类
 * <p>
 * 提供按类型向媒体格式对象设置属性的方法，各方法当前均为空实现。
 */
public final class MediaFormatSetter {

    /**
     * 设置字符串类型的媒体格式属性（空实现）
     *
     * @param format 媒体格式对象
     * @param key 属性键
     * @param value 要设置的字符串值，可为null
     */
    public static void setString(IMediaFormat format, @NonNull String key, @Nullable String value) {

    }

    /**
     * 设置整数类型的媒体格式属性（空实现）
     *
     * @param format 媒体格式对象
     * @param key 属性键
     * @param value 要设置的整数值
     */
    public static void setInt(IMediaFormat format, @NonNull String key, int value) {

    }

    /**
     * 设置浮点数类型的媒体格式属性（空实现）
     *
     * @param format 媒体格式对象
     * @param key 属性键
     * @param value 要设置的浮点数值
     */
    public static void setFloat(IMediaFormat format, @NonNull String key, float value) {

    }

}
