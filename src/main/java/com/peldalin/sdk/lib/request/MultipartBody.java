/*
 * Writes a multipart/form-data body when the HTTP entity asks for its content. Each param becomes
 * a text part, then the byte array becomes one file part with the field name, the filename
 * "upload" and the given MIME type, then the closing boundary is written. UploadRequest wraps it
 * in an EntityTemplate and sets the matching Content-Type header.
 */
package com.peldalin.sdk.lib.request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.ContentProducer;

/**
 * 提交二进制数据，文件或者图片
 */
public final class MultipartBody implements ContentProducer {
    /**
     * Must match the boundary in UploadRequest's Content-Type header; each part starts with "--"
     * plus this string, and the body ends with it plus "--".
     */
    public static final String BOUNDARY = "----123456789";

    private byte[] data;
    private String mimeType;
    private Map<String, ?> params;
    private String fieldName = "image";

    public MultipartBody(byte[] data, String mimeType, Map<String, ?> params) {
        this.data = data;
        this.mimeType = mimeType;
        this.params = params;
    }

    final void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public final void writeTo(OutputStream outStream) throws IOException {
        StringBuilder sb = new StringBuilder();

        Map<String, ?> params = this.params;
        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                sb.append("--");
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"");
                sb.append(key);
                sb.append("\"\r\n\r\n");
                // Written through its toString with no escaping; a null value becomes the text
                // "null".
                sb.append(params.get(key));
                sb.append("\r\n");
            }
        }

        sb.append("--");
        sb.append(BOUNDARY);
        sb.append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"");
        sb.append(fieldName);
        sb.append("\"; filename=\"upload\"\r\n");
        sb.append("Content-Type: ");
        sb.append(mimeType);
        sb.append("\r\n");
        sb.append("\r\n");
        // Headers are encoded with the platform default charset; the data follows them unchanged.
        outStream.write(sb.toString().getBytes());
        outStream.write(data);

        sb.setLength(0);

        sb.append("\r\n").append("--").append(BOUNDARY).append("--\r\n");
        outStream.write(sb.toString().getBytes());
        outStream.flush();
    }
}
