/*
 * Holds one media item's URL and index with its video and audio properties and decoder details,
 * all as public mutable fields that toString joins into one string.
 */
package app.media;

import com.oplus.tblplayer.Constants;

/**
 * 媒体信息类
 *
 */
public class MediaInfo implements Constants {
    /**
     * 媒体播放器名字
     */
    public String mediaPlayerName;

    /**
     * 媒体URL对应的索引
     */
    public int mediaIndex;
    /**
     * 宽度
     */
    public int width = -1;
    /**
     * 高度
     */
    public int height = -1;
    /**
     * 码率
     */
    public int bitrate = -1;
    /**
     * 视频格式
     */
    public String videoMimeType;

    /**
     * 音频格式
     */
    public String audioMimeType;

    /**
     * fps
     */
    public float videoFps = -1;

    /**
     * 音频采样率
     */
    public int audioSampleRate;

    /**
     * 媒体URL
     */
    public String mediaUrl;

    /**
     * 视频解码器类型
     */
    public int videoDecoderType = 0;

    /**
     * 音频解码器类型
     */
    public int audioDecoderType = 0;

    /***
     * 视频解码器
     */
    public String videoDecoder;

    /***
     * 音频解码器
     */
    public String audioDecoder;

    /**
     * Leaves mediaUrl and mediaPlayerName null and mediaIndex 0; width, height, bitrate and
     * videoFps start at -1, while audioSampleRate and both decoder types start at 0.
     */
    public MediaInfo(){

    }

    /**
     * Sets only the source; every other field keeps the same defaults as the no-argument
     * constructor.
     */
    public MediaInfo(String url, int index){
        mediaUrl = url;
        mediaIndex = index;
    }

    @Override
    public String toString() {
        // mediaIndex is not part of the string, and null fields print as the text null.
        return "MediaInfo{" +
                "mediaPlayerName=" + mediaPlayerName +
                ", mediaUrl=" + mediaUrl +
                ", width=" + width +
                ", height=" + height +
                ", bitrate=" + bitrate +
                ", videoMimeType=" + videoMimeType +
                ", audioMimeType=" + audioMimeType +
                ", videoFps=" + videoFps +
                ", audioSampleRate=" + audioSampleRate +
                ", videoDecoder=" + videoDecoder +
                ", videoDecoderType=" + videoDecoderType +
                ", audioDecoder=" + audioDecoder +
                ", audioDecoderType=" + audioDecoderType +
                '}';
    }
}
