/*
 * Sends a form-encoded POST. Request extras become query parameters on the URL, and request
 * metadata is URL-encoded into the body. request sets the method, headers, timeouts and stream
 * flags before connecting, has writeParams write and close the body, and then uses the response
 * code to choose which stream becomes the HttpResponse.
 */
package sharex;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import lombok.SneakyThrows;

/**
 * 发送POST数据
 */
public final class HttpPostHelper {

    @SneakyThrows
    public static HttpResponse request(NetworkRequest request) {
        String url = request.url;
        Bundle params = request.extras;
        if (params == null || params.size() == 0) {
            //do nothing
        } else {
            if (!TextUtils.isEmpty(url)) {
                //has base url
                Uri uri = Uri.parse(url);
                if (!params.isEmpty()) {
                    //add parameters
                    Uri.Builder uriBuilder = uri.buildUpon();
                    for (String key : params.keySet()) {
                        uriBuilder.appendQueryParameter(key, String.valueOf(params.get(key)));
                    }

                    uri = uriBuilder.build();
                }

                if (uri != null) {
                    url = uri.toString();
                }

            }
        }

        // A null or malformed url throws here, before either try, so there is no connection to
        // disconnect.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            try {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");

                Bundle prop = new Bundle();
                prop.putString("Content-Type", "application/x-www-form-urlencoded");
                // addHeaders adds rather than replaces, so each Bundle entry becomes one more
                // request property value.
                addHeaders(connection, prop);

                // Allow Inputs & Outputs
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setReadTimeout(request.readTimeout);
                connection.setConnectTimeout(request.connectTimeout);

                connection.connect();

                // The body must be written and its stream closed before getResponseCode reads the
                // status.
                writeParams(connection.getOutputStream(), request);

                InputStream inputStream = null;
                // Only 200 reads the normal stream; any other code, such as 201 or 404, reads the
                // error stream, which is null when the server sent no body.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                } else {
                    inputStream = connection.getErrorStream();
                }

                return new HttpResponse(inputStream);
            } catch (Exception e) {
                // Any exception is rethrown as a bare Throwable that keeps only the message, and
                // the outer catch then disconnects and rethrows it.
                throw new Throwable(e.getMessage());
            }
        } catch (Throwable failure) {
            // Only a failed request is disconnected here: the reply stream is read after return.
            if (connection != null) {
                connection.disconnect();
            }
            throw failure;
        }
    }

    /**
     * Joins URL-encoded key=value pairs with "&"; {"a": "x y", "b": 1} gives "a=x+y&b=1" in keySet
     * order. A null value becomes "null", and a null bodyParams throws, as does a failed write.
     */
    @SneakyThrows
    public static void writeParams(OutputStream os, final NetworkRequest request) {
        // Only metadata goes into the body, because request has already put the extras on the URL.
        final Bundle params = request.metadata;

        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String key : params.keySet()) {
            if (first) {
                first = false;
            } else {
                builder.append("&");
            }

            String value = String.valueOf(params.get(key));
            try {
                builder.append(URLEncoder.encode(key, "UTF-8"));
                builder.append("=");
                builder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        try {
            DataOutputStream dos = new DataOutputStream(os);
            dos.write(new String(builder.toString()).getBytes("UTF-8"));
            // Closing the wrapper also closes the connection's output stream, which ends the
            // request body.
            dos.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Copies every Bundle entry as a request header; values are turned into text with
     * String.valueOf, so a null value is sent as "null".
     */
    public static void addHeaders(HttpURLConnection conn, Bundle params) {
        for (String key : params.keySet()) {
            String value = String.valueOf(params.get(key));
            conn.addRequestProperty(key, value);
        }
    }
}
