package com.dorvivia.wmpt.utils;

import android.content.Context;
import android.os.Looper;

import com.dorvivia.wmpt.model.vo.ResultData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * Asynchronous form requests. Each String[] param is a {key, value} pair; null values are left out.
 * The reply is parsed into the callback's type argument and handed over on the main thread. The
 * session cookie is kept in a persistent cookie store. When the system property wmpt.server is
 * set (e.g. http://127.0.0.1:8765), it replaces the scheme and host of every URL.
 */
public class HttpUtils {
    private static AsyncHttpClient client;
    /** Counts cancelAll calls, so that replies already queued for a cancelled request are dropped. */
    private static int cancelCount;

    public static void getAsync(Context context, String url, ResultCallback<?> callback, String[]... params) {
        getClient(context).get(context, toServer(url), toParams(params), new ResponseHandler(callback));
    }

    public static void postAsync(Context context, String url, ResultCallback<?> callback, String[]... params) {
        getClient(context).post(context, toServer(url), toParams(params), new ResponseHandler(callback));
    }

    /** Sends the bean's non-null properties as params. */
    public static void getAsyncByObj(Context context, String url, ResultCallback<?> callback, Object obj) {
        getClient(context).get(context, toServer(url), toParams(obj), new ResponseHandler(callback));
    }

    public static void postAsyncByObj(Context context, String url, ResultCallback<?> callback, Object obj) {
        getClient(context).post(context, toServer(url), toParams(obj), new ResponseHandler(callback));
    }

    /** Cancels every pending request; a cancelled request calls back nothing. */
    public static void cancelAll() {
        cancelCount++;
        if (client != null) {
            client.cancelAllRequests(true);
        }
    }

    private static AsyncHttpClient getClient(Context context) {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setCookieStore(new PersistentCookieStore(context.getApplicationContext()));
        }
        return client;
    }

    private static String toServer(String url) {
        String server = System.getProperty("wmpt.server");
        if (server == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return path < 0 ? server : server + url.substring(path);
    }

    private static RequestParams toParams(String[]... params) {
        RequestParams requestParams = new RequestParams();
        for (String[] param : params) {
            if (param[1] != null) {
                requestParams.put(param[0], param[1]);
            }
        }
        return requestParams;
    }

    private static RequestParams toParams(Object obj) {
        RequestParams requestParams = new RequestParams();
        Map<?, ?> map = JacksonUtils.mapper.convertValue(obj, Map.class);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                requestParams.put(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        return requestParams;
    }

    private static class ResponseHandler extends AsyncHttpResponseHandler {
        private final ResultCallback<Object> callback;
        private final int cancelCountAtStart = cancelCount;

        @SuppressWarnings("unchecked")
        ResponseHandler(ResultCallback<?> callback) {
            super(Looper.getMainLooper());
            this.callback = (ResultCallback<Object>) callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            if (cancelCountAtStart != cancelCount) {
                return;
            }
            Object response = null;
            IOException error = null;
            try {
                if (body != null) {
                    response = JacksonUtils.mapper.readValue(body, JacksonUtils.mapper.constructType(responseType()));
                }
            } catch (IOException e) {
                error = e;
            }
            if (response == null) {
                callback.onError(statusCode, error != null ? error : new IOException("Empty response"));
            } else {
                callback.onResponse(response);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            if (cancelCountAtStart == cancelCount) {
                callback.onError(statusCode, error);
            }
        }

        /** The callback's type argument; a raw callback gets a raw ResultData. */
        private Type responseType() {
            Type type = callback.getClass().getGenericSuperclass();
            return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0]
                    : ResultData.class;
        }
    }

    public static abstract class ResultCallback<E> {
        public abstract void onError(int statusCode, Throwable error);

        public abstract void onResponse(E response);
    }
}
