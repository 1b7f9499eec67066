package media.codec;

import java.util.List;

/**
 * Supplies the codec list for a MIME type; implementations may throw CodecUtil.QueryException.
 */
public interface ItemSource {

  List<CodecInfo> loadItems(String mimeType, boolean secure, boolean tunneling)
      throws CodecUtil.QueryException;

  /**
   * Interface fields are implicitly public static final, so this method reference is shared by
   * every caller.
   */
  ItemSource DEFAULT_SOURCE = CodecUtil::getCodecInfos;
}
