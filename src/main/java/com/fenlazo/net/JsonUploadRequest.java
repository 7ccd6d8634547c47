/*
 * Volley request that uploads files and text fields and parses the reply as JSON. The stack reads
 * getFileParams and getStringParams to build the body and copies getHeaders onto the connection.
 * Volley then calls parseNetworkResponse, and deliverResponse hands the parsed JSONObject to the
 * listener.
 */
package com.fenlazo.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fenlazo.utils.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带文件上传的JsonRequest
 */
public class JsonUploadRequest extends Request implements FileUploadable {

    private final Response.Listener<JSONObject> responseListener;
    /**
     * The getters return these maps themselves, so callers add parts by putting entries into them
     * before the request is queued.
     */
    private Map<String, File> fileParams = new HashMap<String, File>();
    private Map<String, String> stringParams = new HashMap<String, String>();
    private Map<String, String> headers = new HashMap<String, String>(1);

    public JsonUploadRequest(final int method, final String url,
                             final Response.Listener<JSONObject> responseListener, final Response.ErrorListener listener) {
        super(method, url, listener);
        this.responseListener = responseListener;
        LogUtils.log(url);
    }

    @Override
    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public void addCookie(String cookie) {
        // Replaces any earlier cookie, so headers holds at most one Cookie entry.
        headers.put("Cookie", cookie);
    }

    @Override
    protected void deliverResponse(Object o) {
        deliverJson((JSONObject) o);
    }

    @Override
    public String getBodyContentType() {
        // Returning null makes the stack skip its own Content-Type header, which leaves the
        // multipart entity's type in force.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    protected void deliverJson(final JSONObject json) {
        if (responseListener != null) {
            responseListener.onResponse(json);
        }
    }

    @Override
    public Map<String, String> getStringParams() {
        // Logs the text parameters on every read, including the read made when the body is built.
        LogUtils.logMap(stringParams);
        return stringParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response Content-Type and falls back to Volley's default
            // when none is given; cache headers are derived from the response.
            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtils.log(data);
            return Response.success(new JSONObject(data), HttpHeaderParser.parseCacheHeaders(response));
        } catch (final UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (final JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
