/*
 * RPC transport over HttpURLConnection. Each call sends the serialized body as JSON in UTF-8. When
 * SessionManager holds a session key, the user id and key go in the two headers. A 2xx status
 * returns a UTF-8 reader over the response body. Any other status is read as text and handed to
 * the error listener, which may throw a CloudException. Every I/O failure becomes an
 * RpcTransportException.
 */
package com.z28j.rpc.proxy;

import com.z28j.rpc.CloudException;
import com.z28j.rpc.RpcTransportException;
import com.z28j.rpc.listener.RpcErrorListener;
import com.z28j.rpc.session.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs each call to http://host:port/domain/pathPrefix/cmd with the session in two headers.
 */
public class RpcHttpProxy implements RpcProxy {

    public static final String HEADER_USER_ID = "X-Rpc-User";

    public static final String HEADER_SESSION_KEY = "X-Rpc-Session";

    private String host;

    private int port;

    private RpcErrorListener errorListener;

    public RpcHttpProxy(String host, int port, RpcErrorListener errorListener) {
        this.host = host;
        this.port = port;
        this.errorListener = errorListener;
    }

    @Override
    public Reader request(String domain, String pathPrefix, String cmd, byte[] body)
            throws RpcTransportException, CloudException {
        try {
            URL url = new URL("http", host, port, "/" + domain + "/" + pathPrefix + "/" + cmd);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 15 s to connect and 30 s between reads. A timeout surfaces as an IOException and so
            // as an RpcTransportException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            SessionManager session = SessionManager.getInstance();
            // Both headers are sent only while a session key is set, so setSession(null, null)
            // makes requests go out anonymous.
            if (session.getSessionKey() != null) {
                conn.setRequestProperty(HEADER_USER_ID, session.getUserId());
                conn.setRequestProperty(HEADER_SESSION_KEY, session.getSessionKey());
            }
            // Opening the output stream sends the request headers, so every request property has
            // to be set before this line.
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            // Blocks until the status line arrives.
            int status = conn.getResponseCode();
            // Integer division sorts by status class: 204/100 is 2 and passes, while 404 gives 4
            // and 302 gives 3 and both take the error path.
            if (status / 100 != 2) {
                // getErrorStream is null when the server sent no error body; the status line text,
                // such as "Not Found", is used then.
                String message = readText(conn.getErrorStream());
                if (message == null) {
                    message = conn.getResponseMessage();
                }
                // The connection is released before the listener runs, so it is freed even when
                // the listener throws.
                conn.disconnect();
                if (errorListener != null) {
                    // A CloudException from the listener goes straight to the caller; only
                    // IOException is caught below.
                    errorListener.onError(status, message);
                }
                // Null tells the caller there is no response, as RpcProxy allows; this happens
                // when the listener returns or there is no listener.
                return null;
            }
            // The connection stays open for the caller to read; the caller owns the reader and
            // closes it.
            return new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The cause and message are dropped; a failure inside readText lands here too.
            throw new RpcTransportException();
        }
    }

    /**
     * Reads the whole stream in 4096-byte chunks, closes it and decodes the bytes as UTF-8; a null
     * stream gives null.
     */
    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
