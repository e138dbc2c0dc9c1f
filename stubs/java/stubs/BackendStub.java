// Stands in for the dealer back end (JSON over HTTP): /TEDMS/api/ and /TEDMS/toneplus/ (same calls for the two brands), /TEDMS/temobile/, /TEDMS/send_transaction_history_email.php, /service/api/chat.php, /dms/plus/, and the files it hands out (/TEDMS/images/, /TEDMS/uploads/).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The state lives in the seed's JSON objects (members, SIM stock, products, orders, trainings,
 * news, chat, wallets), changed in place by the calls. Failures of the member calls answer
 * {"status":"failed","message":m,"data":[{"err_desc":m}]}.
 */
public class BackendStub implements HttpHandler {

    final JSONObject data;
    final JSONArray members;
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JSONObject> walletEntries = new ArrayList<>();
    final JSONArray logs = new JSONArray();
    final List<JSONObject> mails = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    BackendStub(JSONObject data) throws Exception {
        this.data = data;
        this.members = data.getJSONArray("members");
        data.put("logs", logs);
        JSONArray chat = data.getJSONArray("chat");
        for (int i = 0; i < chat.length(); i++) {
            chat.getJSONObject(i).put("id", String.valueOf(i + 1));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StubServer.Request request = StubServer.read(exchange);
        Object answer;
        try {
            synchronized (this) {
                answer = answer(request);
            }
        } catch (Exception e) {
            StubServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answer == null) {
            StubServer.send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (answer instanceof byte[]) {
            StubServer.send(exchange, 200, "image/png", (byte[]) answer);
        } else {
            StubServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(StubServer.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.path.startsWith("/TEDMS/images/")) {
            return name.endsWith(".png") ? picture(name) : null;
        }
        if (r.path.startsWith("/TEDMS/uploads/")) {
            return uploads.get(name);
        }
        switch (name) {
            case "login.php": return login(r, r.path.startsWith("/dms/plus/") ? "TP" : "TE");
            case "get_token.php": return token(r);
            case "validate_member.php": return validateMember(r);
            case "register_member_details.php": return registerMemberDetails(r);
            case "get_session.php": return session();
            case "check_member.php": return checkMember(r);
            case "get_member.php": return getMember(r);
            case "member_update.php": return updateMember(r);
            case "register_member.php": return registerMember(r);
            case "register_dms_member.php": return registerDmsMember(r);
            case "activation_report.php": return activationReport(r);
            case "upload_file.php": return upload(r);
            case "app_log.php": return log(r);
            case "chat.php": return chat(r);
            case "add_msg.php": return addMessage(r);
            case "newslist.php": return news();
            case "gettrainingid.php": return trainings(r);
            case "gettraining.php": return training(r);
            case "addtrainingresult.php": return trainingResult(r);
            case "get_dealer_order_notification.php": return notification(r, false);
            case "change_dealer_notification_status.php": return notification(r, true);
            case "get_products_dealer.php": return products();
            case "get_product_price.php": return productPrice(new JSONObject(r.body));
            case "place_order_dealer.php": return placeOrder(new JSONObject(r.body));
            case "get_orders_dealer.php": return orders(r);
            case "get_order_detail.php": return orderDetail(r);
            case "wallet.php": return saveWallet(r, false);
            case "wallet_ipay88.php": return saveWallet(r, true);
            case "get.php": return walletList(r);
            case "change_password.php": return changePassword(r);
            case "send_transaction_history_email.php": return email(r);
            default: return null;
        }
    }

    // ---- sign-in, access token, sign-up ----

    private JSONObject login(StubServer.Request r, String sys) throws Exception {
        JSONObject m = member(r.get("username"));
        if (m == null || !m.getString("sys").equals(sys) || m.getString("password").isEmpty()
                || !m.getString("password").equals(r.get("password"))) {
            return failed("Invalid Member ID or Password");
        }
        boolean dealer = m.getString("type").equals("dealer");
        JSONObject account = copy(m, "name", null, "email", "email", "mobile", "mobile", "account_type", "type",
                "dealer_id", "dealer", "username", "id", "member_ranking", "rank", "terminal_id", "terminal_id",
                "terminal_key", "terminal_key");
        account.put("agent_id", dealer ? "" : m.getString("id"));
        return ok("Login successful").put("data", account);
    }

    private JSONObject token(StubServer.Request r) throws Exception {
        String sys = r.get("mem_sys");
        if (!sys.equals("TE") && !sys.equals("TP")) {
            return failed("Unknown system");
        }
        String token = "AT" + hex(16);
        accessTokens.put(token, sys);
        return ok("Token issued").put("access_token", token);
    }

    /** The member named by mem_id in the token's system, or null (then *why says what failed). */
    private JSONObject tokenMember(StubServer.Request r, String[] why) throws Exception {
        String sys = accessTokens.get(r.get("access_token"));
        JSONObject m = member(r.get("mem_id"));
        why[0] = sys == null ? "Invalid access token" : m == null || !m.getString("sys").equals(sys) ? "Member ID not found" : null;
        return why[0] == null ? m : null;
    }

    private JSONObject validateMember(StubServer.Request r) throws Exception {
        String[] why = new String[1];
        JSONObject m = tokenMember(r, why);
        if (m == null) {
            return failed(why[0]);
        }
        if (!m.getString("ic").equals(r.get("mem_ic"))) {
            return failed("Member ID and IC do not match");
        }
        if (!m.getString("password").isEmpty()) {
            return failed("Member is already registered. Please log in");
        }
        return ok("Member found").put("data", copy(m, SIGN_UP));
    }

    private JSONObject registerMemberDetails(StubServer.Request r) throws Exception {
        JSONObject found = validateMember(r);
        if (!found.getString("status").equals("success")) {
            return found;
        }
        JSONObject m = member(r.get("mem_id"));
        if (!m.getString("otp").equals(r.get("otp"))) {
            return failed("Invalid OTP");
        }
        fill(m, r, SIGN_UP);
        m.put("password", r.get("otp"));
        return ok("Registration successful").put("member_id", m.getString("id"));
    }

    /** Reply key, member key: the sign-up record of validate_member and register_member_details. */
    private static final String[] SIGN_UP = {"mem_name", null, "mem_mobile", "mobile", "otp", "otp", "mem_rank", "rank",
            "mem_sim", "sim", "mem_sim_no", "sim_serial", "mem_nation", "nation", "mem_add1", "add1", "mem_add2", "add2",
            "mem_add3", "add3", "mem_postcode", "postcode", "mem_addcity", "city", "mem_addstate", "state",
            "mem_email", "email", "mem_gender", "gender", "mem_dob", "dob", "mem_race", "race"};

    // ---- member registration (RegistrationFragment) and profile ----

    private JSONObject session() throws Exception {
        String id = "S" + hex(8);
        sessions.add(id);
        return new JSONObject().put("status", "success").put("session_id", id);
    }

    private JSONObject checkMember(StubServer.Request r) throws Exception {
        String sys = accessTokens.get(r.get("access_token"));
        if (sys == null || !sessions.contains(r.get("session_id"))) {
            return failed("Invalid access token or session");
        }
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getString("sys").equals(sys) && m.getString("ic").equalsIgnoreCase(r.get("mem_ic"))) {
                return ok("Member found").put("data", new JSONArray().put(copy(m, "firstname", "first", "lastName", "last",
                        "mem_add1", "add1", "mem_add2", "add2", "mem_add3", "add3", "mem_postcode", "postcode",
                        "mem_addcity", "city", "mem_email", "email", "mem_gender", "gender", "mem_dob", "dob",
                        "mem_addstate", "state", "mem_nation", "nation", "mem_race", "race")));
            }
        }
        return failed("New Member");
    }

    private JSONObject getMember(StubServer.Request r) throws Exception {
        String[] why = new String[1];
        JSONObject m = tokenMember(r, why);
        if (m == null) {
            return failed(why[0]);
        }
        JSONObject record = copy(m, "rankCode", "nation", "ReferralID", "referral", "firstName", "first", "lastname", "last",
                "gender", "gender", "IDtype", "id_type", "idvalue", "ic", "race", "race", "DOB", "dob", "address1", "add1",
                "address2", "add2", "address3", "add3", "addPostCode", "postcode", "addCity", "city", "addState", "state",
                "email", "email", "SIMSerial", "sim_serial", "SIMPUKNo", "sim_puk");
        record.put("totalIncentive", m.getDouble("incentive"));
        return ok("Member found").put("data", new JSONArray().put(record));
    }

    private JSONObject updateMember(StubServer.Request r) throws Exception {
        String[] why = new String[1];
        JSONObject m = tokenMember(r, why);
        if (m == null) {
            return failed(why[0]);
        }
        if (!r.get("email").isEmpty() && !r.get("email").contains("@")) {
            return failed("Invalid e-mail address");
        }
        fill(m, r, "add_1", "add1", "add_2", "add2", "add_3", "add3", "add_code", "postcode", "add_city", "city",
                "add_state", "state", "email", "email", "gender", "gender", "dob", "dob", "race", "race");
        return ok("Updated");
    }

    private JSONObject registerMember(StubServer.Request r) throws Exception {
        JSONObject agent = account(r);
        JSONObject sim = null;
        JSONArray sims = data.getJSONArray("sims");
        for (int i = 0; i < sims.length(); i++) {
            if (sims.getJSONObject(i).getString("serial").equals(r.get("sim_serial"))) {
                sim = sims.getJSONObject(i);
            }
        }
        String why = !r.get("mem_sys").equals(accessTokens.get(r.get("access_token"))) ? "Invalid access token"
                : !sessions.contains(r.get("session_id")) ? "Invalid session"
                : agent == null ? "Unknown dealer or agent"
                : sim == null ? "SIM serial not found"
                : sim.has("member") ? "SIM already registered"
                : !sim.getString("puk").equals(r.get("sim_puk")) ? "Wrong SIM PUK"
                : r.get("mem_ic").isEmpty() || r.get("first_name").isEmpty() ? "IC and name are required"
                : !r.get("ic_image").startsWith("data:") ? "IC image missing"
                : !uploads.containsKey(r.get("signature")) ? "Signature not uploaded" : null;
        if (why != null) {
            return failed(why);
        }
        int next = 0;
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            next = m.getString("sys").equals(r.get("mem_sys")) ? Math.max(next, Integer.parseInt(m.getString("id")) + 1) : next;
        }
        String id = String.valueOf(next);
        JSONObject m = new JSONObject().put("id", id).put("sys", r.get("mem_sys")).put("type", "member")
                .put("dealer", agent.getString("dealer")).put("password", "").put("otp", String.valueOf(1000 + random.nextInt(9000)))
                .put("rank", "BRONZE").put("mobile", sim.getString("msisdn")).put("sim", sim.getString("msisdn"))
                .put("terminal_id", "").put("terminal_key", "").put("wallet", 0.0).put("incentive", 0.0)
                .put("registered_by", agent.getString("id")).put("created_at", StubServer.now("yyyy-MM-dd HH:mm:ss"));
        fill(m, r, NEW_MEMBER);
        members.put(m);
        sim.put("member", id);
        uploads.put(id + "-ic.jpg", java.util.Base64.getDecoder().decode(r.get("ic_image").substring(r.get("ic_image").indexOf(',') + 1)));
        return ok("Member registered").put("member_id", id).put("msisdn", sim.getString("msisdn"));
    }

    /** Request field, member key: the new member's record (RemoteApi.registerMember/registerDmsMember). */
    private static final String[] NEW_MEMBER = {"mem_ic", "ic", "ic_type", "id_type", "referral_id", "referral",
            "sim_serial", "sim_serial", "sim_puk", "sim_puk", "first_name", "first", "last_name", "last", "email", "email",
            "dob", "dob", "gender", "gender", "add_1", "add1", "add_2", "add2", "add_3", "add3", "add_code", "postcode",
            "add_city", "city", "add_state", "state", "nation", "nation", "race", "race"};

    private JSONObject registerDmsMember(StubServer.Request r) throws Exception {
        JSONObject agent = account(r);
        JSONObject m = member(r.get("mem_id"));
        if (agent == null || m == null || !agent.getString("id").equals(m.optString("registered_by"))
                || !m.getString("sim_serial").equals(r.get("sim_serial"))) {
            return failed("Member not registered by this account");
        }
        m.put("dms_at", StubServer.now("yyyy-MM-dd HH:mm:ss"));
        return ok("Member recorded").put("member_id", m.getString("id")).put("msisdn", m.getString("sim"));
    }

    private JSONObject activationReport(StubServer.Request r) throws Exception {
        JSONObject agent = account(r);
        if (agent == null) {
            return new JSONObject().put("status", 0).put("message", "Unknown dealer or agent");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (agent.getString("id").equals(m.optString("registered_by"))) {
                list.put(copy(m, "member_id", "id", "member_name", null, "msisdn", "sim", "sim_serial", "sim_serial",
                        "created_at", "created_at"));
            }
        }
        return new JSONObject().put("status", 1).put("data", list);
    }

    private JSONObject upload(StubServer.Request r) throws Exception {
        if (!r.files.containsKey("file")) {
            return failed("No file");
        }
        String name = r.fileNames.get("file");
        uploads.put(name, r.files.get("file"));
        return ok("Stored").put("file_name", name);
    }

    private JSONObject log(StubServer.Request r) throws Exception {
        JSONObject record = copy(new JSONObject(r.fields), "action", "action", "url", "url", "request", "request",
                "response", "response");
        record.put("time", StubServer.now("yyyy-MM-dd HH:mm:ss"));
        logs.put(record);
        return ok("Logged").put("id", logs.length());
    }

    // ---- chat, news, training ----

    private JSONArray chat(StubServer.Request r) throws Exception {
        JSONObject account = account(r);
        JSONArray chat = data.getJSONArray("chat");
        JSONArray newer = new JSONArray();
        for (int i = 0; account != null && i < chat.length(); i++) {
            JSONObject c = chat.getJSONObject(i);
            if (c.getString("account").equals(account.getString("id")) && c.getString("time").compareTo(r.get("time")) > 0) {
                newer.put(copy(c, "id", "id", "name", "name", "content", "content", "time", "time"));
            }
        }
        return newer;
    }

    private JSONObject addMessage(StubServer.Request r) throws Exception {
        JSONObject account = account(r);
        if (account == null || r.get("msg").trim().isEmpty()) {
            return new JSONObject().put("code", "1").put("message", "Message not sent");
        }
        JSONArray chat = data.getJSONArray("chat");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = System.currentTimeMillis() / 1000 * 1000;
        for (int i = 0; i < chat.length(); i++) {
            // each message of a conversation is newer than the one before, so a poll never skips one
            JSONObject c = chat.getJSONObject(i);
            if (c.getString("account").equals(account.getString("id"))) {
                time = Math.max(time, format.parse(c.getString("time")).getTime() + 1000);
            }
        }
        chat.put(new JSONObject().put("id", String.valueOf(chat.length() + 1)).put("account", account.getString("id"))
                .put("name", account.getString("id")).put("content", r.get("msg")).put("time", format.format(new Date(time))));
        return new JSONObject().put("code", "0").put("message", "Sent");
    }

    private JSONObject news() throws Exception {
        JSONArray news = data.getJSONArray("news");
        JSONArray list = new JSONArray();
        for (int i = 0; i < news.length(); i++) {
            JSONObject n = news.getJSONObject(i);
            list.put(copy(n, "id", "id", "title", "title", "information", "information").put("image", file(n.getString("image"))));
        }
        return new JSONObject().put("success", list.length() > 0 ? "1" : "0")
                .put("message", list.length() > 0 ? "" : "No news or events").put("data", list);
    }

    private JSONObject trainings(StubServer.Request r) throws Exception {
        if (member(r.get("username")) == null) {
            return new JSONObject().put("status", "1").put("message", "Unknown user").put("result", new JSONArray());
        }
        JSONArray trainings = data.getJSONArray("trainings");
        JSONArray list = new JSONArray();
        for (int i = 0; i < trainings.length(); i++) {
            JSONObject t = trainings.getJSONObject(i);
            list.put(copy(t, "id", "id", "auto_id", "auto_id", "name", "name", "detail", "detail", "description", "description")
                    .put("question_required", t.getJSONArray("questions").length() > 0 ? "1" : "0"));
        }
        return new JSONObject().put("status", "0").put("result", list);
    }

    private JSONObject training(StubServer.Request r) throws Exception {
        JSONObject t = find(data.getJSONArray("trainings"), "id", r.get("trainingid"));
        JSONArray slides = new JSONArray();
        JSONArray questions = new JSONArray();
        for (int i = 0; t != null && i < t.getJSONArray("slides").length(); i++) {
            slides.put(new JSONObject().put("name", file(t.getJSONArray("slides").getString(i))));
        }
        for (int i = 0; t != null && i < t.getJSONArray("questions").length(); i++) {
            JSONObject q = t.getJSONArray("questions").getJSONObject(i);
            JSONObject out = new JSONObject().put("question", q.getString("question")).put("correct", q.getInt("correct"));
            for (int a = 0; a < 4; a++) {
                out.put("answer" + (a + 1), q.getJSONArray("answers").getString(a));
            }
            questions.put(out);
        }
        return new JSONObject().put("status", t == null ? "1" : "0").put("slides", slides).put("questions", questions);
    }

    private JSONObject trainingResult(StubServer.Request r) throws Exception {
        JSONObject m = member(r.get("username"));
        JSONObject t = find(data.getJSONArray("trainings"), "id", r.get("training_id"));
        if (m == null || t == null) {
            return new JSONObject().put("status", "1").put("message", "Unknown user or training");
        }
        int correct = 0;
        JSONArray questions = t.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            correct += r.get("question" + (i + 1)).equals(String.valueOf(questions.getJSONObject(i).getInt("correct"))) ? 1 : 0;
        }
        if (!m.has("training_results")) {
            m.put("training_results", new JSONObject());
        }
        m.getJSONObject("training_results").put(t.getString("id"), correct);
        return new JSONObject().put("status", "0").put("message", "Result saved: " + correct + " of " + questions.length());
    }

    // ---- orders ----

    private JSONObject notification(StubServer.Request r, boolean clear) throws Exception {
        JSONObject dealer = member(r.get("dealer_id"));
        JSONObject counts = data.getJSONObject("notifications");
        if (dealer == null || !dealer.getString("type").equals("dealer")) {
            return new JSONObject().put("status", 0).put("rows_count", 0);
        }
        if (clear) {
            counts.put(dealer.getString("id"), 0);
            return new JSONObject().put("status", 1);
        }
        return new JSONObject().put("status", 1).put("rows_count", counts.optInt(dealer.getString("id"), 0));
    }

    private JSONObject products() throws Exception {
        JSONArray products = data.getJSONArray("products");
        JSONArray list = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            list.put(copy(p, "product_id", "product_id", "product_name", "product_name", "brand_id", "brand_id",
                    "product_description", "product_description").put("price", money(p.getDouble("price")))
                    .put("is_deleted", "0").put("product_image", file(p.getString("product_image")))
                    .put("product_attribute", p.get("product_attribute")));
        }
        return new JSONObject().put("status", "1").put("product", list);
    }

    /** The price of one order line: unit price plus GST, the ranking's rebate and the physical rebate for the quantity. */
    private JSONObject price(JSONObject line, String ranking) throws Exception {
        JSONObject p = find(data.getJSONArray("products"), "product_id", line.optString("id"));
        int quantity = line.optString("quantity").matches("\\d{1,6}") ? Integer.parseInt(line.optString("quantity")) : 0;
        if (p == null || quantity < 1) {
            return null;
        }
        double base = p.getDouble("price");
        double gst = base * data.getDouble("gst_percent") / 100;
        double rebate = base * data.getJSONObject("rank_rebate_percent").optDouble(ranking, 0) / 100 * quantity;
        double physical = p.getDouble("physical_rebate") * quantity;
        return new JSONObject().put("product_id", p.getString("product_id")).put("product_name", p.getString("product_name"))
                .put("quantity", String.valueOf(quantity)).put("base_price", money(base)).put("gst", money(gst * quantity))
                .put("base_plus_gst_price", money(base + gst)).put("rebate_price", money(rebate))
                .put("rebate_physical_price", money(physical)).put("total_price", money((base + gst) * quantity - rebate - physical));
    }

    private JSONObject productPrice(JSONObject request) throws Exception {
        JSONArray lines = request.optJSONArray("product_data");
        JSONArray prices = new JSONArray();
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject price = price(lines.getJSONObject(i), request.optString("member_ranking"));
            if (price == null) {
                return new JSONObject().put("status", "0").put("message", "Unknown product or quantity");
            }
            prices.put(copy(price, "product_id", "product_id", "quantity", "quantity", "total_price", "total_price", "rebate_price",
                    "rebate_price", "rebate_physical_price", "rebate_physical_price", "base_plus_gst_price", "base_plus_gst_price"));
        }
        return new JSONObject().put("status", prices.length() > 0 ? "1" : "0").put("product_price", prices);
    }

    private JSONObject placeOrder(JSONObject request) throws Exception {
        JSONObject dealer = member(request.optString("dealer_id"));
        JSONArray lines = request.optJSONArray("product_data");
        String delivery = request.optString("delivery_type");
        String why = dealer == null || !dealer.getString("type").equals("dealer") ? "Unknown dealer"
                : lines == null || lines.length() == 0 ? "No products in the order"
                : !delivery.equals("0") && !delivery.equals("1") ? "Choose self collection or courier"
                : delivery.equals("1") && request.optString("postal_address").trim().isEmpty() ? "Postal address is required" : null;
        for (int i = 0; why == null && i < lines.length(); i++) {
            why = price(lines.getJSONObject(i), request.optString("member_ranking")) == null ? "Unknown product or quantity" : null;
        }
        if (why != null) {
            return new JSONObject().put("status", "0").put("message", why);
        }
        JSONArray orders = data.getJSONArray("orders");
        String id = String.valueOf(5001 + orders.length());
        orders.put(new JSONObject().put("dealer_order_id", id).put("dealer_id", dealer.getString("id"))
                .put("order_datetime", StubServer.now("yyyy-MM-dd HH:mm:ss")).put("order_status", "Pending")
                .put("delivery_type", delivery).put("postal_address", delivery.equals("1") ? request.optString("postal_address") : "")
                .put("member_ranking", request.optString("member_ranking")).put("items", lines));
        JSONObject counts = data.getJSONObject("notifications");
        counts.put(dealer.getString("id"), counts.optInt(dealer.getString("id"), 0) + 1);
        return new JSONObject().put("status", "1").put("message", "Order placed successfully. Order ID: " + id);
    }

    private JSONObject orders(StubServer.Request r) throws Exception {
        JSONObject dealer = member(r.get("dealer_id"));
        if (dealer == null) {
            return new JSONObject().put("status", "0").put("message", "Unknown dealer");
        }
        JSONArray orders = data.getJSONArray("orders");
        JSONArray list = new JSONArray();
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString("dealer_id").equals(dealer.getString("id"))) {
                double total = 0;
                for (int j = 0; j < o.getJSONArray("items").length(); j++) {
                    total += Double.parseDouble(price(o.getJSONArray("items").getJSONObject(j), o.getString("member_ranking")).getString("total_price"));
                }
                list.put(copy(o, "dealer_order_id", "dealer_order_id", "r_user_dealer_id", "dealer_id", "order_datetime",
                        "order_datetime", "order_status", "order_status", "order_note", "postal_address", "delivery_type", "delivery_type")
                        .put("username", fullName(dealer)).put("total_price", money(total)).put("receipt_image", "").put("order_remark", ""));
            }
        }
        return new JSONObject().put("status", "1").put("data", list);
    }

    private JSONObject orderDetail(StubServer.Request r) throws Exception {
        JSONObject o = find(data.getJSONArray("orders"), "dealer_order_id", r.get("order_id"));
        if (o == null) {
            return new JSONObject().put("status", "0").put("message", "Order not found").put("data", new JSONArray());
        }
        JSONArray list = new JSONArray();
        for (int j = 0; j < o.getJSONArray("items").length(); j++) {
            JSONObject item = o.getJSONArray("items").getJSONObject(j);
            JSONObject price = price(item, o.getString("member_ranking"));
            list.put(copy(price, "product_name", "product_name", "quantity", "quantity", "base_price", "base_price",
                    "gst", "gst", "sub_total", "total_price").put("rebate_quantity_price",
                    money(Double.parseDouble(price.getString("rebate_price")) + Double.parseDouble(price.getString("rebate_physical_price"))))
                    .put("product_attributes", item.opt("attributes") == null ? "" : item.get("attributes")));
        }
        return new JSONObject().put("status", "1").put("data", list);
    }

    // ---- wallet top-ups, password, e-mail ----

    private JSONObject saveWallet(StubServer.Request r, boolean online) throws Exception {
        JSONObject account = account(r);
        String amount = r.get("amount");
        String why = account == null ? "Unknown dealer or agent"
                : !amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0 ? "Invalid amount"
                : online && r.get("ipay88_ref_no").isEmpty() ? "Payment reference missing"
                : !online && (r.get("receiptreference").isEmpty() || r.get("bank").isEmpty() || !r.files.containsKey("picture"))
                ? "Receipt reference, bank and picture are required" : null;
        for (JSONObject e : walletEntries) {
            why = why == null && online && e.optString("ipay88_ref_no").equals(r.get("ipay88_ref_no")) ? "Payment already recorded" : why;
        }
        if (why != null) {
            return new JSONObject().put("success", "0").put("message", why);
        }
        String id = String.valueOf(walletEntries.size() + 1);
        String picture = "";
        if (!online) {
            picture = "receipt-" + id + "-" + r.fileNames.get("picture").replaceAll("[^A-Za-z0-9._-]", "");
            uploads.put(picture, r.files.get("picture"));
            picture = StubServer.base() + "/TEDMS/uploads/" + picture;
        }
        JSONObject entry = copy(new JSONObject(r.fields), "user", "user", "phone", "phone", "amount", "amount",
                "receiptreference", "receiptreference", "bank", "bank", "ipay88_ref_no", "ipay88_ref_no");
        entry.put("id", id).put("account", account.getString("id")).put("picture", picture)
                .put("datetime", StubServer.now("yyyy-MM-dd HH:mm:ss"))
                .put("status", online ? r.get("status") : "Pending").put("remark", online ? "Online payment" : "Awaiting verification");
        walletEntries.add(entry);
        return new JSONObject().put("success", "1").put("message", "Saved");
    }

    private JSONObject walletList(StubServer.Request r) throws Exception {
        JSONObject account = account(r);
        JSONArray list = new JSONArray();
        for (JSONObject e : walletEntries) {
            if (account != null && e.getString("account").equals(account.getString("id"))) {
                list.put(copy(e, "id", "id", "user", "user", "phone", "phone", "amount", "amount", "receiptreference",
                        "receiptreference", "bank", "bank", "picture", "picture", "datetime", "datetime", "status", "status",
                        "remark", "remark"));
            }
        }
        return new JSONObject().put("code", account == null ? "1" : "0").put("result", list);
    }

    private JSONObject changePassword(StubServer.Request r) throws Exception {
        JSONObject m = account(r);
        if (m == null || m.getString("password").isEmpty() || !m.getString("password").equals(r.get("old_password"))) {
            return new JSONObject().put("status", 0).put("message", "Old password is incorrect");
        }
        if (r.get("new_password").trim().isEmpty()) {
            return new JSONObject().put("status", 0).put("message", "New password is empty");
        }
        m.put("password", r.get("new_password"));
        return new JSONObject().put("status", 1).put("message", "Password changed");
    }

    private JSONObject email(StubServer.Request r) throws Exception {
        if (!r.get("email_id").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.get("mail_content").isEmpty()) {
            return new JSONObject().put("status", 0).put("message", "Invalid e-mail address or empty content");
        }
        mails.add(new JSONObject().put("to", r.get("email_id")).put("content", r.get("mail_content")));
        return new JSONObject().put("status", 1).put("message", "Mail sent");
    }

    // ---- helpers ----

    JSONObject member(String id) throws Exception {
        return find(members, "id", id);
    }

    /** The signed-in account a request names with dealer_id or agent_id (UserAccount.toQueryParams). */
    private JSONObject account(StubServer.Request r) throws Exception {
        return member(r.get("dealer_id").isEmpty() ? r.get("agent_id") : r.get("dealer_id"));
    }

    static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    static String fullName(JSONObject m) throws Exception {
        return (m.getString("first") + " " + m.getString("last")).trim();
    }

    /** A new object of (reply key, source key) pairs; a null source key means the full name. */
    private static JSONObject copy(JSONObject from, String... pairs) throws Exception {
        JSONObject out = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            out.put(pairs[i], pairs[i + 1] == null ? fullName(from) : from.optString(pairs[i + 1]));
        }
        return out;
    }

    /** Copies the request's (field, member key) pairs that it carries into the member. */
    private static void fill(JSONObject m, StubServer.Request r, String... pairs) throws Exception {
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null && r.fields.containsKey(pairs[i])) {
                m.put(pairs[i + 1], r.get(pairs[i]));
            }
        }
    }

    private static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("status", "success").put("message", message);
    }

    private static JSONObject failed(String message) throws Exception {
        return new JSONObject().put("status", "failed").put("message", message)
                .put("data", new JSONArray().put(new JSONObject().put("err_desc", message)));
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private String hex(int bytes) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            out.append(String.format("%02x", random.nextInt(256)));
        }
        return out.toString();
    }

    private static String file(String name) {
        return StubServer.base() + "/TEDMS/images/" + name;
    }

    /** A picture for a seed image name: a plain card in a colour taken from the name. */
    private static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff).brighter());
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.WHITE);
        g.fillRect(20, 20, 280, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
