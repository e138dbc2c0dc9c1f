package com.dorbetor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * IPayIHAcitivityR's HttpClient, carried over HttpURLConnection. DefaultHttpClient cannot reach an
 * HTTPS address in this build: android-all's own org.apache.http.conn.ssl.SSLSocketFactory (the
 * old interface) shadows HttpClient 4.5's, and its host name check knows no IP addresses.
 */
public class UrlConnectionHttpClient extends CloseableHttpClient {

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getRequestLine().getUri()).openConnection();
        connection.setRequestMethod(request.getRequestLine().getMethod());
        HttpEntity body = request instanceof HttpEntityEnclosingRequest
                ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
        if (body != null) {
            connection.setDoOutput(true);
            if (body.getContentType() != null) {
                connection.setRequestProperty("Content-Type", body.getContentType().getValue());
            }
            OutputStream out = connection.getOutputStream();
            body.writeTo(out);
            out.close();
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        Response response = new Response(new BasicStatusLine(HttpVersion.HTTP_1_1, code, connection.getResponseMessage()));
        ByteArrayEntity entity = new ByteArrayEntity(bytes.toByteArray());
        entity.setContentType(connection.getContentType());
        response.setEntity(entity);
        return response;
    }

    @Override
    public void close() {
    }

    @Override
    @SuppressWarnings("deprecation")
    public HttpParams getParams() {
        throw new UnsupportedOperationException();
    }

    @Override
    @SuppressWarnings("deprecation")
    public ClientConnectionManager getConnectionManager() {
        throw new UnsupportedOperationException();
    }

    private static class Response extends BasicHttpResponse implements CloseableHttpResponse {
        Response(StatusLine status) {
            super(status);
        }

        @Override
        public void close() {
        }
    }
}
