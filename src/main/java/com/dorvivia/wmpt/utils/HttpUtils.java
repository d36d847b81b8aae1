package com.dorvivia.wmpt.utils;

import android.app.Activity;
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
import java.util.WeakHashMap;

import cz.msebera.android.httpclient.Header;

/**
 * Asynchronous form requests. Each String[] param is a {key, value} pair; null values are left out.
 * The reply is parsed into the callback's type argument and handed over on the main thread. The
 * session cookie is kept in a persistent cookie store. When the system property wmpt.server is
 * set (e.g. http://127.0.0.1:8765), it replaces the scheme and host of every URL.
 */
public class HttpUtils {
    /**
     * Made on first use and shared by every request. cookieStore is made together with it.
     */
    private static AsyncHttpClient client;
    private static PersistentCookieStore cookieStore;
    /** The contexts that made requests; true once cancelAll has cancelled them, so that replies already queued are dropped. */
    private static final Map<Context, Boolean> cancelled = new WeakHashMap<>();

    public static void getAsync(Context context, String url, ResultCallback<?> callback, String[]... params) {
        // getClient runs before the handler is built, so the context is already registered when a
        // reply arrives.
        getClient(context).get(context, toServer(url), toParams(params), new ResponseHandler(context, callback));
    }

    public static void postAsync(Context context, String url, ResultCallback<?> callback, String[]... params) {
        getClient(context).post(context, toServer(url), toParams(params), new ResponseHandler(context, callback));
    }

    /** Sends the bean's non-null properties as params. */
    public static void getAsyncByObj(Context context, String url, ResultCallback<?> callback, Object obj) {
        getClient(context).get(context, toServer(url), toParams(obj), new ResponseHandler(context, callback));
    }

    public static void postAsyncByObj(Context context, String url, ResultCallback<?> callback, Object obj) {
        getClient(context).post(context, toServer(url), toParams(obj), new ResponseHandler(context, callback));
    }

    /**
     * Cancels the pending requests of the screens going away (made with an Activity that is finishing or
     * destroyed) and leaves the others; a cancelled request calls back nothing.
     */
    public static void cancelAll() {
        // setValue on a WeakHashMap entry while iterating is allowed. Only adding or removing keys
        // is not.
        for (Map.Entry<Context, Boolean> entry : cancelled.entrySet()) {
            Context context = entry.getKey();
            if (!entry.getValue() && context instanceof Activity
                    && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                // Once true, an entry stays true. getClient only adds missing keys, so later
                // replies for this context are dropped too.
                entry.setValue(true);
                if (client != null) {
                    // true also interrupts requests that are already running.
                    client.cancelRequests(context, true);
                }
            }
        }
    }

    /** Logout: forgets the session cookie, so the next request goes out without a session. */
    public static void clearCookies() {
        if (cookieStore != null) {
            cookieStore.clear();
        }
    }

    private static AsyncHttpClient getClient(Context context) {
        if (client == null) {
            client = new AsyncHttpClient();
            // Uses the application context, so the store does not keep the first Activity alive.
            cookieStore = new PersistentCookieStore(context.getApplicationContext());
            client.setCookieStore(cookieStore);
        }
        // Registers each context once so that cancelAll can see it. The weak key drops it once the
        // context is collected.
        if (!cancelled.containsKey(context)) {
            cancelled.put(context, false);
        }
        return client;
    }

    private static String toServer(String url) {
        // Read on every request, so a change applies from the next call.
        String server = System.getProperty("wmpt.server");
        if (server == null) {
            return url;
        }
        // With a 4-letter scheme, "://" is at index 4, so the search starts at 7 and the first '/'
        // after the host begins the kept path and query.
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        // When there is no path, the whole URL becomes the server value.
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    private static RequestParams toParams(String[]... params) {
        RequestParams requestParams = new RequestParams();
        // No params gives empty RequestParams. Each array needs at least two elements, and extra
        // ones are ignored.
        for (String[] param : params) {
            if (param[1] != null) {
                requestParams.put(param[0], param[1]);
            }
        }
        return requestParams;
    }

    private static RequestParams toParams(Object obj) {
        RequestParams requestParams = new RequestParams();
        // obj must not be null: convertValue then returns null and entrySet fails. Nested values
        // are sent through their toString.
        Map<?, ?> map = JacksonUtils.mapper.convertValue(obj, Map.class);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                requestParams.put(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        return requestParams;
    }

    private static class ResponseHandler extends AsyncHttpResponseHandler {
        private final Context context;
        private final ResultCallback<Object> callback;

        @SuppressWarnings("unchecked")
        ResponseHandler(Context context, ResultCallback<?> callback) {
            // Replies go to the main looper, whatever thread made the request.
            super(Looper.getMainLooper());
            this.context = context;
            this.callback = (ResultCallback<Object>) callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            // The entry exists because getClient added it first, and this handler's reference
            // keeps the context from being collected.
            if (cancelled.get(context)) {
                return;
            }
            Object response = null;
            IOException error = null;
            try {
                if (body != null) {
                    // The type comes from the callback, so nested generics such as
                    // ResultData<Page<Product>> are parsed fully.
                    response = JacksonUtils.mapper.readValue(body, JacksonUtils.mapper.constructType(responseType()));
                }
            } catch (IOException e) {
                error = e;
            }
            if (response == null) {
                // Both a missing body and a JSON null reach onError, with the 2xx status code. A
                // parse failure passes its own exception instead.
                callback.onError(statusCode, error != null ? error : new IOException("Empty response"));
            } else {
                callback.onResponse(response);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            if (!cancelled.get(context)) {
                callback.onError(statusCode, error);
            }
        }

        /** The callback's type argument; a raw callback gets a raw ResultData. */
        private Type responseType() {
            // Only the direct superclass is read. A subclass of a parameterized subclass gets that
            // class's own superclass, which is not ResultCallback<E>.
            Type type = callback.getClass().getGenericSuperclass();
            return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0]
                    : ResultData.class;
        }
    }

    /**
     * An abstract class, not an interface, so an anonymous subclass records E in its generic
     * superclass for responseType.
     */
    public static abstract class ResultCallback<E> {
        public abstract void onError(int statusCode, Throwable error);

        public abstract void onResponse(E response);
    }
}
