/*
 * Percent-encodes a URL string byte by byte in a given charset. encodeUrl splits at the first '?',
 * encodes the path with '/' and ':' left as they are, and encodes the query. Both parts go through
 * encodeChar, which keeps letters, digits and a few symbols as they are and writes every other
 * byte as %XX in uppercase hex.
 */
package com.melnovex.util;

import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public class UrlEncoder {

    /**
     * Besides letters and digits, '&' and '=' are kept so query pairs stay separated; '/' and ':'
     * are handled only in encodePath.
     */
    static BitSet SAFE_CHARS = new BitSet(256);

    static {
        for (int i = 'a'; i <= 'z'; i++)
            SAFE_CHARS.set(i);
        for (int i = 'A'; i <= 'Z'; i++)
            SAFE_CHARS.set(i);
        for (int i = '0'; i <= '9'; i++)
            SAFE_CHARS.set(i);
        SAFE_CHARS.set('-');
        SAFE_CHARS.set('_');
        SAFE_CHARS.set('.');
        SAFE_CHARS.set('*');
        SAFE_CHARS.set('&');
        SAFE_CHARS.set('=');
    }

    public static String encodeChar(char c) {
        if (SAFE_CHARS.get(c)) {
            return String.valueOf(c);
        }
        StringBuffer sb = new StringBuffer();
        sb.append('%');
        // Only the low eight bits are written. Example: '?' is 0x3F; forDigit gives '3' and 'f',
        // and 'f' is shifted to 'F', so "%3F". A byte 0xC3 cast to char becomes 0xFFC3; the masks
        // keep C and 3, giving "%C3".
        char d = Character.forDigit((c >> 4) & 0xF, 16);
        if (Character.isLetter(d))
            d -= ('a' - 'A');
        sb.append(d);
        d = Character.forDigit(c & 0xF, 16);
        if (Character.isLetter(d))
            d -= ('a' - 'A');
        sb.append(d);
        return sb.toString();
    }

    public static String encodeUrl(String url, String enc)
            throws UnsupportedEncodingException {
        int index = url.indexOf('?');
        StringBuffer sb = new StringBuffer();
        if (index == -1) {
            sb.append(encodePath(url, enc));
        } else {
            sb.append(encodePath(url.substring(0, index), enc));
            sb.append("?");
            // The index moves past the first '?'; any later '?' in the query is encoded as %3F.
            sb.append(encodeQuery(url.substring(++index), enc));
        }
        return sb.toString();
    }

    private static String encodePath(String path, String enc)
            throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        // '/' and ':' stay as they are in the path only
        byte bytes[] = path.getBytes(enc);
        for (int i = 0; i < bytes.length; i++) {
            // Bytes of 0x80 and above become chars of 0xFF80 and up, which are never in
            // SAFE_CHARS, so they are always percent-encoded.
            char c = (char) bytes[i];
            sb.append(c == '/' || c == ':' ? String.valueOf(c) : encodeChar(c));
        }
        return sb.toString();
    }

    private static String encodeQuery(String query, String enc)
            throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        byte bytes[] = query.getBytes(enc);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(encodeChar((char) bytes[i]));
        }
        return sb.toString();
    }
}
