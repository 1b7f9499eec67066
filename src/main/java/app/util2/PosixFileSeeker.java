/*
 * Moves a file descriptor to an absolute offset. seek uses the platform Os.lseek, while
 * seekReflective reaches lseek through libcore.io.Posix, whose instance and methods are set up
 * once under LOCK and shared by all callers. Both paths report any failure as an IOException
 * holding the original cause.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import androidx.annotation.DoNotInline;
import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

@SuppressLint("RestrictedApi")
public final class PosixFileSeeker {

    public static final Object LOCK = new Object();
    @Nullable
    @GuardedBy("LOCK")
    public static Object posixInstance;

    @Nullable
    @GuardedBy("LOCK")
    public static Method lseekMethod;
    @Nullable
    @GuardedBy("LOCK")
    public static Method dupMethod;
    @Nullable
    @GuardedBy("LOCK")
    public static Method closeMethod;


    /**
     * Holding the API 21 call in its own DoNotInline class confines the reference to Os.lseek to
     * this class.
     */
    @RequiresApi(21)
    public static class Api21Lseek {
        @DoNotInline
        public static long lseek(
                FileDescriptor fd, long offset, int whence) throws ErrnoException {
            return Os.lseek(fd, offset, whence);
        }
    }

    public static void initPosix() throws Exception {
        synchronized (LOCK) {
            // posixInstance is set last, after all three methods, so non-null means setup
            // finished; an earlier failure leaves it null and the next call retries.
            if (posixInstance != null) return;
            Class<?> clazz = Class.forName("libcore.io.Posix");
            Constructor<?> cons = clazz.getDeclaredConstructor();
            cons.setAccessible(true);
            lseekMethod = clazz.getMethod("lseek", FileDescriptor.class, long.class, int.class);
            dupMethod = clazz.getMethod("dup", FileDescriptor.class);
            closeMethod = clazz.getMethod("close", FileDescriptor.class);
            posixInstance = cons.newInstance();
        }
    }

    /**
     * seek to target offset
     *
     * @throws IOException if seek failed.
     */
    public static void seek(
            FileDescriptor fd,
            long offset)
            throws IOException {
        seekApi21(fd, offset);
    }


    @SuppressLint("PrivateApi")
    public static void seekReflective(
            FileDescriptor fd,
            long offset)
            throws IOException {
        try {
            Object lockedInstance;
            Method lockedMethod;
            // Instance and method are copied under the lock and invoked outside it; initPosix
            // takes the same lock again, which Java's reentrant monitors allow. 0 is passed as
            // whence.
            synchronized (LOCK) {
                initPosix();
                lockedInstance = posixInstance;
                lockedMethod = lseekMethod;
            }
            lockedMethod.invoke(lockedInstance, fd, offset, 0);
        } catch (Exception e) {
            throw new IOException("Failed to seek the file descriptor", e);
        }
    }

    @RequiresApi(21)
    public static void seekApi21(
            FileDescriptor fd,
            long offset)
            throws IOException {
        try {
            // SEEK_SET measures the offset from the start of the file; the position lseek returns
            // is discarded.
            Api21Lseek.lseek(fd, offset, OsConstants.SEEK_SET);
        } catch (Exception e) {
            throw new IOException("Failed to seek the file descriptor", e);
        }
    }
}
