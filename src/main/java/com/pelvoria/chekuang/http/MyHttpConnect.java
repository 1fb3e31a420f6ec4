/*
 * Performs blocking HTTP calls with HttpURLConnection: a GET with a query string, form-encoded
 * POSTs built from a pair list, a map or a RequestParams entity, and a raw download. Every request
 * goes through openConnection, which rewrites the host through resolveUrl and sets the timeouts.
 * Every POST goes through postForm, and readResponse and readBytes turn the reply into text. A
 * status of 400 or above surfaces as an IOException that carries the error body. Because the calls
 * block, callers must run them off the main thread.
 */
package com.pelvoria.chekuang.http;

import android.os.Handler;
import android.text.TextUtils;

import com.pelvoria.chekuang.data.Constants;
import com.loopj.android.http.RequestParams;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * 网络请求。
 * 系统属性 chekuang.backend（如 http://localhost:8080）设置后，每个请求地址的协议、主机和端口
 * 都换成它，路径和查询串保持不变；未设置时地址原样使用。
 */
public class MyHttpConnect
{
    /**
     * Read on every request, so changing the property takes effect on the next call.
     */
    private static final String BACKEND_PROPERTY = "chekuang.backend";
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static final String CHARSET = "UTF-8";
    private static final String FORM_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * GET 请求，参数拼接到查询串
     */
    public static String getHttpConnect(String url, List<BasicNameValuePair> params) throws IOException
    {
        // An empty or null list leaves the url untouched.
        String query = formatParams(params);
        String fullUrl = url;
        if (query.length() > 0)
        {
            // Query joining: "a/b" gets "?q" added; "a/b?" and "a/b?x=1&" get the query appended
            // directly; "a/b?x=1" gets "&q".
            if (url.indexOf('?') < 0)
            {
                fullUrl = url + "?" + query;
            }
            else if (url.endsWith("?") || url.endsWith("&"))
            {
                fullUrl = url + query;
            }
            else
            {
                fullUrl = url + "&" + query;
            }
        }
        HttpURLConnection conn = openConnection(fullUrl);
        try
        {
            conn.setRequestMethod("GET");
            return readResponse(conn);
        }
        finally
        {
            // disconnect runs even when readResponse throws, so the connection is released either
            // way.
            conn.disconnect();
        }
    }

    /**
     * POST 请求，参数以表单形式提交
     */
    public static String postHttpConnect(String url, List<BasicNameValuePair> params) throws IOException
    {
        return postForm(url, formatParams(params).getBytes(CHARSET));
    }

    /**
     * POST 请求，Map 的值用 String.valueOf 转换后以表单形式提交
     */
    public static String postConnect(String url, Map<String, Object> params) throws IOException
    {
        StringBuilder body = new StringBuilder();
        if (params != null)
        {
            for (Map.Entry<String, Object> entry : params.entrySet())
            {
                // Null keys and null values are skipped; any other value is sent as its
                // String.valueOf text, so an Integer 5 becomes "5".
                if (entry.getKey() == null || entry.getValue() == null)
                {
                    continue;
                }
                appendPair(body, entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return postForm(url, body.toString().getBytes(CHARSET));
    }

    /**
     * 同步提交查询请求并解析结果：Result 1 发 501，Result 0 发 405（带 Message），出错发 404
     */
    public static void postSearchConnect(String url, RequestParams params, Handler handler)
    {
        try
        {
            byte[] body = new byte[0];
            if (params != null)
            {
                // The entity's bytes are buffered in memory and posted as they are, under the form
                // Content-Type that postForm sets.
                HttpEntity entity = params.getEntity(null);
                if (entity != null)
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    entity.writeTo(out);
                    body = out.toByteArray();
                }
            }
            String result = postForm(url, body);
            System.out.println("The search result:" + result);
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws if Result is absent or not numeric, which reaches the catch and sends
            // HTTP_ERROR; a Result other than 0 or 1 sends no message at all.
            int code = jsonObject.getInt("Result");
            if (code == 1)
            {
                if (handler != null)
                {
                    handler.sendEmptyMessage(Constants.SEARCH_SUCCESS);
                }
            }
            else if (code == 0)
            {
                // optString gives "" when Message is absent, so the message object passed to the
                // handler is never null.
                String message = jsonObject.optString("Message");
                if (handler != null)
                {
                    handler.sendMessage(handler.obtainMessage(Constants.REQUEST_ERROR, message));
                }
            }
        }
        catch (Exception e)
        {
            // Network failures, a status of 400 or above, and unparseable JSON all end here.
            e.printStackTrace();
            if (handler != null)
            {
                handler.sendEmptyMessage(Constants.HTTP_ERROR);
            }
        }
    }

    /**
     * 获取地址内容的输入流（内容已读入内存），失败返回 null
     */
    public static InputStream getStreamFromURL(String url)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = openConnection(url);
            conn.setRequestMethod("GET");
            // Any status other than 200, such as 204 or 404, returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            InputStream in = conn.getInputStream();
            try
            {
                // The whole body is read into memory so the connection can be closed before the
                // stream is returned; the download is therefore held in memory in full.
                return new ByteArrayInputStream(readBytes(in));
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends the body as a form POST and returns the decoded reply; an empty body still sends
     * Content-Length 0.
     */
    private static String postForm(String url, byte[] body) throws IOException
    {
        HttpURLConnection conn = openConnection(url);
        try
        {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", FORM_TYPE);
            // Fixed-length mode sends Content-Length up front and streams the body without
            // buffering it; writing a different number of bytes would throw.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try
            {
                out.write(body);
                out.flush();
            }
            finally
            {
                out.close();
            }
            return readResponse(conn);
        }
        finally
        {
            conn.disconnect();
        }
    }

    private static HttpURLConnection openConnection(String url) throws IOException
    {
        // resolveUrl is applied here, so the GET, POST and download paths all honour the backend
        // property.
        HttpURLConnection conn = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * 设置了 chekuang.backend 时，把地址的协议+主机(+端口)换成它
     */
    private static String resolveUrl(String url)
    {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (TextUtils.isEmpty(backend) || url == null)
        {
            return url;
        }
        // Trailing slashes are trimmed, so the path that is kept, which starts with '/', is not
        // doubled.
        while (backend.endsWith("/"))
        {
            backend = backend.substring(0, backend.length() - 1);
        }
        // A url without "://" is returned unchanged, even when a backend is set.
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0)
        {
            return url;
        }
        int pathStart = schemeEnd + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0)
        {
            pathStart++;
        }
        return backend + url.substring(pathStart);
    }

    private static String readResponse(HttpURLConnection conn) throws IOException
    {
        int code = conn.getResponseCode();
        // For an error status the body comes from getErrorStream, which can be null when the
        // server sends no body.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null)
        {
            // With no body at all, the failure still surfaces as an IOException that names the
            // status.
            throw new IOException("HTTP " + code);
        }
        try
        {
            String text = new String(readBytes(in), CHARSET);
            if (code >= 400)
            {
                // The error body is read in full and put into the exception message, so callers
                // see the server's reply.
                throw new IOException("HTTP " + code + ": " + text);
            }
            return text;
        }
        finally
        {
            in.close();
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Reads to end of stream in 4 KB chunks, with no limit on the total size.
        while ((len = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static String formatParams(List<BasicNameValuePair> params) throws UnsupportedEncodingException
    {
        StringBuilder sb = new StringBuilder();
        if (params != null)
        {
            for (BasicNameValuePair pair : params)
            {
                // Null pairs and pairs without a name are skipped.
                if (pair == null || pair.getName() == null)
                {
                    continue;
                }
                appendPair(sb, pair.getName(), pair.getValue());
            }
        }
        return sb.toString();
    }

    private static void appendPair(StringBuilder sb, String name, String value) throws UnsupportedEncodingException
    {
        if (sb.length() > 0)
        {
            sb.append('&');
        }
        // Names and values are form-encoded in UTF-8, so a space becomes + and each Chinese
        // character becomes three %XX bytes.
        sb.append(URLEncoder.encode(name, CHARSET)).append('=');
        // A null value produces "name=" with nothing after it, rather than the text null.
        if (value != null)
        {
            sb.append(URLEncoder.encode(value, CHARSET));
        }
    }
}
