/*
 * Wraps the outcome of a plugin call as a Status plus a payload that is kept twice: the raw value
 * and its text form, with a type code fixed by whichever constructor the compiler picks. Each
 * reference-taking constructor falls back to TYPE_NULL when its argument is null, leaving text and
 * value both null. The Gson helpers work from the stored text: fromObject turns any object into an
 * OK string result holding JSON, and fromJson parses the text back into a requested type.
 */
package com.peldalin.sdk.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 插件调用的返回结果
 */
public final class PluginResult {
    // 结果类型常量

    public final static int TYPE_STRING = 1;
    public final static int TYPE_JSON_OBJECT = 2;
    public final static int TYPE_JSON_ARRAY = 3;
    public final static int TYPE_NUMBER = 4;
    public final static int TYPE_BOOLEAN = 5;
    public final static int TYPE_NULL = 6;
    public final static int TYPE_MAP = 7;
    public final static int TYPE_OBJECT = 8;

    /**
     * Indexed by Status.ordinal(), so its order must match the enum declaration. A Status constant
     * added without a matching name here makes the one-argument constructor throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] STATUS_NAMES = {
            "OK", "Error", "Cancel", "Wait",
    };
    private final Status status;
    private final int type;
    private String text;
    private Object value;

    public enum Status {
        OK,
        ERROR,
        CANCEL,
        WAIT,
        ;

        private static Status parse(String s) {
            // Enum.valueOf matches constant names exactly, so "ERROR" parses but the display name
            // "Error" from STATUS_NAMES throws IllegalArgumentException.
            return Enum.valueOf(Status.class, s);
        }

        private static Status[] copyValues() {
            return values().clone();
        }
    }

    private PluginResult(Status status) {
        // Uses the status name as the message; for example Status.CANCEL has ordinal 2 and gives
        // the text "Cancel".
        this(status, STATUS_NAMES[status.ordinal()]);
    }

    /**
     * 本地返回字符串
     */
    public PluginResult(Status status, String message) {
        this.status = status;
        // A null message gives TYPE_NULL with null text and value instead of TYPE_STRING.
        this.type = message == null ? TYPE_NULL : TYPE_STRING;
        this.text = message;
        this.value = message;
    }

    /**
     * 本地回复json Array
     */
    private PluginResult(Status status, JsonArray values) {
        this.status = status;
        this.type = values == null ? TYPE_NULL : TYPE_JSON_ARRAY;
        this.text = values != null ? values.toString() : null;
        this.value = values;
    }

    /**
     * 本地回复json object
     */
    private PluginResult(Status status, JsonObject value) {
        this.status = status;
        this.type = value == null ? TYPE_NULL : TYPE_JSON_OBJECT;
        this.text = value != null ? value.toString() : null;
        this.value = value;
    }

    /**
     * 本地回复任意对象
     */
    public PluginResult(Status status, Object value) {
        // Overload resolution uses the compile-time type, so a JsonObject or String held in an
        // Object variable lands here and is typed TYPE_OBJECT, with toString() as its text.
        this.status = status;
        this.type = value == null ? TYPE_NULL : TYPE_OBJECT;
        this.text = value != null ? value.toString() : null;
        this.value = value;
    }

    /**
     * 本地回复map
     */
    private PluginResult(Status status, Map<String, Object> value) {
        this.status = status;
        this.type = value == null ? TYPE_NULL : TYPE_MAP;
        this.text = value != null ? value.toString() : null;
        this.value = value;
    }

    /**
     * 本地返回int数值
     */
    private PluginResult(Status status, int value) {
        // The int is boxed to Integer for value, and text is its decimal form, so 3 gives "3".
        this.status = status;
        this.type = TYPE_NUMBER;
        this.text = String.valueOf(value);
        this.value = value;
    }

    /**
     * 本地返回float数值
     */
    private PluginResult(Status status, float value) {
        // Shares TYPE_NUMBER with the int constructor, so only the boxed Float in value tells the
        // two apart; 2.5f gives the text "2.5".
        this.status = status;
        this.type = TYPE_NUMBER;
        this.text = String.valueOf(value);
        this.value = value;
    }

    /**
     * 本地返回boolean数值
     */
    private PluginResult(Status status, boolean value) {
        this.status = status;
        this.type = TYPE_BOOLEAN;
        this.text = String.valueOf(value);
        this.value = value;
    }

    public final Status getStatus() {
        return status;
    }

    /**
     * 返回数据的类型，目前包含string,json,数值
     */
    private int getType() {
        return type;
    }

    /**
     * 返回字符串形式的内容
     */
    private String getText() {
        return text;
    }

    public final Object getValue() {
        return value;
    }


    /**
     * 把对象转换为json字符串结果
     */
    private static PluginResult fromObject(Object value) {
        Gson gson = new Gson();
        // The result is TYPE_STRING holding JSON text, not the object itself. A null value
        // serialises to the text "null", so it is not typed TYPE_NULL.
        return new PluginResult(Status.OK, gson.toJson(value));
    }

    /**
     * Json类型解析为实例
     */
    private Object fromJson(Type type) {
        Gson gson = new Gson();
        // Parses text rather than value. This works for every result whose text is JSON, but for
        // TYPE_OBJECT the text comes from toString().
        return gson.fromJson(text, type);
    }

    /**
     * Json类型解析为实例
     */
    private Object fromJson(Class<?> valueClass) {
        Gson gson = new Gson();
        return gson.fromJson(text, valueClass);
    }

}
