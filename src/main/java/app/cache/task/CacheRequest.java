/*
 * Describes a range of one media item to cache, along with a task id and a priority, and can
 * travel between processes as a Parcelable. It is built directly or through the mutable Builder.
 * writeToParcel writes it field by field, and the Parcel constructor rebuilds it by reading the
 * same fields in the same order. Equality and hashing cover all five final fields.
 */
package app.cache.task;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.MediaItem;

/**
 * A request that describes the data to load into cache.
 */
@SuppressWarnings("unused")
public final class CacheRequest implements Parcelable {
    /**
     * Appears in the cache task's log lines and takes part in equality.
     */
    @NonNull
    public final String taskId;
    /**
     * The media item for the content to load.
     */
    @NonNull
    public final MediaItem source;
    /**
     * The position from which to start loading data.
     */
    public final long position;
    /**
     * The length of the data to load.
     */
    public final long length;
    /**
     * Handed to the priority manager at the start, on each loop pass and at the end of a cache
     * run.
     */
    public final int priority;

    /**
     * Creates an instance.
     */
    public CacheRequest(@NonNull String taskId, @NonNull MediaItem mediaItem, long position, long length, int priority) {
        this.taskId = taskId;
        this.source = mediaItem;
        this.position = position;
        this.length = length;
        this.priority = Math.min(-1000, priority);
    }

    /**
     * Must read in the exact order writeToParcel writes: taskId, source, position, length,
     * priority. Changing one side alone corrupts every later field.
     */
    public CacheRequest(Parcel in) {
        this.taskId = in.readString();
        this.source = in.readParcelable(MediaItem.class.getClassLoader());
        this.position = in.readLong();
        this.length = in.readLong();
        this.priority = in.readInt();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CacheRequest)) {
            return false;
        }

        CacheRequest other = (CacheRequest) o;
        // All five fields take part, so two requests for the same item and range with different
        // task ids are not equal.
        return taskId.equals(other.taskId) &&
                source.equals(other.source) &&
                position == other.position &&
                length == other.length &&
                priority == other.priority;
    }

    @Override
    public final int hashCode() {
        int result = taskId.hashCode();
        result = 31 * result;
        result = 31 * result + source.hashCode();
        // Each long is folded to an int by XOR of its high and low 32 bits, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (position ^ (position >>> 32));
        result = 31 * result + (int) (length ^ (length >>> 32));
        result = 31 * result + priority;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskId);
        // The flags are passed on to the media item's own parcelling.
        dest.writeParcelable(this.source, flags);
        dest.writeLong(this.position);
        dest.writeLong(this.length);
        dest.writeInt(this.priority);
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<CacheRequest> CREATOR = new Creator<CacheRequest>() {
        @Override
        public CacheRequest createFromParcel(Parcel source) {
            return new CacheRequest(source);
        }

        @Override
        public CacheRequest[] newArray(int size) {
            return new CacheRequest[size];
        }
    };

    /**
     * A builder for {@link CacheRequest} instances.
     */
    public static class Builder {
        @NonNull
        public final String taskId;
        @NonNull
        public final MediaItem source;
        /**
         * position, length and priority stay 0 unless their setters are called; build() passes
         * them to the public constructor.
         */
        public long position;
        public long length;
        public int priority;

        public Builder(@NonNull String taskId, @NonNull MediaItem source) {
            this.taskId = taskId;
            this.source = source;
        }

        public Builder setPriority(int value) {
            this.priority = value;
            return this;
        }

        public Builder setPosition(long value) {
            this.position = value;
            return this;
        }

        public Builder setLength(long value) {
            this.length = value;
            return this;
        }

        public CacheRequest build() {
            return new CacheRequest(taskId, source, position, length, priority);
        }
    }
}
