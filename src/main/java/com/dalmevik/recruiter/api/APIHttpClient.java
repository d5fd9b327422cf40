package com.dalmevik.recruiter.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Opens the connection for one API call. https URLs get a TLS context with the platform's default
 * key and trust managers, so certificates are checked as usual.
 */
public class APIHttpClient {

    public static HttpURLConnection getHttpClient(String url)
            throws IOException, NoSuchAlgorithmException, KeyManagementException {

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        if (connection instanceof HttpsURLConnection) {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }

        return connection;
    }
}
