/*
 * Describes one playable media item: a primary MediaSpec, an optional ordered list of extra stream
 * specs, a start position, a duration, a numeric type and optional crypto data. The item is
 * Parcelable so it can be passed through a Parcel. Items are normally assembled through Builder,
 * which validates the URI and wraps the file descriptor, container, cache key, headers and
 * resolved key id into the primary spec. Builder also defaults the id to the URI string.
 * getStreamType turns the primary spec into an integer code, and isRemote builds on that code.
 * Extra streams are consumed in order through hasNext and next, which share the mutable
 * currentIndex cursor.
 */
package app.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.util2.Assertions;
import util.MediaSourceUtil;
import app.log.Logger;
import app.util.MediaUtil;

public class MediaItem implements Parcelable {


    /**
     * Delegates to resolveKey, which returns null for every URI, so items built without their own
     * UriResolver get a null keyId in their primary spec.
     */
    public static final UriResolver DEFAULT_RESOLVER = uri -> resolveKey(uri);
    @NonNull
    public final String id;
    /**
     * Not final, unlike the other identity fields, so the primary spec can be replaced after
     * construction; equals, hashCode and every getter read it on each call.
     */
    @NonNull
    public MediaSpec spec;// 主URI
    /**
     * Null when the item has no extra streams; Builder turns an empty list into null rather than
     * storing it.
     */
    @Nullable
    public final List<MediaSpec> streams;//多个MediaSpec
    // 起始位置
    public final long startPosition;
    public final long duration;
    public final int type;
    @Nullable
    public final CryptoInfo crypto;
    /**
     * Cursor into streams that only next advances. It is not written to the parcel, so a copy read
     * back from a Parcel starts again at index 0.
     */
    public int currentIndex = 0;


    public MediaItem(@NonNull String id,
                     @NonNull MediaSpec spec,
                     @Nullable List<MediaSpec> streams,
                     int type,
                     long startPosition,
                     long duration,
                     @Nullable CryptoInfo crypto) {
        this.id = id;
        this.spec = spec;// 主URI
        this.streams = streams;
        this.type = type;
        this.startPosition = startPosition;
        this.duration = duration;
        this.crypto = crypto;

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing either side alone
     * misaligns every field that follows.
     */
    public MediaItem(Parcel in) {
        id = in.readString();
        spec = in.readParcelable(MediaSpec.class.getClassLoader());
        streams = in.readArrayList(MediaSpec.class.getClassLoader());
        type = in.readInt();
        startPosition = in.readLong();
        duration = in.readLong();
        crypto = in.readParcelable(CryptoInfo.class.getClassLoader());
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public static MediaItem fromUri(Uri uri) {
        return new Builder(uri).build();
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return spec.headers;
    }

    @NonNull
    public android.net.Uri getUri() {
        return spec.uri;
    }


    public static String resolveKey(Uri uri) {
        return null;
    }

    public final int guessType(Uri uri) {
        String path = uri.getPath();
        if (path != null) {
            path = MediaUtil.normalize(path);
            if (path.endsWith("m3u8")) {
                return 2;
            }
        }
        String ext = uri.getQueryParameter("ext");
        if (ext != null && ext.equals("m3u8")) {
            return 2;
        }
        return 3;
    }

    public String getContainer() {
        return spec.container;
    }

    public boolean hasFileSource() {
        return spec.fileSource != null;
    }

    public String getCacheKey() {
        return spec.cacheKey;
    }

    @Nullable
    public String getKeyId() {
        return spec.keyId;
    }

    public int getType() {
        return type;
    }


    public long getStartPosition() {
        return startPosition;
    }

    /**
     * False when streams is null or empty. Otherwise it is true while currentIndex lies inside the
     * list and the element there is not null, so a null element ends iteration early.
     */
    public synchronized boolean hasNext() {
        if (null == streams || streams.size() == 0) {
            return false;
        }
        return currentIndex < streams.size()
                && streams.get(currentIndex) != null;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Fails through Assertions.checkState when hasNext is false. Otherwise it returns the spec at
     * the cursor and then advances the cursor, so the first call returns index 0.
     */
    public synchronized MediaSpec next() {
        Assertions.checkState(hasNext());
        return streams.get(currentIndex++);

    }

    public int getStreamType() {
        Assertions.checkNotNull(id);
        Assertions.checkNotNull(spec.uri);

        int type = MediaUtil.inferType(spec.uri, spec.container);
        // 已识别出的类型 0/1/2 直接返回
        switch (type) {
            case 0:
            case 1:
            case 2:
                return type;
        }
        if (hasFileSource()) {
            return 4;
        }
        if (isFlv()) {
            return 10;
        }
        type = guessType(spec.uri);
        if (type != 3) {
            return type;
        }
        String scheme = spec.uri.getScheme();
        // 按 URI scheme 区分来源类型，未知 scheme 保持 3
        if (TextUtils.isEmpty(scheme) || "file".equals(scheme)) {
            // Reached for a null or empty scheme as well as for file, so a bare path such as
            // /data/a.mp4 is classified the same as a file URI.
            type = 4;
        } else if ("asset".equals(scheme)) {
            type = 6;
        } else if ("content".equals(scheme)) {
            type = 5;
        } else if ("data".equals(scheme)) {
            type = 8;
        } else if ("rawresource".equals(scheme)) {
            type = 7;
        } else if ("rtmp".equals(scheme)) {
            type = 9;
        }
        return type;
    }

    /**
     * True for every stream type except 4, 5, 6 and 7, so an undecided 3 counts as remote, and so
     * do 8, 9 and 10.
     */
    public boolean isRemote() {
        int type = getStreamType();
        return !(type == 4 ||
                type == 5 ||
                type == 6 ||
                type == 7);
    }

    /**
     * Compares the primary spec's container exactly and case-sensitively against the two flv
     * names; a null container is never flv.
     */
    public boolean isFlv() {
        String format = Assertions.checkNotNull(spec).container;
        if (format == null) {
            return false;
        }
        return format.equals("http-flv") || format.equals("http-live-flv");
    }


    /**
     * True for a null header map as well as an empty one.
     */
    public boolean hasNoHeaders() {
        Map<String, String> headers = Assertions.checkNotNull(spec).headers;
        return headers == null || headers.size() == 0;
    }

    /**
     * Compares id, spec, type, startPosition, duration and crypto. streams and currentIndex are not part
     * of equality.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaItem)) {
            return false;
        }

        MediaItem that = (MediaItem) o;
        boolean result = MediaUtil.equalsSafe(id, that.id);
        result &= MediaUtil.equalsSafe(spec, that.spec);
        result &= type == that.type;
        result &= startPosition == that.startPosition;
        result &= duration == that.duration;
        result &= MediaUtil.equalsSafe(crypto, that.crypto);
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals and folds each long into an int by xoring its high and
        // low halves, so items that are equal also hash alike.
        int result = id.hashCode();
        result = 31 * result + spec.hashCode();
        result = 31 * result + type;
        result = 31 * result + (int) (startPosition ^ (startPosition >>> 32));
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (crypto != null ? crypto.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only the id, which Builder defaults to the URI string.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Field order must match the Parcel constructor; streams goes out through writeList and comes
     * back through readArrayList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.spec, flags);
        dest.writeList(this.streams);
        dest.writeInt(this.type);
        dest.writeLong(this.startPosition);
        dest.writeLong(this.duration);
        dest.writeParcelable(this.crypto, flags);
    }

    /**
     * Maps a URI to the key id stored in the primary spec; Builder calls it once per build with
     * the primary URI.
     */
    public interface UriResolver {

        String resolve(Uri uri);
    }

    /**
     * Fields are public and may be set directly; build reads them when it runs, so changes made
     * after a build affect only later builds.
     */
    public static class Builder {

        public Uri uri;
        public List<MediaSpec> streams;
        public int type;
        public FileSource fileSource;
        public long startPosition;
        /**
         * Passed through unchanged when no duration is set.
         */
        public long duration = Long.MIN_VALUE;
        public String container;
        public String cacheKey;
        public Map<String, String> headers;
        public UriResolver uriResolver;
        @Nullable
        public String id;
        public String scheme;
        public byte[] key;
        public byte[] iv;

        public Builder(@NonNull Uri uri) {
            this(uri, null);
        }

        /**
         * Starts streams as an empty list that addUri and addUriWithHeaders append to.
         */
        public Builder(@NonNull Uri uri, @Nullable Map<String, String> headers) {
            this.uri = uri;
            this.headers = headers;
            this.streams = new ArrayList<>(5);
        }

        public MediaItem.Builder addUri(@NonNull Uri uri) {
            return addUriWithHeaders(uri, null);
        }

        /**
         * Builds a spec that carries only the URI and headers, and skips it when an equal spec is
         * already listed. Adding the same URI twice with equal headers keeps one entry, while the
         * same URI with different headers adds a second.
         */
        public MediaItem.Builder addUriWithHeaders(@NonNull Uri uri, @Nullable Map<String, String> headers) {
            MediaSpec mediaSpec = new MediaSpec( uri, null, null, null,
                    null, headers, null);

            if (!this.streams.contains(mediaSpec)) {
                this.streams.add(mediaSpec);
            }

            return this;
        }

        public MediaItem.Builder setFileDescriptor(@NonNull ParcelFileDescriptor pfd, long offset, long length) {
            this.fileSource = new FileSource(Assertions.checkNotNull(pfd), offset, length);
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Steps run in order: validate the primary URI, create CryptoInfo only when scheme is set
         * (key and iv may still be null), resolve the key id, then default the id. The streams
         * list is copied, so later addUri calls do not reach a built item, and an empty list
         * becomes null.
         */
        public MediaItem build() {
            MediaSourceUtil.validate(this.uri);
            CryptoInfo crypto = null;
            if (this.scheme != null) {
                crypto = new CryptoInfo(this.scheme, this.key, this.iv);
            }
            final UriResolver resolver = uriResolver == null ? DEFAULT_RESOLVER : uriResolver;
            final MediaSpec mediaSpec = new MediaSpec(uri, null, container, fileSource,
                    cacheKey, headers, resolver.resolve(uri));


            // Writes the default back into the builder, so a second build reuses the first id even
            // if uri was changed in between.
            this.id = this.id == null ? this.uri.toString() : this.id;

            return new MediaItem(
                    id,
                    mediaSpec,
                    streams.size() == 0 ? null : new ArrayList<>(streams), type,
                    startPosition,
                    duration,
                    crypto);
        }
    }

    /**
     * Refers to a byte range of an open file descriptor. The public constructor normalizes the
     * range, while the Parcel constructor takes the stored values as they are.
     */
    public static final class FileSource implements Parcelable {

        @NonNull
        public final ParcelFileDescriptor descriptor;

        public static final Creator<FileSource> CREATOR = new Creator<>() {
            @Override // android.os.Parcelable.Creator
            public FileSource createFromParcel(Parcel parcel) {
                return new FileSource(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public FileSource[] newArray(int i) {
                return new FileSource[i];
            }
        };
        public long offset;
        public long length;

        public FileSource(Parcel parcel) {
            this.descriptor = parcel.readFileDescriptor();
            this.offset = parcel.readLong();
            this.length = parcel.readLong();
        }

        public FileSource(@NonNull ParcelFileDescriptor parcelFileDescriptor, long offset, long length) {
            this.descriptor = parcelFileDescriptor;
            adjustRange(offset, length);
        }

        /**
         * Negative values become 0, and the length is capped so that offset plus length cannot
         * overflow. When getStatSize reports a size (not -1), the range is pulled inside the file.
         * Example with a 120-byte file: 100/50 becomes 100/20, and 200/10 becomes 120/0.
         */
        public final void adjustRange(long requestedOffset, long requestedLength) {
            long clampedOffset = requestedOffset < 0L ? 0L : requestedOffset;
            this.offset = clampedOffset;
            this.length = requestedLength < 0L ? 0L : requestedLength;
            // 防止 offset + length 溢出
            if (this.length > Long.MAX_VALUE - clampedOffset) {
                this.length = Long.MAX_VALUE - clampedOffset;
            }
            long statSize = this.descriptor.getStatSize();
            if (statSize != -1L) {
                if (this.offset > statSize) {
                    this.offset = statSize;
                    this.length = 0L;
                }
                if (this.length + this.offset > statSize) {
                    this.length = statSize - this.offset;
                }
            }
            // Compares against the requested values, so clamping a negative input is also logged.
            if (this.offset != requestedOffset || this.length != requestedLength) {
                Logger.warn("MediaUrl", "offset/length adjusted from %d/%d to %d/%d", requestedOffset, requestedLength, this.offset, this.length);
            }
        }

        /**
         * Descriptors are compared with their own equals, and offset and length by value through
         * MediaUtil.equalsSafe.
         */
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof FileSource)) {
                return false;
            }
            FileSource fileSource = (FileSource) obj;
            return this.descriptor.equals(fileSource.descriptor)
                    && MediaUtil.equalsSafe(this.offset, fileSource.offset)
                    && MediaUtil.equalsSafe(this.length, fileSource.length);
        }

        public int hashCode() {
            int hash = this.descriptor.hashCode() * 31;
            return ((hash + ((int) (this.offset ^ (this.offset >>> 32)))) * 31) + ((int) (this.length ^ (this.length >>> 32)));
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override // android.os.Parcelable
        public void writeToParcel(Parcel parcel, int i) {
            // Writes the raw FileDescriptor, which the reading constructor gets back as a
            // ParcelFileDescriptor through readFileDescriptor.
            parcel.writeFileDescriptor(this.descriptor.getFileDescriptor());
            parcel.writeLong(this.offset);
            parcel.writeLong(this.length);
        }

    }

    /**
     * Holds a scheme name together with key and iv byte arrays, stored as the references passed
     * in.
     */
    public static final class CryptoInfo implements Parcelable {

        public final String scheme;
        public final byte[] key;
        public final byte[] iv;


        public CryptoInfo(String scheme, byte[] key, byte[] iv) {
            this.scheme = scheme;
            this.key = key;
            this.iv = iv;
        }

        public CryptoInfo(Parcel parcel) {
            this.scheme = parcel.readString();
            this.key = parcel.createByteArray();
            this.iv = parcel.createByteArray();
        }

        public static final Creator<CryptoInfo> CREATOR = new Creator<CryptoInfo>() {
            @Override // android.os.Parcelable.Creator
            public CryptoInfo createFromParcel(Parcel parcel) {
                return new CryptoInfo(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public CryptoInfo[] newArray(int i) {
                return new CryptoInfo[i];
            }
        };

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CryptoInfo)) {
                return false;
            }
            CryptoInfo cryptoInfo = (CryptoInfo) obj;
            // Uses non-short-circuit &, so all three parts are always evaluated. Arrays compare by
            // content, so distinct arrays holding equal bytes are equal.
            return MediaUtil.equalsSafe(this.scheme, cryptoInfo.scheme) & Arrays.equals(this.key, cryptoInfo.key) & Arrays.equals(this.iv, cryptoInfo.iv);
        }

        public int hashCode() {
            // Hashes the arrays by content to stay consistent with equals.
            return (((Objects.hash(this.scheme) * 31) + Arrays.hashCode(this.key)) * 31) + Arrays.hashCode(this.iv);
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override // android.os.Parcelable
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.scheme);
            parcel.writeByteArray(this.key);
            parcel.writeByteArray(this.iv);
        }
    }

    /**
     * Describes one source: a URI plus an optional mime type, container, file range, cache key,
     * request headers and key id. Builder always leaves mimeType null.
     */
    public static final class MediaSpec implements Parcelable {
        public static final Parcelable.Creator<MediaSpec> CREATOR = new Parcelable.Creator<MediaSpec>() {
            @Override
            public MediaSpec createFromParcel(Parcel parcel) {
                return new MediaSpec(parcel);
            }

            @Override
            public MediaSpec[] newArray(int size) {
                return new MediaSpec[size];
            }
        };

        @NonNull
        public final Uri uri;

        @Nullable
        public final String mimeType;

        @Nullable
        public final String container;
        @Nullable
        public final FileSource fileSource;

        @Nullable
        public final String cacheKey;

        @Nullable
        public final Map<String, String> headers;

        @Nullable
        public final String keyId;

        public MediaSpec(Parcel parcel) {
            this.uri = parcel.readParcelable(Uri.class.getClassLoader());
            this.mimeType = parcel.readString();
            this.container = parcel.readString();
            this.fileSource = parcel.readParcelable(FileSource.class.getClassLoader());
            this.cacheKey = parcel.readString();
            // Headers come back as a HashMap whatever map type was written.
            this.headers = parcel.readHashMap(String.class.getClassLoader());
            this.keyId = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public MediaSpec(@NonNull Uri uri, @Nullable String mimeType,
                          @Nullable String container, @Nullable FileSource fileSource,
                          @Nullable String cacheKey, @Nullable Map<String, String> headers,
                          @Nullable String keyId) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.container = container;
            this.fileSource = fileSource;
            this.cacheKey = cacheKey;
            this.headers = headers;
            this.keyId = keyId;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof MediaSpec)) {
                return false;
            }
            MediaSpec mediaSpec = (MediaSpec) obj;
            // All seven fields take part, evaluated with non-short-circuit &; the nullable ones go
            // through MediaUtil.equalsSafe.
            return ((((this.uri.equals(mediaSpec.uri) & MediaUtil.equalsSafe(this.mimeType, mediaSpec.mimeType)) & MediaUtil.equalsSafe(this.container, mediaSpec.container)) & MediaUtil.equalsSafe(this.fileSource, mediaSpec.fileSource)) & MediaUtil.equalsSafe(this.cacheKey, mediaSpec.cacheKey)) & MediaUtil.equalsSafe(this.headers, mediaSpec.headers) & MediaUtil.equalsSafe(this.keyId, mediaSpec.keyId);
        }

        public int hashCode() {
            int hash = this.uri.hashCode() * 31;
            hash = (hash + (this.mimeType != null ? this.mimeType.hashCode() : 0)) * 31;
            hash = (hash + (this.container != null ? this.container.hashCode() : 0)) * 31;
            hash = (hash + (this.fileSource != null ? this.fileSource.hashCode() : 0)) * 31;
            hash = (hash + (this.cacheKey != null ? this.cacheKey.hashCode() : 0)) * 31;
            hash = (hash + (this.headers != null ? this.headers.hashCode() : 0)) * 31;
            return hash + (this.keyId != null ? this.keyId.hashCode() : 0);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.uri, flags);
            dest.writeString(this.mimeType);
            dest.writeString(this.container);
            dest.writeParcelable(this.fileSource, flags);
            dest.writeString(this.cacheKey);
            dest.writeMap(this.headers);
            dest.writeString(this.keyId);
        }
    }

}
