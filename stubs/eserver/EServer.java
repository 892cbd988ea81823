/*
 * Stand-in for the e-service backend (the app's server, which can't be had): HTTP on 127.0.0.1:80
 * (POST /mobile with the app's svc requests; GET /sms and POST /merchant/accept|finish for the other
 * parties) and the WebSocket push relay on 127.0.0.1:3636. State lives in memory, seeded from one data
 * file (system property stub.seed, default stubs/eserver/seed.json); every answer is computed from it.
 */
package eserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Serves the app from in-memory JSON arrays that load fills and that the svc cases of mobile read
 * and change in place, so an order, review, invoice or balance record written by one request is
 * seen by the next until /reset reloads the seed. handle decodes each request, picks a branch by
 * method and path, and runs it while holding the EServer class lock, which load also takes, so
 * requests apply one at a time. Answers use the res/inf envelope built by answer, code "1" for
 * success and "-1" otherwise. The merchant endpoints change an order's status and broadcast it
 * through the push relay, which only start creates.
 */
public class EServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Random RANDOM = new Random();

    /**
     * Set once both servers run, or when port 80 is already bound; together with the
     * eserver.started system property it stops start from binding twice.
     */
    private static boolean started;
    private static String down; // POST /down?svc=S: the next request of svc S fails (an outage)
    private static int downStatus; // &status=200: it answers "down" as a reply that can't be read
    /**
     * Assigned only in start; merchant broadcasts through it, so the merchant endpoints rely on
     * start having created it.
     */
    private static WebSocketServer push;
    /**
     * The seed's tables, replaced as a whole by each load; suggestions is not in the seed and
     * starts empty every time.
     */
    private static JSONArray stores, users, orders, invoices, coupons, messages, suggestions;
    /**
     * The last login code sent to each phone number, read by svc 00002 and GET /sms; a new 00001
     * overwrites it and load clears them all.
     */
    private static final Map<String, String> sms = new HashMap<>();

    /** Starts both servers once per JVM; does nothing when they run already (here or in another class loader). */
    public static synchronized void start() {
        // The system property is shared by the whole JVM, so a copy of this class in another class
        // loader sees it too, while started belongs to one class loader.
        if (started || System.getProperty("eserver.started") != null) {
            return;
        }
        HttpServer http;
        try {
            // Binding the HTTP port first means a second instance fails here and returns before it
            // reads the seed or opens the WebSocket port.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            started = true; // a running instance has the port
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The seed is read only after the port is held; a missing or malformed seed file throws
        // IllegalStateException out of start.
        load();
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                EServer.handle(exchange);
            }
        });
        http.start();
        push = new WebSocketServer(new InetSocketAddress("127.0.0.1", 3636)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                // Relays each text message to every other open client but not back to its sender;
                // the relay keeps no copy of any message.
                for (WebSocket other : getConnections()) {
                    if (other != conn && other.isOpen()) {
                        other.send(message);
                    }
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
            }
        };
        // Address reuse lets the relay bind port 3636 again soon after an earlier run closed it.
        push.setReuseAddr(true);
        push.start();
        started = true;
        // Set last, only after both servers have started.
        System.setProperty("eserver.started", "true");
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        // Joining the current thread blocks forever, so main keeps the JVM running while the
        // server threads answer.
        Thread.currentThread().join();
    }

    /**
     * Synchronized on the class like the request branch of handle, so the tables are never swapped
     * while a request is using them.
     */
    private static synchronized void load() {
        try {
            String path = System.getProperty("stub.seed", "stubs/eserver/seed.json");
            // The seed must hold all six arrays; getJSONArray throws on any one missing, and load
            // then fails with IllegalStateException.
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            stores = seed.getJSONArray("stores");
            users = seed.getJSONArray("users");
            orders = seed.getJSONArray("orders");
            invoices = seed.getJSONArray("invoices");
            coupons = seed.getJSONArray("coupons");
            messages = seed.getJSONArray("messages");
            suggestions = new JSONArray();
            sms.clear();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("eserver seed: " + e, e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        // The query string is parsed for every request because /sms, /down and the merchant
        // endpoints take their arguments there, not in the body.
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            // Every branch that reads or writes the shared tables runs under the class lock, one
            // request at a time.
            synchronized (EServer.class) {
                if (post && path.equals("/mobile")) {
                    String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    String r = form(form).get("r").replace(' ', '+'); // Base64 has no spaces: a '+' sent raw
                    // The MIME decoder skips characters outside the Base64 alphabet, such as line
                    // breaks, instead of rejecting them; the decoded bytes must form a JSON object
                    // with an svc string.
                    byte[] json = Base64.getMimeDecoder().decode(r);
                    JSONObject request = new JSONObject(new String(json, StandardCharsets.UTF_8));
                    // An outage set by /down hits only the next request of that svc and is then
                    // cleared; its status is 503 unless /down named another, and with 200 the body
                    // "down" reaches the app as an unreadable reply.
                    if (request.getString("svc").equals(down)) {
                        down = null;
                        status = downStatus;
                        body = "down";
                    } else {
                        body = mobile(request).toString();
                    }
                } else if (!post && path.equals("/sms") && sms.containsKey(query.get("tel"))) {
                    body = sms.get(query.get("tel"));
                } else if (post && path.equals("/down")) { // for tests: an outage
                    down = query.get("svc");
                    // A non-numeric status throws NumberFormatException, an
                    // IllegalArgumentException, so the request is answered with 400.
                    downStatus = query.containsKey("status") ? Integer.parseInt(query.get("status")) : 503;
                    body = "down";
                } else if (post && path.equals("/reset")) { // for tests: back to the seed
                    down = null;
                    // Reloading the seed drops every user, order and record that requests added
                    // since the last load.
                    load();
                    body = "reset";
                } else if (post && path.equals("/merchant/accept")) {
                    // Accept moves an order from status 1 to 3; finish moves it from 3 to 5 and
                    // sets the bill.
                    body = merchant(query, "1", "3").toString();
                } else if (post && path.equals("/merchant/finish")) {
                    body = merchant(query, "3", "5").toString();
                } else {
                    status = 404;
                    body = "not found";
                }
            }
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            status = 400;
            body = "bad request: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Only bodies starting with "{" are labelled JSON; "down", "reset", login codes and error
        // texts go as plain text.
        exchange.getResponseHeaders().set("Content-Type",
                body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        // The content length is the byte length of the UTF-8 body, which is why the body is
        // encoded before the headers are sent.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The merchant's side: accept (1 -> 3) or finish with the bill (3 -> 5); both pushed to the app. */
    private static JSONObject merchant(Map<String, String> query, String from, String to) throws JSONException {
        // The order must exist and be in the from status; a second accept, or a finish before
        // accept, answers code -1 and changes nothing.
        JSONObject order = find(orders, "oid", query.get("oid"));
        if (order == null || !order.getString("status").equals(from)) {
            return answer(false, "");
        }
        // Finishing sets the three charges from the query; a missing one counts as 0 and each is
        // normalized through dec and amount, e.g. "12.50" is stored as "12.5".
        if (to.equals("5")) {
            for (String key : new String[]{"cost", "servercost", "othercost"}) {
                order.put(key, amount(dec(query.get(key))));
            }
            order.put("servertime", now());
        }
        order.put("status", to);
        // The store is found by the order's gid; the push goes from the store's uid to the order's
        // user, with money the sum of the three charges, e.g. 30 + 10 + 2.5 gives "42.5".
        JSONObject store = find(stores, "storeid", order.getString("gid"));
        push.broadcast(new JSONObject().put("for_id", order.getString("uid")).put("from_id", store.getString("uid"))
                .put("status", to).put("money", amount(sumcost(order))).put("oid", order.getString("oid")).toString());
        return answer(true, "");
    }

    private static JSONObject mobile(JSONObject request) throws JSONException {
        // A request without p is treated as an empty one, so optString gives "" and the checks
        // below answer code -1 instead of throwing.
        JSONObject p = request.optJSONObject("p");
        if (p == null) {
            p = new JSONObject();
        }
        List<JSONObject> list = new ArrayList<>();
        JSONObject user, store, order;
        switch (request.getString("svc")) {
        case "00001": { // login: send a code
            String tel = p.optString("tel");
            // Only exactly eleven digits get a code; the code is a four-digit number from 1000 to
            // 9999.
            if (!tel.matches("\\d{11}")) {
                return answer(false, "");
            }
            sms.put(tel, String.valueOf(1000 + RANDOM.nextInt(9000)));
            return answer(true, "");
        }
        case "00002": { // login: check the code, create the user on first login
            String tel = p.optString("tel");
            // A number that never got a code compares against null and fails; a correct code is
            // not removed, so it can be used again.
            if (!p.optString("code").equals(sms.get(tel))) {
                return answer(false, "");
            }
            user = find(users, "tel", tel);
            if (user == null) {
                // A first login creates the user with the highest numeric id plus one, an empty
                // name, no balance records and an image path built from that id.
                String id = nextId(users, "id");
                user = new JSONObject().put("id", id).put("tel", tel).put("name", "")
                        .put("img", "/img/user" + id + ".jpg").put("overdata", new JSONArray());
                users.put(user);
            }
            return answer(true, copy(user, "id", "img"));
        }
        case "00004": // stores of a category, nearest first
            // Each store comes with its sales count and its average rating rounded to a whole
            // number, e.g. ratings 4 and 5 average 4.5, which Math.round makes 5.
            for (JSONObject s : storesOf(p)) {
                list.add(copy(s, "storeid", "name", "img", "addres").put("sl", String.valueOf(sales(s)))
                        .put("sumfrac", Math.round(rating(s))));
            }
            return page(list, p, 10);
        case "00005": { // a store's details
            store = find(stores, "storeid", p.optString("id"));
            if (store == null) {
                return answer(false, "");
            }
            JSONArray reviews = store.getJSONArray("review");
            JSONArray newest = new JSONArray();
            // Walks the reviews from the end and stops at five, so the five added last are shown,
            // newest first.
            for (int i = reviews.length() - 1; i >= 0 && newest.length() < 5; i--) {
                newest.put(copy(reviews.getJSONObject(i), "tel", "comment"));
            }
            // Here the rating keeps one decimal, rounded half up, e.g. 4, 4 and 5 average 4.333…
            // and give "4.3", while an even 4.0 prints as "4"; countfrac counts all reviews, not
            // just the five shown.
            return answer(true, copy(store, "storeid", "uid", "name", "img", "addres", "tel", "content", "lat",
                    "lng", "px", "ctime", "server").put("sl", String.valueOf(sales(store)))
                    .put("countfrac", String.valueOf(reviews.length()))
                    .put("sumfrac", amount(BigDecimal.valueOf(rating(store)).setScale(1, RoundingMode.HALF_UP)))
                    .put("review", newest));
        }
        case "00008": { // an order with a chosen store: data "1,1,storeid,uid"
            // data must split into exactly four comma-separated parts; only the third (store id)
            // and fourth (user id) are read, e.g. "1,1,7,42" orders from store 7 for user 42.
            String[] data = p.optString("data").split(",");
            store = data.length == 4 ? find(stores, "storeid", data[2]) : null;
            if (store == null || find(users, "id", data[3]) == null) {
                return answer(false, "");
            }
            return answer(true, newOrder(store, data[3], p).getString("oid"));
        }
        case "00009": // the user cancels an order not yet accepted
            order = find(orders, "oid", p.optString("orderid"));
            // Only the order's own user can cancel, and only while its status is 1; status 0 then
            // leaves the order out of the store's sales count.
            if (order == null || !order.getString("uid").equals(p.optString("uid"))
                    || !order.getString("status").equals("1")) {
                return answer(false, "");
            }
            order.put("status", "0");
            return answer(true, "");
        case "00015": // the user's orders
            // Orders are walked from the end so the newest come first; each row adds the store's
            // name and image and the summed charges, ten rows per page.
            for (int i = orders.length() - 1; i >= 0; i--) {
                order = orders.getJSONObject(i);
                if (order.getString("uid").equals(p.optString("uid"))) {
                    store = find(stores, "storeid", order.getString("gid"));
                    list.add(copy(order, "oid", "gid", "uid", "ordertime").put("name", store.getString("name"))
                            .put("img", store.getString("img")).put("sumcost", amount(sumcost(order))));
                }
            }
            return page(list, p, 10);
        case "00017": { // rate an order once
            order = find(orders, "oid", p.optString("oid"));
            store = find(stores, "storeid", p.optString("gid"));
            // The gid sent must be the order's own store, and an order whose frac is already set
            // is refused, so each order is rated at most once.
            if (order == null || store == null || !order.getString("gid").equals(p.optString("gid"))
                    || !order.getString("frac").isEmpty()) {
                return answer(false, "");
            }
            // The score is normalized, e.g. "5.0" becomes "5", and stored on the order and as a
            // new review at the end of the store's list, which makes it the newest one in 00005
            // and 00022.
            String frac = amount(dec(p.optString("frac")));
            String comment = p.optString("comment");
            order.put("frac", frac).put("comment", comment);
            store.getJSONArray("review").put(new JSONObject().put("tel", p.optString("tel"))
                    .put("comment", comment).put("frac", frac));
            return answer(true, "");
        }
        case "00018": // the coupons
            for (int i = 0; i < coupons.length(); i++) {
                list.add(copy(coupons.getJSONObject(i), "id", "name", "rmb", "ntime", "etime", "px"));
            }
            // Coupons are sorted by px ascending, a missing px counting as 0; all are returned
            // unpaged, with code -1 only when there are none.
            Collections.sort(list, (a, b) -> Integer.compare(a.optInt("px"), b.optInt("px")));
            return answer(!list.isEmpty(), new JSONArray(list));
        case "00019": { // an invoice for an order
            order = find(orders, "oid", p.optString("oid"));
            // An order gets at most one invoice, and only from its own user; the invoice fields
            // are copied from the request, with addres URL-decoded and orderid and ntime set here.
            if (order == null || !order.getString("uid").equals(p.optString("uid"))
                    || order.getString("invoice").equals("1")) {
                return answer(false, "");
            }
            JSONObject invoice = copy(p, "uid", "oid", "money", "cost", "servercost", "othercost", "tel", "zipcode")
                    .put("orderid", order.getString("oid")).put("ntime", now())
                    .put("name", p.optString("name")).put("addres", decode(p.optString("addres")));
            invoices.put(invoice);
            order.put("invoice", "1");
            return answer(true, "");
        }
        case "00020": { // a suggestion
            // Content that is blank after trimming is refused; a suggestion lives only in memory
            // until the next load.
            String content = p.optString("content").trim();
            if (content.isEmpty()) {
                return answer(false, "");
            }
            suggestions.put(new JSONObject().put("uid", p.optString("uid")).put("content", content)
                    .put("ntime", p.optString("ntime")));
            return answer(true, "");
        }
        case "00021": // the user's invoices
            // Invoices are walked from the end, so the user's newest come first, ten per page.
            for (int i = invoices.length() - 1; i >= 0; i--) {
                if (invoices.getJSONObject(i).getString("uid").equals(p.optString("uid"))) {
                    list.add(invoices.getJSONObject(i));
                }
            }
            return page(list, p, 10);
        case "00022": // a store's reviews
            store = find(stores, "storeid", p.optString("id"));
            // An unknown store gives an empty list, so the answer is code -1 rather than an error;
            // reviews come newest first, five per page.
            JSONArray reviews = store == null ? new JSONArray() : store.getJSONArray("review");
            for (int i = reviews.length() - 1; i >= 0; i--) {
                list.add(copy(reviews.getJSONObject(i), "tel", "comment"));
            }
            return page(list, p, 5);
        case "00023": { // nickname
            user = find(users, "id", p.optString("id"));
            // The name is URL-decoded and trimmed before the uniqueness check, so a name held by
            // another user is refused while sending one's own current name again succeeds.
            String name = decode(p.optString("name")).trim();
            JSONObject holder = find(users, "name", name);
            if (user == null || name.isEmpty() || (holder != null && holder != user)) {
                return answer(false, "");
            }
            user.put("name", name);
            return answer(true, "");
        }
        case "00025": // an order's bill
            order = find(orders, "oid", p.optString("oid"));
            if (order == null) {
                return answer(false, "");
            }
            // copy fills absent keys with "", and sumcost adds the three charges; the store is
            // looked up by the order's gid for its name.
            return answer(true, copy(order, "ordertime", "servertime", "cost", "servercost", "othercost", "invoice",
                    "frac", "comment").put("orderid", order.getString("oid")).put("sumcost", amount(sumcost(order)))
                    .put("name", find(stores, "storeid", order.getString("gid")).getString("name")));
        case "00026": { // an order with the nearest store of a category
            // The order goes to the first store of the category list, which is the nearest only
            // when coordinates were sent; otherwise it is the first such store in seed order.
            List<JSONObject> near = storesOf(p);
            if (near.isEmpty() || find(users, "id", p.optString("uid")) == null) {
                return answer(false, "");
            }
            store = near.get(0);
            order = newOrder(store, p.optString("uid"), p);
            // storeid: the id the merchant is reached by (its uid), as DetailActivity's notice is addressed
            return answer(true, copy(store, "name", "img", "addres", "tel").put("storeid", store.getString("uid"))
                    .put("oid", order.getString("oid")));
        }
        case "00027": // messages
            for (int i = 0; i < messages.length(); i++) {
                // Every message is returned, unpaged and in seed order, with code -1 only when
                // there are none.
                list.add(copy(messages.getJSONObject(i), "title", "content"));
            }
            return answer(!list.isEmpty(), new JSONArray(list));
        case "00029": // the user's open order: "-1" says there is one
            for (int i = orders.length() - 1; i >= 0; i--) {
                order = orders.getJSONObject(i);
                // Statuses 1, 3 and 5 count as open; the user's newest such order is reported with
                // code -1, and code 1 means there is none.
                if (order.getString("uid").equals(p.optString("uid")) && order.getString("status").matches("[135]")) {
                    store = find(stores, "storeid", order.getString("gid"));
                    return answer(false, copy(store, "img", "addres", "tel").put("shopname", store.getString("name"))
                            .put("oid", order.getString("oid")).put("orderid", order.getString("oid"))
                            .put("orderstatus", order.getString("status")));
                }
            }
            return answer(true, "");
        case "00036": { // pay: 0 quotes, 1 pays a bill fully covered by coupon and balance
            order = find(orders, "oid", p.optString("orderid"));
            if (order == null) {
                return answer(false, "");
            }
            user = find(users, "id", order.getString("uid"));
            BigDecimal sum = sumcost(order);
            BigDecimal discount = BigDecimal.ZERO;
            // Only the largest rmb among coupons valid today is applied; the first ten characters
            // of ntime and etime are read as ISO dates and both ends count.
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject c = coupons.getJSONObject(i);
                LocalDate today = LocalDate.now();
                if (!today.isBefore(LocalDate.parse(c.getString("ntime").substring(0, 10)))
                        && !today.isAfter(LocalDate.parse(c.getString("etime").substring(0, 10)))) {
                    discount = discount.max(dec(c.getString("rmb")));
                }
            }
            // Example: a bill of 50 with a 10 coupon and a balance of 30 gives discount 10, over
            // 30 and paysum 10; with a balance of 60, over is capped at 40 and paysum is 0; a
            // negative balance counts as 0.
            discount = discount.min(sum);
            BigDecimal over = balance(user).max(BigDecimal.ZERO).min(sum.subtract(discount));
            BigDecimal paysum = sum.subtract(discount).subtract(over);
            JSONObject quote = new JSONObject().put("discount", amount(discount)).put("overrmb", amount(over))
                    .put("paysum", amount(paysum));
            // paystatus 1 settles only a finished order (status 5) whose paysum is zero, records
            // the balance used as a negative entry and sets status 7; any other paystatus only
            // returns the quote.
            if (p.optString("paystatus").equals("1")) {
                if (!order.getString("status").equals("5") || paysum.signum() != 0) {
                    return answer(false, "");
                }
                if (over.signum() > 0) {
                    user.getJSONArray("overdata").put(new JSONObject().put("rmb", amount(over.negate()))
                            .put("ctime", now()));
                }
                order.put("status", "7");
            }
            return answer(true, quote);
        }
        case "00037": { // balance and its records
            user = find(users, "id", p.optString("uid"));
            // A user without balance records, even a known one, gets code -1; otherwise the
            // records come newest first with their sum.
            if (user == null || user.getJSONArray("overdata").length() == 0) {
                return answer(false, "");
            }
            JSONArray records = user.getJSONArray("overdata");
            JSONArray newest = new JSONArray();
            for (int i = records.length() - 1; i >= 0; i--) {
                newest.put(copy(records.getJSONObject(i), "rmb", "ctime"));
            }
            return answer(true, new JSONObject().put("sumrmb", amount(balance(user))).put("overdata", newest));
        }
        default:
            return answer(false, "");
        }
    }

    private static JSONObject newOrder(JSONObject store, String uid, JSONObject p) throws JSONException {
        // New orders start at status 1 with zero charges, no invoice and no rating; the oid is one
        // more than the largest existing one.
        JSONObject order = new JSONObject().put("oid", nextId(orders, "oid")).put("uid", uid)
                .put("gid", store.getString("storeid")).put("addres", decode(p.optString("addres")))
                .put("status", "1").put("ordertime", now()).put("servertime", "").put("cost", "0")
                .put("servercost", "0").put("othercost", "0").put("invoice", "0").put("frac", "").put("comment", "");
        orders.put(order);
        return order;
    }

    /** Stores of category p.sid (all when empty), nearest to p.yvalue/p.xvalue (lat/lng) first when given. */
    private static List<JSONObject> storesOf(JSONObject p) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < stores.length(); i++) {
            JSONObject s = stores.getJSONObject(i);
            // An empty sid matches every store, so the list then holds all of them.
            if (p.optString("sid").isEmpty() || s.getString("sid").equals(p.optString("sid"))) {
                list.add(s);
            }
        }
        final double lat = p.optDouble("yvalue", 0), lng = p.optDouble("xvalue", 0);
        // Sorting happens only when both coordinates are further than 1e-6 from zero; otherwise
        // the seed order is kept.
        if (Math.abs(lat) > 1e-6 && Math.abs(lng) > 1e-6) {
            Collections.sort(list, (a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        }
        return list;
    }

    /**
     * A flat-plane distance in degrees, enough for ranking: e.g. at latitude 60 a longitude gap of
     * 0.02 counts as 0.01.
     */
    private static double distance(JSONObject store, double lat, double lng) {
        // a degree of longitude is cos(latitude) of a degree of latitude
        return Math.hypot(store.optDouble("lat") - lat,
                (store.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat)));
    }

    /** The store's orders, cancelled ones left out. */
    private static int sales(JSONObject store) throws JSONException {
        int n = 0;
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            // Counts every order of the store that is not cancelled, including ones still waiting
            // to be accepted.
            n += o.getString("gid").equals(store.getString("storeid")) && !o.getString("status").equals("0") ? 1 : 0;
        }
        return n;
    }

    private static double rating(JSONObject store) throws JSONException {
        JSONArray reviews = store.getJSONArray("review");
        double sum = 0;
        for (int i = 0; i < reviews.length(); i++) {
            sum += reviews.getJSONObject(i).getDouble("frac");
        }
        // A store without reviews rates 0 instead of dividing by zero.
        return reviews.length() == 0 ? 0 : sum / reviews.length();
    }

    private static BigDecimal balance(JSONObject user) throws JSONException {
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray records = user.getJSONArray("overdata");
        for (int i = 0; i < records.length(); i++) {
            // The balance is the sum of all signed records, so the negative entries that 00036
            // writes reduce it.
            sum = sum.add(dec(records.getJSONObject(i).getString("rmb")));
        }
        return sum;
    }

    private static BigDecimal sumcost(JSONObject order) throws JSONException {
        return dec(order.getString("cost")).add(dec(order.getString("servercost")))
                .add(dec(order.getString("othercost")));
    }

    /** A list answer: page p.page (from 1) of size entries; "-1" with [] when that page is empty. */
    private static JSONObject page(List<JSONObject> list, JSONObject p, int size) throws JSONException {
        // Page numbers below 1 count as 1; e.g. page 3 of size 10 starts at index 20 and takes at
        // most ten entries.
        int from = (Math.max(1, p.optInt("page", 1)) - 1) * size;
        List<JSONObject> part = from < list.size() ? list.subList(from, Math.min(list.size(), from + size))
                : new ArrayList<JSONObject>();
        return answer(!part.isEmpty(), new JSONArray(part));
    }

    private static JSONObject answer(boolean ok, Object inf) throws JSONException {
        // The code is a string, "1" or "-1", and inf may be a string, an object or an array.
        return new JSONObject().put("res", new JSONObject().put("code", ok ? "1" : "-1")).put("inf", inf);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        // A null value matches nothing, and entries lacking the key are skipped because optString
        // then gives null; the first match wins.
        for (int i = 0; value != null && i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key, null))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            // Keys absent from the source become "", so each requested key is present in the copy.
            to.put(key, from.opt(key) == null ? "" : from.opt(key));
        }
        return to;
    }

    private static String nextId(JSONArray array, String key) throws JSONException {
        // Ids must be numeric strings, or parseLong throws and the request gets 400; starting from
        // 0 makes an empty table's first id "1".
        long max = 0;
        for (int i = 0; i < array.length(); i++) {
            max = Math.max(max, Long.parseLong(array.getJSONObject(i).getString(key)));
        }
        return String.valueOf(max + 1);
    }

    private static BigDecimal dec(String s) {
        // Null or blank counts as zero; other non-numeric text throws NumberFormatException, which
        // handle turns into a 400.
        return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }

    private static String amount(BigDecimal value) {
        // Zero is written as "0"; other values lose trailing zeros and never use exponent
        // notation, e.g. 12.50 gives "12.5" and 100.00 gives "100".
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    private static String now() {
        // The time is the JVM's local time to the minute, without seconds.
        return LocalDateTime.now().format(TIME);
    }

    /** A field that the app URL-encodes (addres, and the nickname of 00023); the others come as they are. */
    private static String decode(String s) {
        // A '+' becomes a space here, and a malformed percent escape throws
        // IllegalArgumentException, answered with 400.
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are dropped; a repeated name keeps its last
            // value.
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
