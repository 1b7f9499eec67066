/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package media.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

public final class CodecUtil {

    public static class QueryException extends DecoderUtil.DecoderQueryException {
        public QueryException(Throwable cause) {
            super(cause);
        }
    }

    /** The device's decoders for a MIME type, with secure or tunneled playback when asked for. */
    public static List<CodecInfo> getCodecInfos(String mimeType, boolean secure, boolean tunneling) throws QueryException {
        List<CodecInfo> infos = new ArrayList<>();
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                        // With secure false this still lists decoders that require secure
                        // playback, whereas ExoPlayer's MediaCodecUtil drops those from a
                        // non-secure query.
                        if ((!secure || caps.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback))
                                && (!tunneling || caps.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback))) {
                            infos.add(new CodecInfo(info.getName()));
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new QueryException(e);
        }
        return infos;
    }
}
