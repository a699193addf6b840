/*
 * Stand-in for the okhttputils-style HTTP helper, which no registry serves. One small helper over
 * okhttp 3: get() builds a GET, create() a POST of form fields, or a multipart POST once a file is
 * added; build() gives the RequestCall.
 */
package com.network.http.client;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects a URL, form fields and files; a builder from get() sends no body, so build() drops its
 * params and files, while one from create() posts a form body, or a multipart form once any file
 * is added.
 */
public class HttpRequestBuilder {

    private final boolean post;
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<Object[]> files = new ArrayList<>();

    private HttpRequestBuilder(boolean post) {
        this.post = post;
    }

    public static HttpRequestBuilder get() {
        return new HttpRequestBuilder(false);
    }

    public static HttpRequestBuilder create() {
        return new HttpRequestBuilder(true);
    }

    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public HttpRequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public HttpRequestBuilder addFile(String name, String filename, File file) {
        files.add(new Object[]{name, filename, file});
        return this;
    }

    public RequestCall build() {
        Request.Builder request = new Request.Builder().url(url);
        if (post) {
            RequestBody body;
            if (files.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                body = form.build();
            } else {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipart.addFormDataPart(param.getKey(), param.getValue());
                }
                for (Object[] file : files) {
                    multipart.addFormDataPart((String) file[0], (String) file[1], RequestBody.create(
                            MediaType.parse("application/octet-stream"), (File) file[2]));
                }
                body = multipart.build();
            }
            request.post(body);
        }
        return new RequestCall(request.build());
    }
}
