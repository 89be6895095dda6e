package sharex;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Applies the request's max-age to responses that do not set their own.
 */
public final class CacheControlInterceptor implements Interceptor {
    public static final CacheControlInterceptor INSTANCE = new CacheControlInterceptor();

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        CacheControl cacheControl = request.cacheControl();
        // OkHttp reports -1 when max-age is absent, so only requests with an explicit max-age are
        // handled.
        if (cacheControl.maxAgeSeconds() >= 0) {
                CacheControl proCacheControl = response.cacheControl();
                if (TextUtils.isEmpty(proCacheControl.toString())) {
                    response = response.newBuilder().removeHeader("Pragma").header("Cache-Control", "public, max-age=" + cacheControl.maxAgeSeconds()).build();
                } else if (proCacheControl.maxAgeSeconds() < 0) {
                    response = response.newBuilder().removeHeader("Pragma").header("Cache-Control", proCacheControl.toString() + ", max-age=" + cacheControl.maxAgeSeconds()).build();
                }
            }

            return response;
        }
    }
