package com.zalvono.sylib.syhttp3.requestBody;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds a multipart request body.
 */
public class SyMultipartBuilder {

    /**
     * multipart/form-data
     */
    public static final MediaType FORM = MultipartBody.FORM;

    private final MultipartBody.Builder mBuilder = new MultipartBody.Builder();

    public SyMultipartBuilder type(MediaType type) {
        mBuilder.setType(type);
        return this;
    }

    public SyMultipartBuilder addPart(Headers headers, RequestBody body) {
        mBuilder.addPart(headers, body);
        return this;
    }

    public SyMultipartBuilder addFormDataPart(String name, String fileName, RequestBody body) {
        mBuilder.addFormDataPart(name, fileName, body);
        return this;
    }

    public RequestBody build() {
        return mBuilder.build();
    }
}
