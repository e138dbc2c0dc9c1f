// Stands in for the card-payment gateway: IPayIHActivity's checkout page (/gateway/checkout) and IPayIHAcitivityR's enquiry; answers unpaid unless a test sets GatewayStub.paid.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Checkout: POST platform=android&key=<URL-safe Base64 of "Field=value&...&Signature=<SHA-256 hex of the rest>">
 * (com.dorbetor.StringEncryptor). Answers a page whose script hands the result to the app's
 * cpjs.ActivateNextScreen("RefNo:..;Amount:..;TransId:..;AuthCode:..;Status:1|0;ErrDesc:..;..."),
 * paid (Status:1) only while {@link #paid} is true. The transaction id is computed from the request.
 * Enquiry: POST MerchantCode, RefNo, Amount; answers from the checkouts recorded: "00" (paid),
 * "Payment Fail", "Incorrect amount" or "Record not found".
 */
public class GatewayStub implements HttpHandler {

    /** Only a test sets this: checkouts made while it is true are paid. */
    public static boolean paid;

    /** RefNo -> the checkout's MerchantCode, Amount, TransId, Status. */
    private static final Map<String, Map<String, String>> records = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
        int code = 200;
        String type = "text/plain; charset=utf-8";
        String answer;
        if (path.endsWith("/checkout")) {
            type = "text/html; charset=utf-8";
            answer = checkout(form.get("key"));
        } else if (path.contains("enquiry")) {
            answer = enquiry(form);
        } else {
            code = 404;
            answer = "Not found";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private String checkout(String key) {
        Map<String, String> request = readKey(key);
        if (request == null) {
            return page("Status:0;ErrDesc:Invalid request");
        }
        String refNo = request.getOrDefault("RefNo", "");
        String amount = request.getOrDefault("Amount", "");
        String transId = "T" + sha256(request.get("MerchantCode") + "|" + refNo + "|" + amount).substring(0, 12).toUpperCase();
        boolean ok = paid;
        Map<String, String> record = new HashMap<>();
        record.put("MerchantCode", request.getOrDefault("MerchantCode", ""));
        record.put("Amount", amount);
        record.put("TransId", transId);
        record.put("Status", ok ? "1" : "0");
        records.put(refNo, record);
        return page("RefNo:" + clean(refNo) + ";Amount:" + clean(amount) + ";Remark:" + clean(request.get("Remark"))
                + ";TransId:" + transId + ";AuthCode:" + (ok ? sha256("auth|" + transId).substring(0, 6).toUpperCase() : "")
                + ";Status:" + (ok ? "1" : "0") + ";ErrDesc:" + (ok ? "" : "Unpaid")
                + ";CCName:" + clean(request.get("UserName")) + ";CCNo:;S_bankname:;S_country:" + clean(request.get("Country")));
    }

    private String enquiry(Map<String, String> form) {
        Map<String, String> record = records.get(form.getOrDefault("RefNo", ""));
        if (record == null || !record.get("MerchantCode").equals(form.get("MerchantCode"))) {
            return "Record not found";
        }
        if (!record.get("Amount").equals(form.get("Amount"))) {
            return "Incorrect amount";
        }
        return record.get("Status").equals("1") ? "00" : "Payment Fail";
    }

    /** The signed request inside "key", or null when it is missing or its signature does not match. */
    private static Map<String, String> readKey(String key) {
        if (key == null) {
            return null;
        }
        String text;
        try {
            text = new String(Base64.getUrlDecoder().decode(key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int at = text.lastIndexOf("&Signature=");
        if (at < 0 || !sha256(text.substring(0, at)).equals(text.substring(at + "&Signature=".length()))) {
            return null;
        }
        return parse(text.substring(0, at), false);
    }

    private static Map<String, String> parse(String body, boolean urlEncoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                fields.put(pair.substring(0, eq), urlEncoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
            }
        }
        return fields;
    }

    private static String page(String result) {
        return "<html><body><script>cpjs.ActivateNextScreen(\"" + result + "\");</script></body></html>";
    }

    /** Values go into the "Name:value;" answer inside a script string: drop the characters that would break either. */
    private static String clean(String value) {
        return value == null ? "" : value.replaceAll("[;:\"\\\\<>]", " ");
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
