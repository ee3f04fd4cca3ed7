/*
 * Turns one HTTP Response into a usable result: a String, an object built by Gson, a Bitmap or a
 * file on disk, or else a ServerError describing the failure. Each public reader checks the
 * transport flags, timeout first and then failure, along with the status code. The consumed flag
 * lets only one reader run per wrapper, since the body stream can be read once. Errors are
 * returned as values rather than thrown, so callers test the type of the returned object.
 */
package com.peldalin.sdk.lib.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.peldalin.sdk.lib.config.GlobalConfig;
import com.peldalin.sdk.lib.util.FileUtils;
import com.peldalin.sdk.lib.util.LogController;
import com.peldalin.sdk.lib.request.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseWrapper {

    /**
     * The same instance is returned for every such failure, so a change to one affects later
     * results. All five carry the same err_code, so they are told apart by identity or message.
     */
    public static final ServerError TIMEOUT_ERROR = new ServerError();
    public static final ServerError NETWORK_ERROR = new ServerError();
    public static final ServerError SERVER_ERROR = new ServerError();
    public static final ServerError DATA_ERROR = new ServerError();

    public static final ServerError HOTSPOT_ERROR = new ServerError();

    private static final int ERROR_CODE = -75124;

    static {
        TIMEOUT_ERROR.err_code = ERROR_CODE;
        TIMEOUT_ERROR.err_msg = "连接服务器超时，请检查您的网络.";
        NETWORK_ERROR.err_code = ERROR_CODE;
        NETWORK_ERROR.err_msg = "请检查您的网络";
        SERVER_ERROR.err_code = ERROR_CODE;
        SERVER_ERROR.err_msg = "服务器发生错误，请联系相关技术人员。";
        DATA_ERROR.err_code = ERROR_CODE;
        DATA_ERROR.err_msg = "Data error";
        HOTSPOT_ERROR.err_code = ERROR_CODE;
        HOTSPOT_ERROR.err_msg = "Please reset your network, don't use Hot Spot like CMCC";
    }

    private String TAG = "ResponseWrapper";
    private Response response;
    /**
     * Set by the first call to getAs, getBitmap, writeTo or closeStream. Any later call to one of
     * them throws IllegalStateException.
     */
    private boolean consumed;

    public ResponseWrapper(Response response) {
        this.response = response;
    }

    /**
     * Timeout wins when both flags are set. Null means the transport succeeded, whatever the
     * status code.
     */
    private ServerError checkError(Response resp) {
        if (resp.timedOut) {
            LogController.debug(TAG, resp.getUrl() + "---" + "[TIMEOUT]" + ", " + resp.statusCode);
            return TIMEOUT_ERROR;
        }

        if (resp.failed) {
            LogController.debug(TAG, resp.getUrl() + "---" + "[EXCEPTION]" + ", " + resp.statusCode);
            resp.error.printStackTrace();
            return NETWORK_ERROR;
        }

        return null;
    }

    /**
     * Runs the same transport checks as checkError, then reads the body as a ServerError and
     * stores its err_code on the Response. A non-zero code is returned as the error; zero or
     * absent passes; unparsable text gives SERVER_ERROR. Example: {"err_code":1001} is returned as
     * an error even with status 200.
     */
    private ServerError parseResponse(Response resp, String response) {

        if (resp.timedOut) {
            LogController.debug(TAG, resp.getUrl() + "---" + "[TIMEOUT]" + ", " + resp.statusCode);
            return TIMEOUT_ERROR;
        }

        if (resp.failed) {
            LogController.debug(TAG, resp.getUrl() + "---" + "[EXCEPTION]" + ", " + resp.statusCode);
            resp.error.printStackTrace();
            return NETWORK_ERROR;
        }
        try {
            // Gson returns null for an empty body, which carries no error.
            ServerError serverError = new Gson().fromJson(response, ServerError.class);
            if (serverError != null) {
                resp.errorCode = serverError.err_code;
            }
            if (serverError != null && serverError.err_code != 0) {
                LogController.debug(TAG, resp.getUrl() + "---" + "[ERROR]" + "," + response);
                LogController.debug(TAG, "[ERROR_MSG:]" + serverError);
                return serverError;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogController.debug(TAG, resp.getUrl() + "---" + "[PARSE_JSON_ERROR]" + ", RESPONSE:" + response);
            return SERVER_ERROR;
        }
    }

    /**
     * Returns null on a transport error or a non-200 status, otherwise the UTF-8 body. Unlike the
     * public readers, it does not set consumed.
     */
    private String readBody() {
        Response resp = response;
        InputStream respBody = resp.stream;
        int statusCode = resp.statusCode;
        ServerError error = checkError(resp);
        if (error != null || statusCode != 200) return null;
        String body = readStream(respBody, "UTF-8");

        LogController.debug(TAG, resp.getUrl() + "---" + body + ", " + statusCode);
        return body;
    }

    public final Object getAs(Type type) {
        return parseResult(type);
    }

    public final Object getAs(Class<?> type) {
        return parseResult(type);
    }

    /**
     * The body is read, and readStream closes the stream, before any status or error check, so the
     * stream is spent whichever branch returns.
     */
    private Object parseResult(Object type) {
        if (consumed) {
            throw new IllegalStateException("The response has been consumed.");
        }
        consumed = true;
        Response resp = response;
        String result = readStream(resp.stream, "UTF-8");
        int statusCode = resp.statusCode;

        // An error found in the body takes priority over the status code.
        ServerError error = parseResponse(resp, result);
        if (error != null) {
            // 返回错误信息
            return error;
        } else {
            LogController.debug(TAG, resp.getUrl() + "---" + result + ", " + statusCode);
            // code == 200, 正确
            if (statusCode == 200) {
                // A null type or String.class skips JSON handling and returns the raw body.
                if (type == null || type.equals(String.class)) {
                    return result;
                }
                Gson gson = new Gson();
                Object resultValue;
                try {
                    // The body must be a JSON object. A top-level array or plain text throws here
                    // and ends in SERVER_ERROR.
                    JSONObject jsonObject = new JSONObject(result);
                    if (type instanceof Class<?>) {
                        // When a result member exists, only its object or array value is
                        // deserialized. For example, {"result":{"id":1}} maps {"id":1} onto the
                        // type, while {"result":"ok"} returns SERVER_ERROR. Without a result
                        // member, the whole body is mapped.
                        if (jsonObject.has("result")) {
                            resultValue = jsonObject.get("result");
                            if (resultValue instanceof JSONObject) {
                                return gson.fromJson(resultValue.toString(), (Class<?>) type);
                            } else if (resultValue instanceof JSONArray) {
                                return gson.fromJson(resultValue.toString(), (Class<?>) type);
                            }
                            return SERVER_ERROR;
                        } else {
                            return gson.fromJson(result, (Class<?>) type);
                        }
                    }
                    // Same rules as the Class branch, applied to generic Type values such as a
                    // parameterized list type.
                    if (jsonObject.has("result")) {
                        resultValue = jsonObject.get("result");
                        if (resultValue instanceof JSONObject) {
                            return gson.fromJson(resultValue.toString(), (Type) type);
                        } else if (resultValue instanceof JSONArray) {
                            return gson.fromJson(resultValue.toString(), (Type) type);
                        }
                        return SERVER_ERROR;
                    } else {
                        return gson.fromJson(result, (Type) type);
                    }
                } catch (Exception jse) {
                    return SERVER_ERROR;
                }
            }
            // server error
            if (statusCode >= 400 && statusCode <= 499) {
                Gson gson = new Gson();
                try {
                    ServerError se = gson.fromJson(result, ServerError.class);
                    return se;
                } catch (Exception e) {
                    if (GlobalConfig.debugMode) {
                        e.printStackTrace();
                    }
                    ServerError se = new ServerError();
                    se.err_msg = "网络错误";
                    se.err_code = statusCode;
                    return se;
                }
            }
            // status error
            ServerError statusError = new ServerError();
            statusError.err_msg = result;
            statusError.err_code = statusCode;
            return statusError;
        }

    }

    /**
     * Returns a Bitmap only for status 200 with a decodable body; otherwise a ServerError whose
     * err_code is the HTTP status. The stream is closed in every case.
     */
    public final Object getBitmap() {
        if (consumed) {
            throw new IllegalStateException("The response has been consumed.");
        }
        consumed = true;
        Response resp = response;
        InputStream respBody = resp.stream;
        int statusCode = resp.statusCode;
        try {
            ServerError error = checkError(resp);
            if (error != null) return error;
            if (statusCode == 200) {
                // decodeStream returns null for undecodable data, which falls through to the
                // status error, so a 200 with a bad image yields err_code 200.
                Bitmap result = BitmapFactory.decodeStream(respBody);
                if (result != null) {
                    return result;
                }
            }
            ServerError statusError = new ServerError();
            statusError.err_code = statusCode;
            statusError.err_msg = "Decode bitmap error";
            return statusError;
        } finally {
            resp.closeStream();
        }
    }

    /**
     * Returns savePath on success and null on transport error, a non-200 status or a write
     * failure; the stream is closed in every case.
     */
    public final String writeTo(String savePath) {
        if (consumed) {
            throw new IllegalStateException("The response has been consumed.");
        }
        consumed = true;
        String path = savePath;

        Response resp = response;
        int statusCode = resp.statusCode;
        ServerError error = checkError(resp);
        // A transport error, a non-200 status and a write exception all leave path null.
        if (error != null) path = null;
        else if (statusCode == 200) {
            try {
                FileUtils.writeStreamToFile(this.response.stream, savePath);
            } catch (Exception e) {
                path = null;
            }
        } else {
            path = null;
        }
        if (path == null) {
            // Nothing was written, so the unread stream is released here.
            resp.closeStream();
        }
        return path;
    }

    /**
     * Marks the wrapper as used and closes the stream without reading it. Close failures are
     * ignored.
     */
    private void closeStream() {
        if (consumed) {
            throw new IllegalStateException("The response has been consumed.");
        }
        consumed = true;
        if (this.response.stream != null) {
            try {
                this.response.stream.close();
            } catch (IOException e) {
            }
        }
    }

    // 转换inputStream格式
    private static final int BUFFER_SIZE = 1024;

    private static String readStream(InputStream inStream) {
        return readStream(inStream, "UTF-8");
    }

    /**
     * Decodes all remaining bytes with charset. A null stream or an IOException gives "". Both
     * streams are closed before returning on every path.
     */
    private static String readStream(InputStream inStream, String charset) {
        if (inStream == null) {
            return "";
        }
        ByteArrayOutputStream outStream = null;
        try {
            outStream = new ByteArrayOutputStream(BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = -1;
            // The condition > 0 stops when read returns -1 at end of stream.
            while ((len = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, len);
            }
            return outStream.toString(charset);
        } catch (IOException e) {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException ey) {
            }
            return "";
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

}
