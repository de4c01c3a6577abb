// Stand-in for Fast Android Networking's ANRequest and its builders (FAN is not served by any
// registry here). Requests run on OkHttp's threads and every listener is called on the main
// thread. When the system property stub.server holds a loopback base URL, a request to any other
// host goes to that base instead, with its own method, path, query, headers and body.
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OkHttpClient client;
    private final String url;
    private final Request.Builder request;

    ANRequest(OkHttpClient client, String url, Request.Builder request) {
        this.client = client;
        this.url = url;
        this.request = request;
    }

    public void getAsString(StringRequestListener listener) {
        enqueue(response -> successBody(response).string(), listener::onResponse, listener::onError);
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        enqueue(response -> new JSONObject(successBody(response).string()), listener::onResponse, listener::onError);
    }

    public void getAsBitmap(BitmapRequestListener listener) {
        enqueue(response -> {
            byte[] bytes = successBody(response).bytes();
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new IOException("not an image");
            }
            return bitmap;
        }, listener::onResponse, listener::onError);
    }

    /**
     * Hands over the response whatever its status, with its body unread.
     */
    public void getAsOkHttpResponse(OkHttpResponseListener listener) {
        enqueue(response -> response, listener::onResponse, listener::onError);
    }

    /**
     * As in FAN, a URL that cannot be parsed is reported to the listener as a connection error.
     */
    private <T> void enqueue(Parser<T> parser, Consumer<T> deliver, Consumer<ANError> fail) {
        Request built;
        try {
            // FAN sends a request to the URL exactly as given. Here target() may move the request
            // to another host, and because it runs when the request is enqueued rather than in
            // build(), stub.server is read afresh for each request.
            built = request.url(target(url)).build();
        } catch (IllegalArgumentException e) {
            onMain(fail, new ANError("connectionError", e));
            return;
        }
        client.newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMain(fail, new ANError("connectionError", e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    onMain(deliver, parser.parse(response));
                } catch (ANError error) {
                    onMain(fail, error);
                } catch (Exception e) {
                    onMain(fail, new ANError("parseError", e));
                }
            }
        });
    }

    private static <T> void onMain(Consumer<T> consumer, T value) {
        new Handler(Looper.getMainLooper()).post(() -> consumer.accept(value));
    }

    private static HttpUrl target(String url) {
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty("stub.server");
        if (server == null || target.host().equals("127.0.0.1") || target.host().equals("localhost")) {
            return target;
        }
        HttpUrl base = HttpUrl.get(server);
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private static ResponseBody successBody(Response response) throws ANError {
        if (!response.isSuccessful()) {
            response.close();
            // FAN's ANError holds the status code and the error body in fields of their own. Here
            // the status survives only inside the message, and the body is closed without being
            // read.
            throw new ANError("responseFromServerError: HTTP " + response.code(), null);
        }
        return response.body();
    }

    /**
     * Parses on OkHttp's thread; the listener is then called on the main thread.
     */
    private interface Parser<T> {
        T parse(Response response) throws Exception;
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Request.Builder request;
        private OkHttpClient client = DEFAULT_CLIENT;

        public GetRequestBuilder(String url) {
            this(url, "GET");
        }

        GetRequestBuilder(String url, String method) {
            this.url = url;
            request = new Request.Builder().method(method, null);
        }

        public GetRequestBuilder setUserAgent(String userAgent) {
            request.header("User-Agent", userAgent);
            return this;
        }

        public GetRequestBuilder addHeaders(Map<String, String> headers) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
            return this;
        }

        public GetRequestBuilder setOkHttpClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public GetRequestBuilder doNotCacheResponse() {
            request.cacheControl(new CacheControl.Builder().noStore().build());
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, url, request);
        }
    }

    public static class HeadRequestBuilder extends GetRequestBuilder {

        public HeadRequestBuilder(String url) {
            super(url, "HEAD");
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Request.Builder request = new Request.Builder();
        private final FormBody.Builder form = new FormBody.Builder();
        private String json;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setUserAgent(String userAgent) {
            request.header("User-Agent", userAgent);
            return this;
        }

        /**
         * The object's fields, as Gson names them (nulls left out), become form fields, each value
         * as a string.
         */
        public PostRequestBuilder addBodyParameter(Object object) {
            for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(object).getAsJsonObject().entrySet()) {
                form.add(field.getKey(), field.getValue().getAsString());
            }
            return this;
        }

        /**
         * A JSON body takes the place of any form fields.
         */
        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            json = body.toString();
            return this;
        }

        public ANRequest build() {
            request.post(json != null ? RequestBody.create(JSON, json) : form.build());
            return new ANRequest(DEFAULT_CLIENT, url, request);
        }
    }
}
