/*
 * Turns a parameter map into an OkHttp request and sends it asynchronously. It decodes the JSON
 * answer into a BaseBack envelope and hands the outcome to the caller on the main thread. sendPost
 * and sendGet only build the request and pass it to enqueue, which owns response parsing and the
 * success/failure decision. downLoadGet takes its own path: it streams the raw body to a file and
 * reports through IBaseRequestImp instead of the envelope. Every callback of either kind is posted
 * through the main-thread Handler, so callers may touch views directly.
 */
package com.seltarel.lib_base.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.seltarel.lib_base.funinterfaces.IBaseRequestImp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sends forms with OkHttp and answers on the main thread. */
public class LibRequest {
    /**
     * Static, so every LibRequest instance shares one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Every result is posted through this Handler because OkHttp runs its callbacks on its own
     * worker threads.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson;

    public LibRequest(Gson gson) {
        this.gson = gson;
    }

    /** A form post; a File value makes it multipart. */
    public void sendPost(String url, Map<String, Object> params, ARequstCall<BaseBack> call) {
        // One File value anywhere makes the whole form multipart; with |= the flag never drops
        // back to false. Example: {"name": "a", "avatar": File} gives multipart, {"name": "a"}
        // gives url-encoded.
        boolean multipart = false;
        for (Object value : params.values()) {
            multipart |= value instanceof File;
        }
        RequestBody body;
        if (multipart) {
            // FORM gives the multipart/form-data content type that servers expect for uploads.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() instanceof File) {
                    File file = (File) e.getValue();
                    // The part carries the file's name and is typed as octet-stream whatever the
                    // file holds; its bytes are read from disk only when OkHttp writes the body.
                    builder.addFormDataPart(e.getKey(), file.getName(),
                            RequestBody.create(file, MediaType.parse("application/octet-stream")));
                } else {
                    // Non-file values are sent as text through String.valueOf, so a null value
                    // goes out as the word "null".
                    builder.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            body = builder.build();
        } else {
            // Without files the body is application/x-www-form-urlencoded.
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                builder.add(e.getKey(), String.valueOf(e.getValue()));
            }
            body = builder.build();
        }
        enqueue(new Request.Builder().url(url).post(body).build(), call);
    }

    /**
     * The parameters become query pairs appended to any query the url already has; HttpUrl.get
     * throws IllegalArgumentException for a url it cannot parse.
     */
    public void sendGet(String url, Map<String, Object> params, ARequstCall<BaseBack> call) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), call);
    }

    /** Saves the body of a GET to dirPath/fileName. */
    public void downLoadGet(String url, String dirPath, String fileName, IBaseRequestImp<File> imp) {
        // This call does not go through enqueue because the body is file content, not a JSON
        // envelope.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // -1 marks a transport failure, so it cannot clash with an HTTP status.
                main.post(() -> imp.onRequestError(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) {
                File file = new File(dirPath, fileName);
                // The output file is opened, and so created or truncated, before the status is
                // checked; the resources close in reverse order when the block ends.
                try (Response r = response; InputStream in = r.body().byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    if (!r.isSuccessful()) {
                        // Thrown so that a non-2xx answer takes the same cleanup path as a read or
                        // write error, reported with the HTTP status.
                        throw new IOException("HTTP " + r.code());
                    }
                    byte[] buffer = new byte[8192];
                    // Copies 8 KB at a time until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // Removes the partial or empty file, so no file is left at the target after a
                    // reported failure.
                    file.delete();
                    main.post(() -> imp.onRequestError(response.code(), e.getMessage()));
                    return;
                }
                // Success is posted only after the streams have closed, so the file is complete
                // when the caller sees it.
                main.post(() -> imp.onRequestSuccess(file));
            }
        });
    }

    /**
     * Shared end of sendPost and sendGet: it parses the envelope and picks the callback.
     */
    private void enqueue(Request request, ARequstCall<BaseBack> call) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                main.post(() -> call.onFailedCall(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) {
                BaseBack back;
                try (Response r = response) {
                    // Reading the whole body as text and parsing it inside the try means a
                    // malformed body fails into the catch; Gson returns null for an empty body.
                    back = gson.fromJson(r.body().string(), BaseBack.class);
                } catch (Exception e) {
                    // When parsing fails, the code reported is the HTTP status.
                    main.post(() -> call.onFailedCall(response.code(), e.getMessage()));
                    return;
                }
                // Only the envelope's code decides success; the HTTP status is not looked at on
                // this path.
                if (back != null && back.getCode() == BaseBack.SUCCESS) {
                    main.post(() -> call.onSuccessCall(back));
                } else {
                    // Example: {"code": 401, "msg": "x"} gives onFailedCall(401, "x"); an empty
                    // body gives the HTTP status and its reason phrase.
                    int code = back == null ? response.code() : back.getCode();
                    String msg = back == null ? response.message() : back.getMsg();
                    main.post(() -> call.onFailedCall(code, msg));
                }
            }
        });
    }
}
