package app.error;

import android.os.Parcel;

import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * An IOException carried across processes by class name and message, with its IOException cause,
 * if any, as a nested ParcelableException.
 */
public class ParcelableException extends RuntimeException {

    public final String className;

    public ParcelableException(String className, @Nullable String message, @Nullable ParcelableException cause) {
        super(message, cause);
        this.className = className;
    }

    public ParcelableException(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readInt() != 0 ? new ParcelableException(parcel) : null);
    }

    public static ParcelableException wrap(IOException e) {
        Throwable cause = e.getCause();
        return new ParcelableException(e.getClass().getName(), e.getMessage(),
                cause instanceof IOException ? wrap((IOException) cause) : null);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(className);
        parcel.writeString(getMessage());
        ParcelableException cause = (ParcelableException) getCause();
        parcel.writeInt(cause != null ? 1 : 0);
        if (cause != null) {
            cause.writeToParcel(parcel, flags);
        }
    }

    /** An IOException of the carried class when it has a (String) constructor, else a plain one. */
    public IOException toIOException() {
        try {
            Class<?> type = Class.forName(className);
            if (IOException.class.isAssignableFrom(type)) {
                return (IOException) type.getConstructor(String.class).newInstance(getMessage());
            }
        } catch (ReflectiveOperationException ignored) {
            // falls through to a plain IOException
        }
        return new IOException(className + ": " + getMessage());
    }
}
