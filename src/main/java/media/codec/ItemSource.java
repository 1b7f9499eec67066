package media.codec;

import java.util.List;

/**
 * Supplies the codec list for a URL; implementations may throw CodecUtil.QueryException.
 */
public interface ItemSource {

  List<CodecInfo> loadItems(String url, boolean forceRefresh, boolean isCache)
      throws CodecUtil.QueryException;

  /**
   * Interface fields are implicitly public static final, so this method reference is shared by
   * every caller.
   */
  ItemSource DEFAULT_SOURCE = CodecUtil::getCodecInfos;
}
