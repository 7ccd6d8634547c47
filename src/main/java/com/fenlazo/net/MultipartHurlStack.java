/*
 * Volley HTTP stack that sends FileUploadable requests as multipart bodies through Apache
 * HttpClient and leaves all other requests to HurlStack. For uploads, createHttpRequest maps the
 * Volley method to an HttpClient request, and addMultipartBody fills POST, PUT and PATCH with one
 * part per file and one text part per string parameter. Additional headers and request headers are
 * then copied on, and a new DefaultHttpClient sends the request, using the request's timeout as
 * its socket timeout.
 */
package com.fenlazo.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 带文件上传的HttpRequest
 * 注意Request要实现 FileUploadable 接口
 */
public class MultipartHurlStack extends HurlStack {
    public MultipartHurlStack() {
        super();
    }

    /**
     * Does nothing for requests that are not FileUploadable, so callers need no type check of
     * their own.
     */
    private static void addMultipartBody(HttpEntityEnclosingRequestBase httpEntity, Request<?> request) {
        if (!(request instanceof FileUploadable)) {
            return;
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        FileUploadable uploadable = (FileUploadable) request;

        Map<String, File> fileParams = uploadable.getFileParams();
        Set<Map.Entry<String, File>> fileEntries = fileParams.entrySet();
        for (Map.Entry<String, File> entry : fileEntries) {
            // Each file becomes a part named by its map key; FileBody uses the file's name as the
            // filename and reads the file when the entity is written.
            builder.addPart(entry.getKey(), new FileBody(entry.getValue()));
        }

        // Text parts are declared as UTF-8, so non-ASCII values keep their characters.
        ContentType contentType = ContentType.create("text/plain", "UTF-8");
        Map<String, String> stringParams = uploadable.getStringParams();
        Set<Map.Entry<String, String>> stringEntries = stringParams.entrySet();
        for (Map.Entry<String, String> entry : stringEntries) {
            try {
                builder.addPart(entry.getKey(), new StringBody(entry.getValue(), contentType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        httpEntity.setEntity(builder.build());
    }

    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        // setHeader replaces any value already stored under the same name, so a later call wins
        // over an earlier one.
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    @SuppressWarnings("deprecation")
    static HttpUriRequest createHttpRequest(Request<?> request,
                                            Map<String, String> additionalHeaders) throws AuthFailureError {
        // Only the URL, the method and the body content type are used here, plus the multipart
        // body for POST, PUT and PATCH; headers are attached by the caller.
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST: {
                // This is the deprecated way that needs to be handled for backwards compatibility.
                // If the request's post body is null, then the assumption is that the request is
                // GET.  Otherwise, it is assumed that the request is a POST.
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    if (request.getBodyContentType() != null) {
                        postRequest.addHeader("Content-Type", request.getBodyContentType());
                    }
                    HttpEntity entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    return postRequest;
                } else {
                    return new HttpGet(request.getUrl());
                }
            }
            case Request.Method.GET:
                return new HttpGet(request.getUrl());
            case Request.Method.DELETE:
                return new HttpDelete(request.getUrl());
            case Request.Method.POST: {
                HttpPost postRequest = new HttpPost(request.getUrl());
                if (request.getBodyContentType() != null) {
                    postRequest.addHeader("Content-Type", request.getBodyContentType());
                }
                // request.getBody is not read here; the body comes only from the FileUploadable
                // maps.
                addMultipartBody(postRequest, request);
                return postRequest;
            }
            case Request.Method.PUT: {

                HttpPut putRequest = new HttpPut(request.getUrl());
                if (request.getBodyContentType() != null) {
                    putRequest.addHeader("Content-Type", request.getBodyContentType());
                }
                addMultipartBody(putRequest, request);
                return putRequest;
            }
            case Request.Method.PATCH: {
                HttpPatch patchRequest = new HttpPatch(request.getUrl());
                if (request.getBodyContentType() != null) {
                    patchRequest.addHeader("Content-Type", request.getBodyContentType());
                }
                addMultipartBody(patchRequest, request);
                return patchRequest;
            }
            default:
                // Any other method code ends up here and aborts the request with an unchecked
                // exception.
                throw new IllegalStateException("Unknown request method.");
        }
    }

    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
        // Additional headers go on first and request headers second, so a request header such as
        // the Cookie from JsonUploadRequest overrides an additional header of the same name.
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());
        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // A value of -1 leaves HttpClient's default socket timeout in place; only the read timeout
        // is set here, not the connect timeout.
        if (timeoutMs != -1) {
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        }
        // A new client is built for each upload and takes the request's own parameters, so the
        // timeout set above applies to this call.
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        return httpClient.execute(httpRequest);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        if (!(request instanceof FileUploadable)) {
            // Requests that are not uploads keep the parent's HttpURLConnection path.
            return super.performRequest(request, additionalHeaders);
        }
        return executeRequest(request, additionalHeaders);
    }
}
