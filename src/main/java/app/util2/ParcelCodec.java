/*
 * Encodes and decodes values for Binder calls, writing an int type tag before each value so the
 * reader can rebuild it without knowing its type in advance. transact writes the interface token,
 * an argument count and the tagged arguments, makes the call, then reads the reply as an exception
 * status followed by one tagged result. The serving side must write in that same order:
 * writeNoException or writeException first, then writeTypedValue for the result. Lists and object
 * arrays recurse through the same tagged layout, so containers may nest.
 */
package app.util2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import app.error.ParcelableException;

public final class ParcelCodec {
  /**
   * Type tags that readTypedValue switches on, so writer and reader must agree on these numbers;
   * 11 and 12 are not used.
   */
  private static final int ARG_NULL = 1;
  private static final int ARG_BOOLEAN = 2;
  private static final int ARG_BYTE = 3;
  private static final int ARG_INT = 4;
  private static final int ARG_LONG = 5;
  private static final int ARG_FLOAT = 6;
  private static final int ARG_DOUBLE = 7;
  private static final int ARG_STRING = 8;
  private static final int ARG_BINDER_or_IINTERFACE = 9;
  private static final int ARG_PARCELABLE = 10;
  private static final int ARG_SERIALIZABLE = 13;
  private static final int ARG_OBJECT_ARRAY = 14;
  private static final int ARG_IOEXCEPTION = 15;
  private static final int ARG_ARRAY_LIST = 16;
  /**
   * Negative status marker put at the head of a reply when a ParcelableException follows; it
   * cannot clash with the 0 written in every other case.
   */
  private static final int RP_EXCEPTION = -83214;
  /**
   * ORed into a base tag for typed arrays; for example int[] writes 4 | 1073741824 = 1073741828,
   * and readTypedValue masks the bit off to get type 4 with isArray true.
   */
  private static final int ARG_ARRAY_BIT = 1 << 30;

  public static Object transact(IBinder remoteAgent, String descriptor, int code,
      Object... args) throws RemoteException {
    Parcel req = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    // Written first so the receiver can check the descriptor before reading the argument count.
    req.writeInterfaceToken(descriptor);
    writeArguments(req, args);

    try {
      // Flag 0 makes a blocking call; the status must be consumed by readException before the
      // result, as both share the reply in order.
      remoteAgent.transact(code, req, reply, 0);
      readException(reply);
      return readTypedValue(reply);
    } finally {
      // Both parcels go back to the pool whether the call returns, throws RemoteException or the
      // reply carries an exception.
      reply.recycle();
      req.recycle();
    }
  }

  public static void writeNoException(Parcel reply) {
    writeException(reply, null);
  }

  /**
   * Null writes 0 plus the standard no-exception header; a ParcelableException writes RP_EXCEPTION
   * and its own parcel form; any other exception writes 0 and goes through Parcel.writeException.
   */
  public static void writeException(Parcel reply, Exception e) {
    if (e == null) {
      reply.writeInt(0);
      reply.writeNoException();
    } else if (e instanceof ParcelableException) {
      reply.writeInt(RP_EXCEPTION);
      ((ParcelableException) e).writeToParcel(reply, 0);
    } else {
      reply.writeInt(0);
      reply.writeException(e);
    }
  }

  /**
   * Branch order matters: IBinder before Parcelable, typed arrays before Object[], and List and
   * IOException before Serializable, since an ArrayList or an IOException is also Serializable and
   * would otherwise be written by Java serialization. Anything matching no branch throws
   * IllegalArgumentException.
   */
  public static void writeTypedValue(Parcel parcel, Object value) {
    if (value == null) {
      parcel.writeInt(ARG_NULL);
    } else if (value instanceof Boolean) {
      parcel.writeInt(ARG_BOOLEAN);
      parcel.writeInt((Boolean) value ? 1 : 0);
    } else if (value instanceof Byte) {
      parcel.writeInt(ARG_BYTE);
      parcel.writeByte((byte) value);
    } else if (value instanceof Integer) {
      parcel.writeInt(ARG_INT);
      parcel.writeInt((Integer) value);
    } else if (value instanceof Long) {
      parcel.writeInt(ARG_LONG);
      parcel.writeLong((Long) value);
    } else if (value instanceof Float) {
      parcel.writeInt(ARG_FLOAT);
      parcel.writeFloat((Float) value);
    } else if (value instanceof Double) {
      parcel.writeInt(ARG_DOUBLE);
      parcel.writeDouble((Double) value);
    } else if (value instanceof String) {
      parcel.writeInt(ARG_STRING);
      parcel.writeString((String) value);
    } else if (value instanceof IBinder) {
      parcel.writeInt(ARG_BINDER_or_IINTERFACE);
      parcel.writeStrongBinder((IBinder) value);
    } else if (value instanceof IInterface) {
      parcel.writeInt(ARG_BINDER_or_IINTERFACE);
      parcel.writeStrongBinder(((IInterface) value).asBinder());
    } else if (value instanceof Parcelable) {
      parcel.writeInt(ARG_PARCELABLE);
      parcel.writeParcelable((Parcelable) value, 0);
    } else if (value instanceof boolean[]) {
      parcel.writeInt(ARG_BOOLEAN | ARG_ARRAY_BIT);
      parcel.writeBooleanArray((boolean[]) value);
    } else if (value instanceof byte[]) {
      parcel.writeInt(ARG_BYTE | ARG_ARRAY_BIT);
      parcel.writeByteArray((byte[]) value);
    } else if (value instanceof int[]) {
      parcel.writeInt(ARG_INT | ARG_ARRAY_BIT);
      parcel.writeIntArray((int[]) value);
    } else if (value instanceof long[]) {
      parcel.writeInt(ARG_LONG | ARG_ARRAY_BIT);
      parcel.writeLongArray((long[]) value);
    } else if (value instanceof float[]) {
      parcel.writeInt(ARG_FLOAT | ARG_ARRAY_BIT);
      parcel.writeFloatArray((float[]) value);
    } else if (value instanceof double[]) {
      parcel.writeInt(ARG_DOUBLE | ARG_ARRAY_BIT);
      parcel.writeDoubleArray((double[]) value);
    } else if (value instanceof String[]) {
      parcel.writeInt(ARG_STRING | ARG_ARRAY_BIT);
      parcel.writeStringArray((String[]) value);
    } else if (value instanceof IBinder[]) {
      parcel.writeInt(ARG_BINDER_or_IINTERFACE | ARG_ARRAY_BIT);
      parcel.writeBinderArray((IBinder[]) value);
    } else if (value instanceof Parcelable[]) {
      parcel.writeInt(ARG_PARCELABLE | ARG_ARRAY_BIT);
      // The component class name goes ahead of the array so the reader can rebuild an array of
      // that exact type rather than a plain Parcelable[].
      parcel.writeString(value.getClass().getComponentType().getName());
      parcel.writeParcelableArray((Parcelable[]) value, 0);
    } else if (value.getClass().isArray() && Parcelable.class.isAssignableFrom(
        value.getClass().getComponentType())) {
      parcel.writeInt(ARG_PARCELABLE | ARG_ARRAY_BIT);
      parcel.writeString(value.getClass().getComponentType().getName());
      parcel.writeParcelableArray((Parcelable[]) value, 0);
    } else if (value instanceof Object[]) { // any object array
      // Written as a count then one tagged value per element, so elements may mix types, include
      // null or be containers themselves.
      parcel.writeInt(ARG_OBJECT_ARRAY);
      Object[] array = (Object[]) value;
      parcel.writeInt(array.length);
      for (Object item : array) {
        writeTypedValue(parcel, item);
      }
    } else if (value instanceof List) {
      parcel.writeInt(ARG_ARRAY_LIST);
      List<?> list = (List<?>) value;
      parcel.writeInt(list.size());
      for (Object item : list) {
        writeTypedValue(parcel, item);
      }
    } else if (value instanceof IOException) {
      parcel.writeInt(ARG_IOEXCEPTION);
      ParcelableException.wrap((IOException) value).writeToParcel(parcel, 0);
    } else if (value instanceof Serializable) {
      parcel.writeInt(ARG_SERIALIZABLE);
      parcel.writeSerializable((Serializable) value);
    } else {
      throw new IllegalArgumentException("Wrong arg." + value.getClass());
    }
  }

  /**
   * Reads the status int from writeException; RP_EXCEPTION throws a ParcelableException rebuilt
   * from the parcel, and any other value defers to Parcel.readException, which throws a written
   * standard exception or returns.
   */
  public static void readException(Parcel parcel) {
    int code = parcel.readInt();
    boolean isParcelException = code == RP_EXCEPTION;
    if (isParcelException) {
      throw new ParcelableException(parcel);
    } else {
      parcel.readException();
    }
  }

  public static void writeArguments(Parcel parcel, Object... args) {
    // Null and empty arguments both write a count of 0, which readObjectArray reads back as an
    // empty array.
    if (args == null || args.length == 0) {
      parcel.writeInt(0);
    } else {
      parcel.writeInt(args.length);
      for (Object arg : args) {
        writeTypedValue(parcel, arg);
      }
    }
  }

  public static Object[] readObjectArray(Parcel parcel) {
    int N = parcel.readInt();
    if (N == 0) {
      return new Object[0];
    }

    Object[] array = new Object[N];
    for (int i = 0; i < N; i++) {
      array[i] = readTypedValue(parcel);
    }
    return array;
  }

  public static Object readTypedValue(Parcel parcel) {
    // The raw tag splits into the array flag and base type; for example 1073741832 gives isArray
    // true and type 8, a String array.
    final int rawType = parcel.readInt();
    final boolean isArray = (rawType & ARG_ARRAY_BIT) == ARG_ARRAY_BIT;
    final int type = rawType & ~ARG_ARRAY_BIT;
    Object value;
    switch (type) {
      case ARG_NULL:
        value = null;
        break;
      case ARG_BOOLEAN:
        value = isArray ? parcel.createBooleanArray() : parcel.readInt() != 0;
        break;
      case ARG_BYTE:
        value = isArray ? parcel.createByteArray() : parcel.readByte();
        break;
      case ARG_INT:
        value = isArray ? parcel.createIntArray() : parcel.readInt();
        break;
      case ARG_LONG:
        value = isArray ? parcel.createLongArray() : parcel.readLong();
        break;
      case ARG_FLOAT:
        value = isArray ? parcel.createFloatArray() : parcel.readFloat();
        break;
      case ARG_DOUBLE:
        value = isArray ? parcel.createDoubleArray() : parcel.readDouble();
        break;
      case ARG_STRING:
        value = isArray ? parcel.createStringArray() : parcel.readString();
        break;
      case ARG_BINDER_or_IINTERFACE:
        value = isArray ? parcel.createBinderArray() : parcel.readStrongBinder();
        break;
      case ARG_PARCELABLE:
        ClassLoader classLoader = ParcelCodec.class.getClassLoader();
        if (isArray) {
          final String className = parcel.readString();
          final Parcelable[] ps = parcel.readParcelableArray(classLoader);
          // If the writer's component type was Parcelable itself the array is returned as read;
          // otherwise an array of the named class is made and filled, and a missing class or an
          // element of the wrong type becomes a RuntimeException.
          if (className.equals(Parcelable.class.getName())) {
            // Already of the declared component type, no conversion needed.
            value = ps;
          } else {
            final int length = ps.length;
            try {
              Class<?> clazz = Class.forName(className);
              value = (Parcelable[]) Array.newInstance(clazz, length);
              System.arraycopy(ps, 0, value, 0, length);
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
          }
        } else {
          value = parcel.readParcelable(ParcelCodec.class.getClassLoader());
        }
        break;
      case ARG_SERIALIZABLE:
        value = parcel.readSerializable();
        break;
      case ARG_OBJECT_ARRAY:
        value = readObjectArray(parcel);
        break;
      case ARG_ARRAY_LIST:
        int N = parcel.readInt();
        ArrayList<Object> list = new ArrayList<>();
        value = list;
        for (int i = 0; i < N; i++) {
          Object item = readTypedValue(parcel);
          list.add(item);
        }
        break;
      case ARG_IOEXCEPTION:
        ParcelableException
            pe =
            new ParcelableException(parcel);
        // A ParcelableException cause, when present, is the one turned into the IOException.
        ParcelableException cause = (ParcelableException) pe.getCause();
        value = cause != null ? cause.toIOException() : pe.toIOException();
        break;
      // Unknown tags, including 11 and 12, give null and read nothing more.
      default:
        value = null;
        break;
    }
    return value;
  }

}
