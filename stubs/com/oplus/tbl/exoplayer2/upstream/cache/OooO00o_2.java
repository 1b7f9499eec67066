/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2.upstream.cache;

import java.io.IOException;

import metadata.ContentMetadataMutations;

/** The content metadata side of a cache: named values kept per cache key. */
public interface OooO00o_2 {

    /** The metadata of a key, empty when none is kept. */
    ContentMetadata a(String key);

    /** Applies the set and removed values to the metadata of a key. */
    void OooO00o(String key, ContentMetadataMutations mutations) throws IOException;
}
