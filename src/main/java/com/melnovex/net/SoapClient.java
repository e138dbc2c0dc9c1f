/*
 * Sends one SOAP request over HTTPS and packs the outcome into a TopupResult. postSoap builds the
 * full URL from an endpoint through ServerUrl, POSTs the XML body with a SOAPAction header and
 * reads the whole reply on the calling thread. It marks the result a success only for HTTP 200.
 * Any other status, and any exception, gives a failed result with the same fixed message.
 * PlatformTrustManager wraps the system trust store's X509 trust manager and turns its
 * CertificateException into an unchecked IllegalArgumentException.
 */
package com.melnovex.net;

import com.melnovex.model.TopupResult;
import com.melnovex.util.ServerUrl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SoapClient {

    /**
     * Every method forwards to the manager picked once per instance when the object is built.
     */
    public static class PlatformTrustManager implements X509TrustManager {
        private final X509TrustManager platform = platformTrustManager();

        /**
         * Initialising the factory with a null KeyStore loads the system's default trust anchors,
         * and the first X509TrustManager found is used; if none exists, construction fails with
         * IllegalStateException.
         */
        private static X509TrustManager platformTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }

        /**
         * A rejected chain surfaces as IllegalArgumentException rather than CertificateException,
         * so callers must catch the unchecked type.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            try {
                platform.checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            try {
                platform.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }


    /**
     * Blocks until the reply is read or fails, so it must run off the UI thread. Callers tell
     * outcomes apart only by success and the message text.
     */
    public static TopupResult postSoap(String endpoint, String soapAction, String body) {
        TopupResult result = new TopupResult();
        try {
            String response = "";
            // A URL that is not https makes the cast below throw ClassCastException, which the
            // catch turns into the connection-error result.
            URL url = new URL(ServerUrl.of(endpoint));
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", soapAction);
            conn.setDoOutput(true);

            // 7000*100 is 700000 ms, so connecting and each read may wait up to 700 seconds.
            conn.setReadTimeout(7000*100);
            conn.setConnectTimeout(7000*100);
            OutputStream os = conn.getOutputStream();
            // getBytes() with no argument encodes with the platform default charset, not
            // necessarily the UTF-8 named in the header.
            os.write(body.getBytes());
            os.close();
            // Only status 200 counts; a 201 or 500 both take the else branch with the same message
            // as a network failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                BufferedReader bufIn = new BufferedReader(new InputStreamReader(in));
                String strLine = null;
                // readLine strips line breaks, so a multi-line reply is joined into one string
                // with no separators.
                while ((strLine = bufIn.readLine()) != null) {
                    response += strLine;
                }
                if (in != null) {
                    in.close();
                }

                result.setSuccess(true);
                result.setMessage(response);
            } else {
                result.setSuccess(false);
                result.setMessage("Error in Connection");
            }
            conn.disconnect();
            return result;
        } catch (Exception e) {
            result.setSuccess(false);
            result.setMessage("Error in Connection");
        }
        return result;
    }
}
