/*
 * Reflection helpers that call methods and read or write fields by name. invokeMethod does the
 * calling, and invokeMethodByClassName only resolves the class first. The field getters walk up
 * the superclass chain and return null when nothing matches, and isTypeOf resolves a class name
 * before delegating to isInstanceOf.
 */
package app.util2;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

    /**
     * getMethod finds only public methods, declared or inherited. Lookup and invocation exceptions
     * reach the caller, and instance is ignored for static methods.
     */
    public static Object invokeMethod(Class<?> className, Object instance,
                                      String methodName, Class<?>[] parameterTypes, Object... args)
            throws Exception {
        //Get method
        Method method = className.getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(instance, args);
    }


    /**
     * The search checks a field of that name in each class, from the runtime class upward. A null
     * or wrongly typed value does not end it, so a matching field further up can still win; any
     * error other than a missing field stops the walk and gives null.
     */
    public static <T> T getFieldValue(Object instance,Class<T> fieldClass, String fieldName) {
        Class<?> clazz = instance.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(instance);
                if(value!=null && fieldClass.isInstance(value)){
                    return fieldClass.cast(value);
                }
                clazz = clazz.getSuperclass();
            } catch (NoSuchFieldException ignored) {
                clazz = clazz.getSuperclass();
            } catch (Throwable e) {
                break;
            }
        }
        return null;
    }

    /**
     * getField finds only public fields, inherited ones included. An unknown class name is logged
     * and yields null, and a non-static field also yields null because get(null) throws.
     */
    public static <T> T getStaticFieldValue(String className,Class<T> fieldClass, String fieldName) {
        try {
            Class<?> clazz = Class.forName(className);
            while (clazz != null) {
                try {
                    Field field = clazz.getField(fieldName);
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if(value!=null && fieldClass.isInstance(value)){
                        return fieldClass.cast(value);
                    }
                    clazz = clazz.getSuperclass();
                } catch (NoSuchFieldException ignored) {
                    clazz = clazz.getSuperclass();
                } catch (Throwable e) {
                    break;
                }
            }
            return null;
        } catch (Exception e) {
            Log.e("ReflectUtil","getConstField: " + e.getMessage());
            return null;
        }
    }

    public static Object invokeMethodByClassName(String className, Object instance,
                                                 String methodName, Class<?>[] parameterTypes, Object... args)
            throws Exception {
        return invokeMethod(Class.forName(className),instance,methodName,parameterTypes,args);
    }

    public static boolean isInstanceOf(Class<?> className, Object instance){
        if(instance == null || className == null){
            return false;
        }
        // isAssignableFrom also accepts subclasses and implementations, so a String counts as an
        // instance of Object or CharSequence.
        return className.isAssignableFrom(instance.getClass());
    }

    public static boolean isTypeOf(String className, Object instance){
        if(instance == null){
            return false;
        }
        try {
            Class<?> clazz = Class.forName(className);
            return isInstanceOf(clazz,instance);
        } catch (ClassNotFoundException e) {
            Log.e("ReflectUtil","checkIsType: " + e.getMessage());
            return false;
        }
    }

    /**
     * Sets the nearest declared field with that name, searching from the runtime class upward. A
     * wrongly typed value or any other error is logged and the write is skipped.
     */
    public static <T> void setFieldValue(Object instance, Class<T> fieldClass, String fieldName, Object value) {
        Class<?> clazz = instance.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(instance, value);
                return;
            } catch (NoSuchFieldException ignored) {
                clazz = clazz.getSuperclass();
            } catch (Throwable e) {
                Log.e("ReflectUtil","setField: " + e.getMessage());
                break;
            }
        }
    }
}
