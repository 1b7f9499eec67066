package com.netease.nis.sdkwrapper;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the code-protection wrapper's runner (outside code). The method bodies that it runs
 * are hidden and are not written here: it runs nothing. Each call is logged (tag "Utils.rL": its
 * arguments, index and key) and answered with the neutral value of the calling method's return type,
 * false for boolean and null for the rest.
 */
public final class Utils {
    public static Object rL(Object[] args) {
        Log.i("Utils.rL", Arrays.toString(args));
        Class<?> type = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.skip(1).findFirst()).get().getMethodType().returnType();
        return type == boolean.class ? Boolean.FALSE : null;
    }
}
