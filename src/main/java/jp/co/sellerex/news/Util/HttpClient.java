/*
 * Downloads a URL's response body as a byte array over HttpURLConnection, either by GET with the
 * parameters appended as a query string or by POST with them written as a form body. Both fetch
 * methods first store the bare URL in the shared static connectUrl, which parseRequestData only
 * logs, so the URL must be set before parameters are encoded. The body is read in 1024-byte
 * chunks, from the error stream on 4xx and 5xx, and progress goes to an optional
 * HttpClientInterface. Exceptions inside the request are printed and give a null result.
 */
package jp.co.sellerex.news.Util;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.sellerex.news.Config.Config;

public class HttpClient {

    /**
     * Method names that getByteArrayFromUrlPost and parseRequestData compare with equals.
     */
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String TAG_SUCCESS = "HTTP ACCESS SUCCESSFUL";
    public static final String TAG_FAILURE = "HTTP ACCESS FAILURE";

    /**
     * Base URL of the latest request, without its query string. It is shared by all calls and a
     * later call overwrites it.
     */
    private static String connectUrl = "";

    /**
     * Sends a GET and returns the body bytes, or an empty array when there is no body; params must
     * not be null because size() is called on it, while hci may be null.
     */
    public static byte[] getByteArrayFromURL(String server_url, HttpClientInterface hci, HashMap<String, Object> params) {
        HttpURLConnection con = null;
        InputStream is = null;
        byte[] result = null;
        ByteArrayOutputStream bos = null;

        // Stored before parseRequestData runs so its log line shows the URL without the query.
        connectUrl = server_url;

        String method = GET;
        byte[] buffer = new byte[1024];
        long chunkReadSize = 0;

        // For example, {"q":"a b"} turns ".../list" into ".../list?q=a%20b".
        if (params.size() != 0) {
           server_url += parseRequestData(params, method);
        }

        try {
            con = (HttpURLConnection) new URL(server_url)
                    .openConnection();
            con.setRequestProperty("Accept-Language", "ja");
            con.setConnectTimeout(Config.connectionTimeOut);
            con.setReadTimeout(Config.readTimeOut);
            // The status code is kept in the shared static APIConnectBase.httpCode;
            // getResponseCode already sends the request.
            APIConnectBase.httpCode = con.getResponseCode();

            con.connect();

            int errorlevel = con.getResponseCode();
            // Integer division sorts codes by class, for example 404/100 == 4, so 4xx and 5xx
            // bodies are read from the error stream rather than the input stream.
            if ( (errorlevel/100 == 4) || (errorlevel/100 == 5) ) {
                is = con.getErrorStream();
            } else {
                is = con.getInputStream();
            }
            bos = new ByteArrayOutputStream();

            // Is -1 when the server sends no length; no rate is reported then. With 4096 bytes,
            // after 2048 bytes the rate is 0.5. An error without a body has no stream and gives an
            // empty result.
            int size = con.getContentLength();
            for (int len = 0; is != null && (len = is.read(buffer)) != -1; ) {
                chunkReadSize += len;
                bos.write(buffer, 0, len);
                if(hci!=null && size > 0) hci.HttpClientProgress((float)chunkReadSize / (float)size);
            }
            result = bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup errors are printed and not rethrown, so they never replace the result.
            try {
                if (con != null) {
                    con.disconnect();
                }
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception se) {
                se.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Any method other than GET, null included, sends a POST; GET is handed to getByteArrayFromURL
     * with the same params and callback.
     */
    public static byte[] getByteArrayFromUrlPost(String server_url, HashMap<String, Object> params, HttpClientInterface hci, String method) throws MalformedURLException {

        if ( (method != null) && (method.equals(GET)) ) {
            return getByteArrayFromURL(server_url, hci, params);
        } else {
            HttpURLConnection con = null;
            InputStream is = null;
            byte[] result = null;
            ByteArrayOutputStream bos = null;

            connectUrl = server_url;

            byte[] buffer = new byte[1024];
            long chunkReadSize = 0;

            try {
                con = (HttpURLConnection) new URL(server_url)
                        .openConnection();
                con.setConnectTimeout(Config.connectionTimeOut);
                con.setReadTimeout(Config.readTimeOut);
                con.setRequestMethod(POST);
                con.setRequestProperty("Accept-Language", "ja");

                // Output must be enabled before getOutputStream, or the body cannot be written.
                con.setDoOutput(true);
                PrintWriter out = new PrintWriter(con.getOutputStream());

                // The body has no leading "?", for example "a=1&b=x%26y".
                if (params.size() != 0) {
                    out.print(parseRequestData(params, POST));
                }

                // Closing the writer flushes the body so the whole request is sent before the
                // response code is read.
                out.close();

                con.connect();

                int errorlevel = con.getResponseCode();
                if ( (errorlevel/100 == 4) || (errorlevel/100 == 5) ) {
                    is = con.getErrorStream();
                } else {
                    is = con.getInputStream();
                }
                bos = new ByteArrayOutputStream();

                int size = con.getContentLength();
                for (int len = 0; is != null && (len = is.read(buffer)) != -1; ) {
                    chunkReadSize += len;
                    bos.write(buffer, 0, len);
                    if(hci!=null && size > 0) hci.HttpClientProgress((float)chunkReadSize / (float)size);
                }
                result = bos.toByteArray();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (con != null) {
                        con.disconnect();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException se) {
                    // close failures are ignored
                }
            }
            return result;
        }



    }

    /**
     * Builds "key=value" pairs joined by "&". String values are encoded with Uri.encode, List
     * values become one "key[]=" pair per element, and values of other types are dropped. Pair
     * order follows HashMap iteration, not insertion. For example, {"id":"7","tag":["a","b"]} can
     * give "id=7&tag[]=a&tag[]=b". Callers pass only non-empty maps.
     */
    private static String parseRequestData(HashMap<String, Object> params, String method) {

        ArrayList<String> list = new ArrayList<String>();

        Set<String> keys = !params.isEmpty() ? params.keySet() : null;
        for (String key : keys) {
            if (params.get(key) instanceof String) {
                list.add(key + "=" + Uri.encode(params.get(key).toString()));
            } else if (params.get(key) instanceof List) {
                // Elements are iterated as String, so a List holding other types throws
                // ClassCastException.
                List<String> array = (List) params.get(key);
                for (String s : array) {
                    list.add(key + "[]=" + Uri.encode(s));
                }
            }
        }
        StringBuffer postData = new StringBuffer();
        // "&" is added only between pairs, so there is never a trailing separator.
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            postData.append((String) iterator.next());

            if (iterator.hasNext()) {
                postData.append("&");
            }
        }

        // Only GET gets the "?" prefix, because its result is appended straight to the URL.
        if (method.equals(GET)) {
            postData.insert(0, "?");
        }

        if (method.equals(POST)) {
        }

        Log.d("http_client_url:",connectUrl);
        Log.d("http_client_param:", postData.toString());

        return postData.toString();

    }

    /**
     * Gets the fraction read so far, from 0 to 1, after each chunk on the thread doing the
     * download.
     */
    public interface HttpClientInterface{
        void HttpClientProgress(float progressRate);
    }

    private static HttpClientInterface HCInterFace;
}
