/*
 * Stand-in of the Osmose app's backend JSON web service (the real service can't be had here).
 * Plain Java 17: the JDK's HttpServer and org.json, no framework. Its state lives in memory in
 * `db`, loaded from seed.json (next to this file, on the class path) at start, and every answer is
 * computed from that state and the request. Paths are under /api/v1; a refused request answers a 4xx
 * status with {"error": "<French message>"} (plus "errors": [..] for sale/create); a login code that
 * is not a user of that store answers {"error": "password"}. Pictures: GET /images/<model>.png.
 *
 * Run:  javac -d /tmp/backend-build -cp <android-all jar> stubs/backend/Backend.java
 *       java -cp /tmp/backend-build:stubs:<android-all jar> backend.Backend [port]   (default 8080,
 *       binds 127.0.0.1 only, prints its URL, runs until killed).
 * In tests: Backend b = Backend.start(0); ... b.url() ... b.db ... b.stop();
 *
 * Seed stores and 4-digit codes (manager / vendeur):
 *   1 Boutique Limoges  2468 Claire Martin / 1357 Hugo Petit
 *   2 Boutique Centrale 3579 Sophie Bernard / 8642 Lucas Moreau
 *   3 Boutique Tulle    9753 Julie Fournier / 7531 Nathan Girard
 *   4 Boutique Cahors   4826 Emma Leroy / 6284 Louis Roux
 * Models ALPHA-01 .. FOXTROT-02 (12), seasons "Été 2025" / "Hiver 2025", marques Solvane / Marchetti.
 * db: stores, users (code, push_token), modeles, seasons, marques, stock {idStore: {model: {size: qty}}},
 * stocks (receipts; items carry quantity = expected, quantity_received once received), bookings
 * (idStoreFrom asked idStoreTo for the pair), sales, returns, avoirs, inventories.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {

    /** The live in-memory state, mutated by requests (see the comment at the top for its keys). */
    public final JSONObject db;

    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("HH:mm").withResolverStyle(ResolverStyle.STRICT);
    private static final int MIN_SIZE = 34, MAX_SIZE = 46;

    private final HttpServer server;
    private final ExecutorService pool;
    private final byte[] picture;
    private final Map<String, Integer> lastIds = new HashMap<>();
    private volatile boolean verbose;

    /** A refused request: its 4xx status, French message and, for sale/create, the list of errors. */
    private static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JSONArray errors;

        Refused(int status, String message, JSONArray errors) {
            super(message);
            this.status = status;
            this.errors = errors;
        }
    }

    private static Refused refuse(int status, String message) {
        return new Refused(status, message, null);
    }

    private Backend(int port) throws IOException {
        try {
            db = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
        picture = resource("placeholder.png");
        // The seed lists each model's stock as quantities of sizes 34..46; the state keys them by size.
        JSONObject stock = db.optJSONObject("stock");
        for (String store : keys(stock)) {
            JSONObject models = stock.optJSONObject(store);
            for (String model : keys(models)) {
                JSONArray q = models.optJSONArray(model);
                JSONObject bySize = new JSONObject();
                for (int i = 0; i < q.length(); i++) set(bySize, String.valueOf(MIN_SIZE + i), q.optInt(i));
                set(models, model, bySize);
            }
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); // loopback only
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on 127.0.0.1 with a fresh copy of the seed; port 0 picks a free port. */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        b.verbose = true;
        System.out.println("Osmose backend stand-in listening on " + b.url() + "/api/v1");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/images/") && ("GET".equals(method) || "HEAD".equals(method))) {
                image(path.substring("/images/".length()));
                out = picture;
                type = "image/png";
            } else {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                JSONObject in;
                try {
                    in = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                } catch (JSONException e) {
                    throw refuse(400, "Requête invalide : un objet JSON est attendu.");
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = host != null && !host.isBlank() ? "http://" + host : url();
                JSONObject reply;
                synchronized (db) {
                    reply = route(method, path, in, base);
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refused r) {
            status = r.status;
            JSONObject reply = obj("error", r.getMessage());
            if (r.errors != null) set(reply, "errors", r.errors);
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            // Never a 500: anything the handlers did not foresee is a malformed request.
            status = 400;
            out = obj("error", "Requête invalide : " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) System.out.println(method + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(method);
        ex.sendResponseHeaders(status, head ? -1 : out.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private JSONObject route(String method, String path, JSONObject in, String base) {
        if (path.endsWith("/") && path.length() > 1) path = path.substring(0, path.length() - 1);
        if (!path.startsWith("/api/v1/")) throw refuse(404, "Ressource inconnue : " + method + " " + path);
        String p = path.substring("/api/v1/".length());
        String[] s = p.split("/");
        switch (p) {
            case "stores": need(method, "GET"); return stores();
            case "modeles": need(method, "GET"); return modeles();
            case "seasons": need(method, "GET"); return obj("seasons", copy(db.optJSONArray("seasons")));
            case "marques": need(method, "GET"); return obj("marques", copy(db.optJSONArray("marques")));
            case "login": need(method, "POST"); return login(in);
            case "search/modele": need(method, "POST"); return search(in, base);
            case "booking/create": need(method, "POST"); return bookingCreate(in);
            case "booking/received": need(method, "POST"); return bookingList(in, "idStoreTo");
            case "booking/history": need(method, "POST"); return bookingList(in, "idStoreFrom");
            case "booking/validate": need(method, "PUT"); return bookingValidate(in);
            case "booking/received_withSale": need(method, "PUT"); return bookingReceived(in);
            case "sale/create": need(method, "POST"); return saleCreate(in);
            case "retour/create": need(method, "POST"); return retourCreate(in);
            case "avoir/history": need(method, "POST"); return avoirHistory(in);
            case "avoir/update": need(method, "POST"); return avoirUpdate(in);
            case "stock/movement/history": need(method, "POST"); return stockHistory(in);
            case "inventory/create": need(method, "PUT"); return inventoryCreate(in);
            default:
        }
        if (s.length == 3 && s[0].equals("booking") && s[1].equals("cancel")) {
            need(method, "PUT");
            return bookingCancel(in, s[2]);
        }
        if (s.length == 2 && s[0].equals("booking")) {
            need(method, "DELETE");
            return bookingDelete(in, s[1]);
        }
        if (s.length == 4 && p.startsWith("stock/movement/lock/")) {
            need(method, "PUT");
            return stockLock(in, s[3]);
        }
        throw refuse(404, "Ressource inconnue : " + method + " " + path);
    }

    private static void need(String method, String expected) {
        if (!expected.equals(method))
            throw refuse(405, "Méthode " + method + " non autorisée ici (attendu : " + expected + ").");
    }

    private void image(String file) {
        String name = URLDecoder.decode(file, StandardCharsets.UTF_8);
        if (!name.endsWith(".png") || findModel(name.substring(0, name.length() - 4)) == null)
            throw refuse(404, "Image inconnue : " + name);
    }

    // ---------------------------------------------------------------- reference data and login

    private JSONObject stores() {
        JSONArray a = new JSONArray();
        for (JSONObject st : list("stores"))
            a.put(obj("idStore", st.optInt("idStore"), "storeName", st.optString("storeName")));
        return obj("stores", a);
    }

    private JSONObject modeles() {
        JSONArray a = new JSONArray();
        for (JSONObject m : list("modeles"))
            a.put(obj("model", m.optString("model"), "season", m.optString("season"), "marque", m.optString("marque")));
        return obj("modeles", a);
    }

    private JSONObject login(JSONObject in) {
        int idStore = store(in, "idStore").optInt("idStore");
        String code = str(in, "password");
        for (JSONObject u : list("users")) {
            if (u.optInt("idStore") == idStore && u.optString("code").equals(code)) {
                if (in.has("push_token") && !in.isNull("push_token")) set(u, "push_token", in.optString("push_token"));
                set(u, "last_login", now());
                return obj("idUserStore", u.optInt("idUserStore"), "name", u.optString("name"), "role", u.optString("role"),
                        "idStore", idStore);
            }
        }
        throw refuse(401, "password");
    }

    // ---------------------------------------------------------------- model search

    private JSONObject search(JSONObject in, String base) {
        int idStore = store(in, "idStore").optInt("idStore");
        JSONObject model = model(str(in, "model"));
        Integer size = in.isNull("size") || str(in, "size").isEmpty() ? null : size(in.opt("size"));
        JSONObject reply = obj("ownStore", storeStock(idStore, model, size, base));
        JSONArray others = new JSONArray();
        for (JSONObject st : list("stores"))
            if (st.optInt("idStore") != idStore) others.put(storeStock(st.optInt("idStore"), model, size, base));
        return set(reply, "otherStore", others);
    }

    /** One store's stock of a model: every size it has or awaits, or only the asked size. */
    private JSONObject storeStock(int idStore, JSONObject model, Integer onlySize, String base) {
        String name = model.optString("model");
        String image = base + "/images/" + URLEncoder.encode(name, StandardCharsets.UTF_8) + ".png";
        JSONArray items = new JSONArray();
        int total = 0;
        for (int z = MIN_SIZE; z <= MAX_SIZE; z++) {
            if (onlySize != null && z != onlySize) continue;
            int q = stockOf(idStore, name, z);
            int preview = 0;
            for (JSONObject b : list("bookings"))
                if (b.optInt("idStoreFrom") == idStore && b.optString("model").equals(name) && b.optInt("size") == z
                        && (b.optString("status").equals("pending") || b.optString("status").equals("validated")))
                    preview += b.optInt("quantity");
            if (onlySize == null && q <= 0 && preview <= 0) continue;
            total += q;
            items.put(obj("model", name, "size", z, "quantity", q, "quantity_preview", preview, "image", image,
                    "price", money(model.optDouble("price"))));
        }
        return obj("idStore", idStore, "name", storeName(idStore), "quantityTotal", total, "items", items);
    }

    // ---------------------------------------------------------------- transfers (bookings)

    private JSONObject bookingCreate(JSONObject in) {
        JSONObject user = user(in, "idUserStore");
        int from = user.optInt("idStore");
        int to = store(in, "idStoreTo").optInt("idStore");
        if (to == from) throw refuse(400, "Impossible de demander un transfert à sa propre boutique.");
        String model = model(str(in, "model")).optString("model");
        int size = size(req(in, "size"));
        int quantity = in.has("quantity") ? count(in.opt("quantity"), "Quantité", 1) : 1;
        String customer = str(in, "customer_name");
        if (customer.isEmpty()) throw refuse(400, "Veuillez renseigner le nom du client.");
        String date = in.has("date") ? date(in.opt("date"), "Date du transfert") : today();
        int reserved = 0;
        for (JSONObject b : list("bookings"))
            if (b.optInt("idStoreTo") == to && b.optString("status").equals("pending")
                    && b.optString("model").equals(model) && b.optInt("size") == size)
                reserved += b.optInt("quantity");
        int available = stockOf(to, model, size) - reserved;
        if (available < quantity)
            throw refuse(409, storeName(to) + " n'a pas assez de " + model + " en taille " + size + " ("
                    + Math.max(available, 0) + " paire(s) disponible(s)).");
        JSONObject b = obj("idBooking", nextId("bookings", "idBooking"), "idStoreFrom", from, "idStoreTo", to,
                "idUserStore", user.optInt("idUserStore"), "type", in.optString("type", "transfer"), "model", model,
                "size", size, "quantity", quantity, "dateFor", date, "status", "pending", "customer_name", customer,
                "customer_phone", str(in, "customer_phone"), "customer_email", str(in, "customer_email"),
                "date_created", now());
        db.optJSONArray("bookings").put(b);
        return bookingOut(b);
    }

    /** booking/received lists what this store was asked for (idStoreTo), booking/history what it asked for (idStoreFrom). */
    private JSONObject bookingList(JSONObject in, String side) {
        int idStore = store(in, "idStore").optInt("idStore");
        String type = in.isNull("type") ? "" : str(in, "type");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : list("bookings"))
            if (b.optInt(side) == idStore && (type.isEmpty() || type.equals(b.optString("type", "transfer")))) found.add(b);
        found.sort(Comparator.comparingInt((JSONObject b) -> b.optInt("idBooking")).reversed());
        JSONArray a = new JSONArray();
        for (JSONObject b : found) a.put(bookingOut(b));
        return obj("bookings", a);
    }

    private JSONObject bookingCancel(JSONObject in, String id) {
        JSONObject user = user(in, "idUserStore");
        JSONObject b = booking(id);
        int store = user.optInt("idStore");
        if (b.optInt("idStoreTo") != store && b.optInt("idStoreFrom") != store)
            throw refuse(403, "Ce transfert ne concerne pas votre boutique.");
        if (b.optString("status").equals("canceled")) throw refuse(409, "Ce transfert est déjà annulé.");
        if (!b.optString("status").equals("pending")) throw refuse(409, "Il n'est plus possible d'annuler ce transfert.");
        set(b, "status", "canceled", "date_canceled", now(), "idUserCanceled", user.optInt("idUserStore"));
        return bookingOut(b);
    }

    private JSONObject bookingDelete(JSONObject in, String id) {
        JSONObject user = user(in, "idUserStore");
        JSONObject b = booking(id);
        if (b.optInt("idStoreFrom") != user.optInt("idStore"))
            throw refuse(403, "Seule la boutique qui a demandé ce transfert peut le supprimer.");
        if (!b.optString("status").equals("pending")) throw refuse(409, "Il n'est plus possible d'annuler ce transfert.");
        JSONArray all = db.optJSONArray("bookings");
        for (int i = 0; i < all.length(); i++)
            if (all.optJSONObject(i) == b) {
                all.remove(i);
                break;
            }
        return obj("idBooking", b.optInt("idBooking"), "deleted", true);
    }

    /** The asked store sends the pairs: pending → validated, its stock goes down. All or nothing. */
    private JSONObject bookingValidate(JSONObject in) {
        JSONObject user = user(in, "idUserStore");
        int store = user.optInt("idStore");
        List<JSONObject> chosen = bookings(in);
        List<String> errors = new ArrayList<>();
        Map<String, Integer> needed = new HashMap<>();
        for (JSONObject b : chosen) {
            String n = "Transfert n°" + b.optInt("idBooking") + " : ";
            if (b.optInt("idStoreTo") != store) errors.add(n + "il n'est pas demandé à votre boutique.");
            else if (!b.optString("status").equals("pending")) errors.add(n + "il est " + statusFr(b.optString("status")) + ".");
            else {
                String key = b.optString("model") + " " + b.optInt("size");
                int q = needed.merge(key, b.optInt("quantity"), Integer::sum);
                int have = stockOf(store, b.optString("model"), b.optInt("size"));
                if (have < q)
                    errors.add(n + "stock insuffisant de " + key.replace(" ", " en taille ") + " (" + have + " paire(s)).");
            }
        }
        if (!errors.isEmpty()) throw refuse(409, String.join("\n", errors));
        JSONArray a = new JSONArray();
        for (JSONObject b : chosen) {
            addStock(store, b.optString("model"), b.optInt("size"), -b.optInt("quantity"));
            set(b, "status", "validated", "date_validated", now(), "idUserValidated", user.optInt("idUserStore"));
            a.put(bookingOut(b));
        }
        return obj("bookings", a);
    }

    /** The asking store receives the pairs: validated → completed, and the waiting customer buys them (a sale). */
    private JSONObject bookingReceived(JSONObject in) {
        JSONObject user = user(in, "idUserStore");
        int store = user.optInt("idStore");
        List<JSONObject> chosen = bookings(in);
        String date = in.has("date") ? date(in.opt("date"), "Date de réception") : today();
        List<String> errors = new ArrayList<>();
        for (JSONObject b : chosen) {
            String n = "Transfert n°" + b.optInt("idBooking") + " : ";
            String st = b.optString("status");
            if (b.optInt("idStoreFrom") != store) errors.add(n + "il n'a pas été demandé par votre boutique.");
            else if (st.equals("pending")) errors.add(n + "il n'a pas encore été envoyé.");
            else if (!st.equals("validated")) errors.add(n + "il est " + statusFr(st) + ".");
        }
        if (!errors.isEmpty()) throw refuse(409, String.join("\n", errors));
        JSONArray a = new JSONArray();
        for (JSONObject b : chosen) {
            set(b, "status", "completed", "date_received", date, "idUserReceived", user.optInt("idUserStore"));
            // The pair arrives and leaves at once with its customer, so the store's stock is unchanged.
            db.optJSONArray("sales").put(obj("idSale", nextId("sales", "idSale"), "idStore", store, "idUserStore", user.optInt("idUserStore"),
                    "model", b.optString("model"), "size", b.optInt("size"), "quantity", b.optInt("quantity"), "date", date,
                    "time", Instant.now().getEpochSecond(), "source", "booking", "idBooking", b.optInt("idBooking")));
            a.put(bookingOut(b));
        }
        return obj("bookings", a);
    }

    private List<JSONObject> bookings(JSONObject in) {
        JSONArray ids = in.optJSONArray("items");
        if (ids == null || ids.length() == 0) throw refuse(400, "Aucun transfert sélectionné.");
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject b = booking(ids.opt(i));
            if (!chosen.contains(b)) chosen.add(b);
        }
        return chosen;
    }

    private JSONObject booking(Object id) {
        int n = integer(id, "Numéro de transfert");
        for (JSONObject b : list("bookings")) if (b.optInt("idBooking") == n) return b;
        throw refuse(404, "Transfert n°" + n + " introuvable.");
    }

    private static String statusFr(String status) {
        switch (status) {
            case "pending": return "en attente";
            case "validated": return "déjà envoyé";
            case "completed": return "déjà reçu";
            case "canceled": return "annulé";
            default: return status;
        }
    }

    private JSONObject bookingOut(JSONObject b) {
        return obj("idBooking", b.optInt("idBooking"),
                "store_from", storeName(b.optInt("idStoreFrom")), "store_to", storeName(b.optInt("idStoreTo")),
                "idStoreFrom", b.optInt("idStoreFrom"), "idStoreTo", b.optInt("idStoreTo"), "dateFor", b.optString("dateFor"),
                "model", b.optString("model"), "size", b.optInt("size"), "quantity", b.optInt("quantity"),
                "status", b.optString("status"),
                "type", b.optString("type", "transfer"), "customer_name", b.optString("customer_name"),
                "customer_email", b.optString("customer_email"), "customer_phone", b.optString("customer_phone"));
    }

    // ---------------------------------------------------------------- sales and returns

    /** Records the sales and takes them out of stock; if any item is refused, none is recorded. */
    private JSONObject saleCreate(JSONObject in) {
        JSONArray items = in.optJSONArray("items");
        if (items == null || items.length() == 0)
            throw new Refused(400, "Aucune vente à enregistrer.", new JSONArray().put("Aucune vente à enregistrer."));
        JSONArray errors = new JSONArray();
        List<JSONObject> sales = new ArrayList<>();
        Map<String, Integer> needed = new HashMap<>();
        for (int i = 0; i < items.length(); i++) {
            String n = "Vente n°" + (i + 1);
            try {
                JSONObject it = items.optJSONObject(i);
                if (it == null) throw refuse(400, "vente illisible.");
                n += " (" + str(it, "model") + " T " + str(it, "size") + ")";
                JSONObject user = user(it, "idUserStore");
                String model = model(str(it, "model")).optString("model");
                int size = size(req(it, "size"));
                int quantity = count(req(it, "quantity"), "Quantité", 1);
                long time = it.isNull("time") ? Instant.now().getEpochSecond() : Long.parseLong(str(it, "time"));
                if (time > 100_000_000_000L) time /= 1000; // milliseconds sent by mistake
                int store = user.optInt("idStore");
                int total = needed.merge(store + "/" + model + "/" + size, quantity, Integer::sum);
                int have = stockOf(store, model, size);
                if (have < total) throw refuse(409, "stock insuffisant (" + have + " paire(s) en boutique).");
                sales.add(obj("idStore", store, "idUserStore", user.optInt("idUserStore"), "model", model, "size", size,
                        "quantity", quantity, "time", time, "date", DATE.format(Instant.ofEpochSecond(time).atZone(PARIS)),
                        "source", "sale"));
            } catch (Refused r) {
                errors.put(n + " : " + r.getMessage());
            } catch (NumberFormatException e) {
                errors.put(n + " : heure de vente invalide.");
            }
        }
        if (errors.length() > 0) throw new Refused(422, "Certaines ventes ont été refusées.", errors);
        JSONArray ids = new JSONArray();
        for (JSONObject s : sales) {
            set(s, "idSale", nextId("sales", "idSale"));
            addStock(s.optInt("idStore"), s.optString("model"), s.optInt("size"), -s.optInt("quantity"));
            db.optJSONArray("sales").put(s);
            ids.put(s.optInt("idSale"));
        }
        return obj("count", ids.length(), "sales", ids);
    }

    private JSONObject retourCreate(JSONObject in) {
        int store = store(in, "idStore").optInt("idStore");
        String model = model(str(in, "model")).optString("model");
        int size = size(req(in, "size"));
        int quantity = in.has("quantity") ? count(in.opt("quantity"), "Quantité", 1) : 1;
        String reason = str(in, "reason");
        if (reason.isEmpty()) throw refuse(400, "Merci de renseigner la raison du retour.");
        String effect = str(in, "effect");
        if (!effect.equals("in_stock") && !effect.equals("destruction"))
            throw refuse(400, "Effet du retour invalide : « " + effect + " ».");
        JSONObject avoirIn = in.optJSONObject("avoir"), exchangeIn = in.optJSONObject("exchange");
        String customer = null;
        double amount = 0;
        if (avoirIn != null) {
            customer = str(avoirIn, "customer");
            if (customer.isEmpty()) throw refuse(400, "Merci de renseigner le nom du client ou de la cliente de l'avoir.");
            try {
                amount = Double.parseDouble(str(avoirIn, "amount").replace(',', '.'));
            } catch (NumberFormatException e) {
                amount = -1;
            }
            if (!(amount > 0) || Double.isInfinite(amount)) throw refuse(400, "Montant de l'avoir invalide.");
        }
        String exModel = null;
        int exSize = 0;
        if (exchangeIn != null) {
            exModel = model(str(exchangeIn, "model")).optString("model");
            exSize = size(req(exchangeIn, "size"));
            boolean sameBack = effect.equals("in_stock") && exModel.equals(model) && exSize == size;
            int have = stockOf(store, exModel, exSize) + (sameBack ? quantity : 0);
            if (have < 1)
                throw refuse(409, "Le modèle " + exModel + " en taille " + exSize + " n'est pas en stock pour l'échange.");
        }
        JSONObject r = obj("idRetour", nextId("returns", "idRetour"), "idStore", store, "model", model, "size", size,
                "quantity", quantity, "reason", reason, "remark", str(in, "remark"), "effect", effect, "date", today(),
                "created", now());
        if (effect.equals("in_stock")) addStock(store, model, size, quantity);
        JSONObject reply = obj("idRetour", r.optInt("idRetour"));
        if (exModel != null) {
            addStock(store, exModel, exSize, -1);
            set(r, "exchange", obj("model", exModel, "size", exSize));
        }
        if (customer != null) {
            JSONObject a = obj("idAvoir", nextId("avoirs", "idAvoir"), "idStore", store, "customer", customer,
                    "amount", Math.round(amount * 100) / 100.0, "date_created", today(), "date_used", "", "idRetour", r.optInt("idRetour"));
            db.optJSONArray("avoirs").put(a);
            set(r, "idAvoir", a.optInt("idAvoir"));
            set(reply, "avoir", avoirOut(a));
        }
        db.optJSONArray("returns").put(r);
        return reply;
    }

    // ---------------------------------------------------------------- credit notes (avoirs)

    private JSONObject avoirHistory(JSONObject in) {
        String wanted = fold(in.isNull("customer") ? "" : str(in, "customer"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : list("avoirs"))
            if (wanted.isEmpty() || fold(a.optString("customer")).contains(wanted)) found.add(a);
        found.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("idAvoir")).reversed());
        JSONArray items = new JSONArray();
        for (JSONObject a : found) items.put(avoirOut(a));
        return obj("items", items);
    }

    private JSONObject avoirUpdate(JSONObject in) {
        int store = store(in, "store_id").optInt("idStore");
        int id = integer(req(in, "idAvoir"), "Numéro d'avoir");
        for (JSONObject a : list("avoirs")) {
            if (a.optInt("idAvoir") != id) continue;
            if (!a.optString("date_used").isEmpty())
                throw refuse(409, "Cet avoir a déjà été utilisé le " + a.optString("date_used") + ".");
            set(a, "date_used", today(), "idStoreUsed", store);
            return avoirOut(a);
        }
        throw refuse(404, "Avoir n°" + id + " introuvable.");
    }

    private JSONObject avoirOut(JSONObject a) {
        JSONObject o = obj("idAvoir", a.optInt("idAvoir"), "customer", a.optString("customer"), "amount", money(a.optDouble("amount")),
                "storeCreate", storeName(a.optInt("idStore")), "date_created", a.optString("date_created"),
                "date_used", a.optString("date_used"));
        if (a.has("idStoreUsed")) set(o, "storeUsed", storeName(a.optInt("idStoreUsed")));
        return o;
    }

    // ---------------------------------------------------------------- receipts of goods (stock movements)

    private JSONObject stockHistory(JSONObject in) {
        int store = store(in, "idStore").optInt("idStore");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : list("stocks")) if (r.optInt("idStore") == store) found.add(r);
        found.sort(Comparator.comparing((JSONObject r) -> LocalDate.parse(r.optString("dateStock"), DATE))
                .thenComparingInt(r -> r.optInt("idStock")).reversed());
        JSONArray a = new JSONArray();
        for (JSONObject r : found) a.put(receiptOut(r));
        return obj("stocks", a);
    }

    /** Received quantities and extras recorded, status locked, the store's stock goes up by them. */
    private JSONObject stockLock(JSONObject in, String id) {
        int store = store(in, "idStore").optInt("idStore");
        int n = integer(id, "Numéro de réception");
        JSONObject receipt = null;
        for (JSONObject r : list("stocks")) if (r.optInt("idStock") == n) receipt = r;
        if (receipt == null) throw refuse(404, "Réception n°" + n + " introuvable.");
        if (receipt.optInt("idStore") != store) throw refuse(403, "Cette réception n'appartient pas à votre boutique.");
        if (receipt.optString("status").equals("locked")) throw refuse(409, "Cette réception est déjà verrouillée.");
        if (receipt.optString("status").equals("canceled")) throw refuse(409, "Cette réception a été annulée.");
        String date = date(req(in, "date_received"), "Date de réception");
        String time = time(str(in, "time_received"), "Heure de réception");
        Map<Integer, JSONObject> byId = new HashMap<>();
        Map<JSONObject, String> modelOf = new HashMap<>();
        for (JSONObject m : arr(receipt, "models"))
            for (JSONObject it : arr(m, "items")) {
                byId.put(it.optInt("idStockItem"), it);
                modelOf.put(it, m.optString("model"));
            }
        Map<JSONObject, Integer> received = new HashMap<>();
        JSONArray items = in.optJSONArray("items");
        if (items != null)
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.optJSONObject(i);
                int itemId = integer(req(it, "idStockItem"), "Article de réception");
                JSONObject target = byId.get(itemId);
                if (target == null) throw refuse(400, "L'article n°" + itemId + " n'appartient pas à cette réception.");
                int q = count(req(it, "quantity"), "Quantité reçue", 0);
                received.put(target, it.optBoolean("is_received", true) ? q : 0);
            }
        List<Object[]> extras = new ArrayList<>();
        JSONObject extra = in.optJSONObject("extra");
        JSONArray extraItems = extra == null ? null : extra.optJSONArray("items");
        if (extraItems != null)
            for (int i = 0; i < extraItems.length(); i++) {
                JSONObject it = extraItems.optJSONObject(i);
                String model = model(str(it, "model")).optString("model");
                int size = size(req(it, "size"));
                int q = count(req(it, "quantity"), "Quantité reçue", 0);
                if (q > 0) extras.add(new Object[]{model, size, q});
            }
        int total = 0;
        for (JSONObject m : arr(receipt, "models"))
            for (JSONObject it : arr(m, "items")) {
                int q = received.getOrDefault(it, 0);
                // Pairs already recorded as received (a "processed" receipt) are already in stock.
                addStock(store, modelOf.get(it), it.optInt("size"), q - it.optInt("quantity_received", 0));
                set(it, "quantity_received", q);
                total += q;
            }
        int nextItem = 1;
        for (JSONObject r : list("stocks"))
            for (JSONObject m : arr(r, "models"))
                for (JSONObject it : arr(m, "items")) nextItem = Math.max(nextItem, it.optInt("idStockItem") + 1);
        for (Object[] e : extras) {
            String model = (String) e[0];
            int size = (Integer) e[1], q = (Integer) e[2];
            JSONObject entry = null;
            for (JSONObject m : arr(receipt, "models")) if (m.optString("model").equals(model)) entry = m;
            if (entry == null) {
                entry = obj("model", model, "items", new JSONArray());
                receipt.optJSONArray("models").put(entry);
            }
            JSONObject same = null;
            for (JSONObject it : arr(entry, "items")) if (it.optBoolean("extra") && it.optInt("size") == size) same = it;
            if (same != null) set(same, "quantity_received", same.optInt("quantity_received") + q);
            else entry.optJSONArray("items").put(obj("idStockItem", nextItem++, "size", size, "quantity", 0,
                    "quantity_received", q, "extra", true));
            addStock(store, model, size, q);
            total += q;
        }
        set(receipt, "status", "locked", "package_received", total, "date_received", date, "time_received", time);
        return receiptOut(receipt);
    }

    /** Items show the expected quantity, or the received one once the receipt is locked. */
    private JSONObject receiptOut(JSONObject r) {
        boolean locked = r.optString("status").equals("locked");
        int expected = 0, received = 0;
        JSONArray models = new JSONArray();
        for (JSONObject m : arr(r, "models")) {
            JSONArray items = new JSONArray();
            for (JSONObject it : arr(m, "items")) {
                expected += it.optInt("quantity");
                received += it.optInt("quantity_received", 0);
                int shown = locked ? it.optInt("quantity_received", 0) : it.optInt("quantity");
                items.put(obj("idStockItem", it.optInt("idStockItem"), "size", it.optInt("size"), "quantity", shown));
            }
            models.put(obj("model", m.optString("model"), "items", items));
        }
        JSONObject o = obj("idStock", r.optInt("idStock"), "dateStock", r.optString("dateStock"), "package_expected", expected,
                "package_received", received, "status", r.optString("status"), "models", models);
        if (r.has("date_received"))
            set(o, "date_received", r.optString("date_received"), "time_received", r.optString("time_received"));
        return o;
    }

    // ---------------------------------------------------------------- inventory

    /** The store's stock of each counted model and size becomes the counted quantity. */
    private JSONObject inventoryCreate(JSONObject in) {
        JSONObject user = user(in, "idUserStore");
        int store = user.optInt("idStore");
        String name = str(in, "name");
        if (name.isEmpty()) throw refuse(400, "Merci de renseigner le nom de la personne qui a fait l'inventaire.");
        String date = date(req(in, "date_inventory"), "Date de l'inventaire");
        String time = time(str(in, "time_inventory"), "Heure de l'inventaire");
        String season = in.isNull("season") ? "" : str(in, "season"), marque = in.isNull("marque") ? "" : str(in, "marque");
        if (!season.isEmpty() && !contains(db.optJSONArray("seasons"), season))
            throw refuse(400, "Saison inconnue : " + season + ".");
        if (!marque.isEmpty() && !contains(db.optJSONArray("marques"), marque))
            throw refuse(400, "Marque inconnue : " + marque + ".");
        JSONArray items = in.optJSONArray("items");
        if (items == null || items.length() == 0) throw refuse(400, "L'inventaire ne contient aucune quantité.");
        Map<String, Integer> counted = new java.util.LinkedHashMap<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i);
            String model = model(str(it, "model")).optString("model");
            int size = size(req(it, "size"));
            int q = count(req(it, "quantity"), "Quantité de " + model + " T " + size, 0);
            counted.merge(model + "/" + size, q, Integer::sum);
        }
        JSONArray lines = new JSONArray();
        for (Map.Entry<String, Integer> e : counted.entrySet()) {
            String model = e.getKey().substring(0, e.getKey().indexOf('/'));
            int size = Integer.parseInt(e.getKey().substring(e.getKey().indexOf('/') + 1));
            int before = stockOf(store, model, size);
            addStock(store, model, size, e.getValue() - before);
            lines.put(obj("model", model, "size", size, "quantity", e.getValue(), "previous", before));
        }
        JSONObject inv = obj("idInventory", nextId("inventories", "idInventory"), "idStore", store, "idUserStore", user.optInt("idUserStore"),
                "name", name, "date_inventory", date, "time_inventory", time, "season", season, "marque", marque,
                "items", lines);
        db.optJSONArray("inventories").put(inv);
        return obj("idInventory", inv.optInt("idInventory"), "count", lines.length());
    }

    // ---------------------------------------------------------------- state helpers

    private int stockOf(int store, String model, int size) {
        JSONObject s = db.optJSONObject("stock").optJSONObject(String.valueOf(store));
        JSONObject m = s == null ? null : s.optJSONObject(model);
        return m == null ? 0 : m.optInt(String.valueOf(size), 0);
    }

    private void addStock(int store, String model, int size, int delta) {
        JSONObject all = db.optJSONObject("stock");
        JSONObject s = all.optJSONObject(String.valueOf(store));
        if (s == null) set(all, String.valueOf(store), s = new JSONObject());
        JSONObject m = s.optJSONObject(model);
        if (m == null) set(s, model, m = new JSONObject());
        set(m, String.valueOf(size), m.optInt(String.valueOf(size), 0) + delta);
    }

    private List<JSONObject> list(String key) {
        return arr(db, key);
    }

    private static List<JSONObject> arr(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        List<JSONObject> l = new ArrayList<>(a.length());
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    /** A new id, above every id of that list ever seen (so an id of a deleted row is never reused). */
    private int nextId(String key, String idKey) {
        int max = lastIds.getOrDefault(key, 0);
        for (JSONObject o : list(key)) max = Math.max(max, o.optInt(idKey));
        lastIds.put(key, max + 1);
        return max + 1;
    }

    private JSONObject store(JSONObject in, String key) {
        int id = integer(req(in, key), "Boutique");
        for (JSONObject st : list("stores")) if (st.optInt("idStore") == id) return st;
        throw refuse(404, "Boutique n°" + id + " inconnue.");
    }

    private String storeName(int id) {
        for (JSONObject st : list("stores")) if (st.optInt("idStore") == id) return st.optString("storeName");
        return "";
    }

    private JSONObject user(JSONObject in, String key) {
        int id = integer(req(in, key), "Utilisateur");
        for (JSONObject u : list("users")) if (u.optInt("idUserStore") == id) return u;
        throw refuse(404, "Utilisateur n°" + id + " inconnu.");
    }

    private JSONObject findModel(String name) {
        for (JSONObject m : list("modeles")) if (m.optString("model").equals(name)) return m;
        return null;
    }

    private JSONObject model(String name) {
        if (name.isEmpty()) throw refuse(400, "Merci de renseigner le modèle de chaussure.");
        JSONObject m = findModel(name);
        if (m == null) throw refuse(404, "Le modèle " + name + " n'existe pas.");
        return m;
    }

    /** Sets key/value pairs on o (org.json's put throws a checked exception on Android's build). */
    private static JSONObject set(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static JSONObject obj(Object... kv) {
        return set(new JSONObject(), kv);
    }

    // ---------------------------------------------------------------- values (ids, sizes, quantities: numbers or strings)

    private static Object req(JSONObject in, String key) {
        if (in.isNull(key)) throw refuse(400, "Champ manquant : " + key + ".");
        return in.opt(key);
    }

    private static String str(JSONObject in, String key) {
        return in.isNull(key) ? "" : String.valueOf(in.opt(key)).trim();
    }

    private static int integer(Object v, String what) {
        String t = String.valueOf(v).trim();
        try {
            if (v instanceof Number) {
                double d = ((Number) v).doubleValue();
                if (d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE) return (int) d;
            } else {
                return Integer.parseInt(t);
            }
        } catch (NumberFormatException ignored) {
        }
        throw refuse(400, what + " invalide : « " + t + " ».");
    }

    private static int count(Object v, String what, int min) {
        int q = integer(v, what);
        if (q < min) throw refuse(400, what + " invalide : " + q + ".");
        return q;
    }

    private static int size(Object v) {
        String t = String.valueOf(v).trim().replaceFirst("^[Tt]\\s*", "");
        int z = integer(t, "Taille");
        if (z < MIN_SIZE || z > MAX_SIZE)
            throw refuse(400, "Taille invalide : " + z + " (de " + MIN_SIZE + " à " + MAX_SIZE + ").");
        return z;
    }

    private static String date(Object v, String what) {
        String t = String.valueOf(v).trim();
        try {
            return DATE.format(LocalDate.parse(t, DATE));
        } catch (RuntimeException e) {
            throw refuse(400, what + " invalide : « " + t + " » (jj-mm-aaaa attendu).");
        }
    }

    private static String time(String t, String what) {
        try {
            LocalTime.parse(t, TIME);
        } catch (RuntimeException e) {
            throw refuse(400, what + " invalide : « " + t + " ».");
        }
        return t;
    }

    private static String today() {
        return DATE.format(LocalDate.now(PARIS));
    }

    private static String now() {
        return DateTimeFormatter.ofPattern("dd-MM-uuuu HH:mm").format(Instant.now().atZone(PARIS));
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** Lower case without accents, for customer search. */
    private static String fold(String s) {
        return Normalizer.normalize(s.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static boolean contains(JSONArray a, String v) {
        for (int i = 0; i < a.length(); i++) if (v.equals(a.optString(i))) return true;
        return false;
    }

    private static JSONArray copy(JSONArray a) {
        JSONArray c = new JSONArray();
        for (int i = 0; i < a.length(); i++) c.put(a.opt(i));
        return c;
    }

    private static List<String> keys(JSONObject o) {
        List<String> l = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) l.add(it.next());
        return l;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing resource backend/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
