// Stands in for the top-up SOAP service (SoapClient.postSoap): AgentLogin and AgentWalletTransfer (/agent), SubscriberTopup (/topup) and TransactionInfo (/reports).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Works on the back end's members (terminal id and key, wallet) and the seed's top-up products,
 * company wallets and transactions. The operation is the request element's name
 * (Soap<Operation>Request); the reply carries resultDescription ("Success" or why not) in its
 * header, unprefixed elements, on one line (CommonUtils parses it without namespaces).
 */
public class SoapStub implements HttpHandler {

    private final BackendStub backend;
    /** Session token -> member id, given by AgentLogin. */
    private final Map<String, String> sessions = new HashMap<>();

    SoapStub(BackendStub backend) {
        this.backend = backend;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = StubServer.read(exchange).body;
        Matcher request = Pattern.compile("Soap(\\w+)Request").matcher(body);
        String operation = request.find() ? request.group(1) : "";
        String reply;
        try {
            synchronized (backend) {
                reply = answer(operation, body);
            }
        } catch (Exception e) {
            reply = envelope(operation, "Server error: " + e, "", "");
        }
        StubServer.send(exchange, 200, "application/soap+xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String operation, String body) throws Exception {
        if (operation.equals("AgentLogin")) {
            for (int i = 0; i < backend.members.length(); i++) {
                JSONObject m = backend.members.getJSONObject(i);
                if (!m.getString("terminal_id").isEmpty() && m.getString("terminal_id").equals(tag(body, "terminalId"))
                        && m.getString("terminal_key").equals(tag(body, "authKey"))) {
                    String token = UUID.randomUUID().toString();
                    sessions.put(token, m.getString("id"));
                    return envelope(operation, "Success", "<sessionToken>" + token + "</sessionToken>",
                            "<wallets><wallet><id>W" + m.getString("id") + "</id><type>Main</type><typeId>1</typeId><balance>"
                                    + BackendStub.money(m.getDouble("wallet")) + "</balance><currencyCode>MYR</currencyCode></wallet></wallets>");
                }
            }
            return envelope(operation, "Invalid terminal id or auth key", "", "");
        }
        String memberId = sessions.get(tag(body, "sessionToken"));
        if (memberId == null) {
            return envelope(operation, "Invalid session token", "", "");
        }
        JSONObject m = backend.member(memberId);
        switch (operation) {
            case "SubscriberTopup": return topup(m, body);
            case "TransactionInfo": return transactions(m, body);
            case "AgentWalletTransfer": return transfer(m, body);
            default: return envelope(operation, "Unknown request", "", "");
        }
    }

    private String topup(JSONObject m, String request) throws Exception {
        // TopupFragment sends <keyValues><item><value>.. before the amount's own <value>
        String body = request.replaceAll("(?s)<keyValues>.*?</keyValues>", "");
        JSONArray product = backend.data.getJSONObject("topup_products").optJSONArray(tag(body, "productCode"));
        String msisdn = tag(body, "msisdn");
        double value = amount(tag(body, "value"));
        String why = product == null ? "Invalid product code"
                : value <= 0 ? "Invalid amount"
                : product.getString(1).equals("Rech") ? (msisdn.matches("\\d{10,11}") ? null : "Invalid mobile number")
                : msisdn.matches("[A-Za-z0-9-]{4,20}") ? null : "Invalid account number";
        if (why == null && m.getDouble("wallet") < value) {
            why = "Insufficient wallet balance";
        }
        if (why != null) {
            return envelope("SubscriberTopup", why, "", "");
        }
        m.put("wallet", m.getDouble("wallet") - value);
        String reference = record(m.getString("id"), msisdn, tag(body, "productCode"), value);
        return envelope("SubscriberTopup", "Success", "", "<transactionId>" + reference + "</transactionId><closingWalletBalance>"
                + BackendStub.money(m.getDouble("wallet")) + "</closingWalletBalance>");
    }

    /** The member's transactions (and, with includeSubAgents, those of the dealer's agents), newest first, a line each (indented). */
    private String transactions(JSONObject m, String body) throws Exception {
        int max = tag(body, "maxRecords").matches("\\d{1,4}") ? Integer.parseInt(tag(body, "maxRecords")) : 15;
        List<String> types = Arrays.asList(tag(body, "transTypesFilter").split(":"));
        boolean subAgents = tag(body, "includeSubAgents").equals("true") && m.getString("type").equals("dealer");
        JSONArray all = backend.data.getJSONArray("transactions");
        StringBuilder list = new StringBuilder();
        for (int i = all.length() - 1; i >= 0 && max > 0; i--) {
            JSONObject t = all.getJSONObject(i);
            JSONObject owner = backend.member(t.getString("member"));
            JSONArray product = backend.data.getJSONObject("topup_products").optJSONArray(t.getString("product"));
            String type = product == null ? "Tran" : product.getString(1);
            boolean mine = owner.getString("id").equals(m.getString("id")) || subAgents && owner.getString("dealer").equals(m.getString("id"));
            if (mine && (types.contains(type) || types.contains(""))) {
                max--;
                list.append("\n    <transaction><reference>").append(t.getString("reference")).append("</reference><msisdn>")
                        .append(t.getString("msisdn")).append("</msisdn><inResultDescription>Success</inResultDescription><transTypeCode>")
                        .append(type).append("</transTypeCode><productDescription>")
                        .append(product == null ? "Wallet Transfer" : escape(product.getString(0))).append("</productDescription><systemTimestamp>")
                        .append(t.getString("time")).append("</systemTimestamp><value>").append(BackendStub.money(t.getDouble("value")))
                        .append("</value><isRefunded>false</isRefunded></transaction>");
            }
        }
        return envelope("TransactionInfo", "Success", "", "<transactions>" + list + "</transactions>");
    }

    /** Moves value from the company wallet named by agentCode to the signed-in member's own wallet. */
    private String transfer(JSONObject m, String body) throws Exception {
        JSONObject wallets = backend.data.getJSONObject("agent_wallets");
        String source = tag(body, "agentCode");
        double value = amount(tag(body, "value"));
        String why = !wallets.has(source) ? "Unknown agent code"
                : !m.getString("mobile").equals(tag(body, "destinationAgentCode")) ? "Unknown destination agent"
                : value <= 0 ? "Invalid amount"
                : wallets.getDouble(source) < value ? "Insufficient wallet balance" : null;
        if (why != null) {
            return envelope("AgentWalletTransfer", why, "", "");
        }
        wallets.put(source, wallets.getDouble(source) - value);
        m.put("wallet", m.getDouble("wallet") + value);
        String reference = record(m.getString("id"), m.getString("mobile"), "", value);
        return envelope("AgentWalletTransfer", "Success", "", "<transactionId>" + reference + "</transactionId><closingWalletBalance>"
                + BackendStub.money(m.getDouble("wallet")) + "</closingWalletBalance>");
    }

    private String record(String memberId, String msisdn, String product, double value) throws Exception {
        JSONArray all = backend.data.getJSONArray("transactions");
        String reference = "TX" + (900001 + all.length());
        all.put(new JSONObject().put("member", memberId).put("reference", reference).put("msisdn", msisdn)
                .put("product", product).put("value", value).put("time", StubServer.now("yyyy-MM-dd'T'HH:mm:ss")));
        return reference;
    }

    private static double amount(String text) {
        return text.matches("\\d{1,7}(\\.\\d{1,2})?") ? Double.parseDouble(text) : -1;
    }

    /** The text of the first element with this (unprefixed) name, or "". */
    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String envelope(String operation, String result, String header, String content) {
        String element = "ns3:Soap" + (operation.isEmpty() ? "Unknown" : operation) + "Response";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\"><env:Body><"
                + element + " xmlns:ns3=\"http://soap.api.novatti.com/types\"><header><resultDescription>" + escape(result) + "</resultDescription>" + header + "</header>" + content
                + "</" + element + "></env:Body></env:Envelope>";
    }
}
