/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package com.oplus.tbl.exoplayer2;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Only a media ID and URI are kept here, while ExoPlayer's MediaItem also carries MIME type,
 * clipping, metadata and other builder settings.
 */
public final class MediaItem {
    public final String mediaId;
    @Nullable
    public final Uri uri;

    MediaItem(String mediaId, @Nullable Uri uri) {
        this.mediaId = mediaId;
        this.uri = uri;
    }

    public static final class Builder {
        @Nullable
        private String mediaId;
        @Nullable
        private Uri uri;

        public Builder setUri(@Nullable Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMediaId(@Nullable String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(mediaId != null ? mediaId : "", uri);
        }
    }
}
