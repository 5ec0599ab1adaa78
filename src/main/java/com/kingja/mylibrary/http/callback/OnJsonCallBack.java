package com.kingja.mylibrary.http.callback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.kingja.mylibrary.util.GsonUtil;
import com.kingja.mylibrary.util.Trace;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Callback for a server answer shaped {"code":200,"msg":"...","data":...}. Code 200 turns data
 * into T with Gson and calls onResult; any other code calls onFailed(msg); an answer that is not
 * such JSON (or no answer at all, reported by the caller) calls onError(message).
 * <p>
 * T is read from the generic superclass of the subclass, so {@code new OnJsonCallBack<List<X>>()
 * {...}} gets a List of X, and a raw {@code new OnJsonCallBack() {...}} gets Gson's plain Object
 * form (maps, lists, numbers as Double, strings).
 */
public abstract class OnJsonCallBack<T> {
    private static final String TAG = "OnJsonCallBack";
    public static final int CODE_SUCCESS = 200;
    /**
     * Code returned by {@link #onResponse(String)} when the answer was not readable.
     */
    public static final int CODE_UNREADABLE = -1;

    public abstract void onResult(T result);

    /**
     * The server answered with a code other than 200. Overrides call super to keep the log.
     */
    public void onFailed(String message) {
        Trace.e(TAG, "onFailed: " + message);
    }

    /**
     * No answer, or one that could not be read. Overrides call super to keep the log.
     */
    public void onError(String message) {
        Trace.e(TAG, "onError: " + message);
    }

    /**
     * Reads the body of an answer and calls onResult, onFailed or onError. Call it on the thread
     * the callbacks should run on.
     *
     * @return the envelope's code, or {@link #CODE_UNREADABLE} when onError was called
     */
    public final int onResponse(String json) {
        int code;
        String msg;
        T result = null;
        try {
            JsonObject envelope = GsonUtil.GsonToBean(json, JsonObject.class);
            if (envelope == null) {
                throw new JsonParseException("empty answer");
            }
            JsonElement codeElement = envelope.get("code");
            if (codeElement == null || codeElement.isJsonNull()) {
                throw new JsonParseException("answer without code: " + json);
            }
            code = codeElement.getAsInt();
            JsonElement msgElement = envelope.get("msg");
            if (msgElement == null || msgElement.isJsonNull()) {
                msg = null;
            } else {
                msg = msgElement.isJsonPrimitive() ? msgElement.getAsString() : msgElement.toString();
            }
            if (code == CODE_SUCCESS) {
                result = GsonUtil.GsonToBean(envelope.get("data"), getResultType());
            }
        } catch (RuntimeException e) {
            // JsonParseException for bad JSON or a data of the wrong shape; ClassCastException for
            // JSON that is no object; NumberFormatException or UnsupportedOperationException for
            // a code that is no number.
            onError(e.getMessage() != null ? e.getMessage() : e.toString());
            return CODE_UNREADABLE;
        }
        if (code == CODE_SUCCESS) {
            onResult(result);
        } else {
            onFailed(msg != null ? msg : "code " + code);
        }
        return code;
    }

    /**
     * The type argument given to OnJsonCallBack by the nearest subclass, or Object when the
     * subclass is raw or passes on a type variable.
     */
    private Type getResultType() {
        Class<?> cls = getClass();
        while (cls != null && cls != OnJsonCallBack.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == OnJsonCallBack.class) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                return argument instanceof TypeVariable ? Object.class : argument;
            }
            cls = cls.getSuperclass();
        }
        return Object.class;
    }
}
