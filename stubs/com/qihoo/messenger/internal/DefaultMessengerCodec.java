/*
 * Stand-in for the messenger library's default codec: it passes on the values a Parcel carries as
 * they are (strings, boxed primitives, bundles, parcelables) and answers null for anything else.
 */
package com.qihoo.messenger.internal;

import android.os.Bundle;
import android.os.Parcelable;

import java.lang.invoke.MethodType;

public class DefaultMessengerCodec {
    private static boolean carried(Object msg) {
        return msg instanceof String || msg instanceof Number || msg instanceof Boolean || msg instanceof Character
                || msg instanceof Bundle || msg instanceof Parcelable;
    }

    public Object encode(Object msg) {
        return carried(msg) ? msg : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T decode(Object msg, Class<T> clazz) {
        if (!carried(msg)) {
            return null;
        }
        Class<?> boxed = MethodType.methodType(clazz).wrap().returnType();
        return boxed.isInstance(msg) ? (T) msg : null;
    }
}
