/*
 * Sends getUploadData() as a multipart/form-data POST with no timeout. Its prepare runs
 * PostRequest's prepare first, then checks the data and MIME type and sets the multipart headers.
 * It then replaces the form entity with a MultipartBody holding the data, getParams() and
 * getFieldName().
 */
package com.peldalin.sdk.lib.request;

import android.util.Log;

import com.peldalin.sdk.lib.config.GlobalConfig;

import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.EntityTemplate;

/**
 * 提交二进制数据，文件或者图片
 */
public abstract class UploadRequest extends PostRequest {

    private static final String TAG = "PlusUploadRequest";

    @Override
    protected void prepare(HttpClient httpClient, HttpUriRequest request) {
        super.prepare(httpClient, request);

        byte[] uploadData = getUploadData(); // The data to upload.
        // In debug mode a missing value throws out of prepare, and execute records that as a
        // failed attempt; otherwise an empty array, or an empty MIME type, is sent.
        if (uploadData == null) {
            if (GlobalConfig.debugMode) {
                throw new IllegalArgumentException(
                        "An upload request with empty upload data, are you kidding me?");
            } else {
                Log.e(TAG, "An upload request with empty upload data.");
                uploadData = new byte[0]; // Empty data.
            }
        }

        String mimeType = getMimeType(); // MIME type.
        if (mimeType == null) {
            if (GlobalConfig.debugMode) {
                throw new IllegalArgumentException(
                        "An upload request with empty MIME type, how can the server recoganize the upload data?");
            } else {
                Log.e(TAG, "An upload request with empty MIME type.");
                mimeType = "";
            }
        }

        HttpPost post = (HttpPost) request;
        post.setHeader("Connection", "Keep-Alive");

        post.setHeader("Content-Type", "multipart/form-data; boundary="
                + MultipartBody.BOUNDARY);
        MultipartBody body = new MultipartBody(uploadData, mimeType, getParams());
        body.setFieldName(getFieldName());

        // Replaces the form entity PostRequest set; getParams() are sent as form parts instead.
        post.setEntity(new EntityTemplate(body));
    }

    /**
     * Name of the field to upload, default value is "image".
     *
     * @return upload field name.
     */
    protected String getFieldName() {
        return "image";
    }

    @Override
    protected final long getTimeout() {
        // Being below zero, this stops prepare from posting a TimeoutTask for uploads.
        return -1; // Never timeout.
    }

    @Override
    protected int getFlags() {
        return 0;
    }

    @Override
    protected Map<String, ?> getParams() {
        // Null means the body holds only the file part.
        return null;
    }
}
