package com.dorbetor;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The gateway request's encoding: encrypt signs the request (its SHA-256 digest appended as
 * "&Signature=<hex>"), encode turns it into URL-safe Base64 for the "key" form field.
 */
public class StringEncryptor {

    /**
     * The request text stays readable; only a hex SHA-256 digest of its UTF-8 bytes is added. 32
     * bytes give 64 lowercase hex characters.
     */
    public String encrypt(String request) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(request.getBytes("UTF-8"));
        StringBuilder signature = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps two digits per byte, so 0x0a prints "0a" and the byte -1 prints "ff".
            signature.append(String.format("%02x", b));
        }
        return request + "&Signature=" + signature;
    }

    public static String encode(String text) throws UnsupportedEncodingException {
        // Uses - and _ in place of + and /, with no line breaks and no trailing "=". For example,
        // "ab" gives "YWI" rather than "YWI=".
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
