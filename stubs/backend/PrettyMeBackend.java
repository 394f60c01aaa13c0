// Stand-in for the app's own backend API (WebServices) and Google's geocoding API, for running and testing here.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Answers every WebServices call the app makes, plus forward/reverse geocoding, over in-memory state from a seed file. */
public class PrettyMeBackend implements HttpHandler {
    static final String TOKEN = "X-AUTH-TOKEN";
    public final JsonObject db;
    final JsonObject meta;
    final JsonArray customers;
    final Map<String, JsonObject> tokens = new HashMap<>(), items = new HashMap<>(), offers = new HashMap<>(), txns = new HashMap<>();
    final Map<String, Integer> otps = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Random rnd = new Random();
    int seq = 100;

    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    PrettyMeBackend(JsonObject seed) {
        db = seed;
        meta = db.getAsJsonObject("metadata");
        customers = db.getAsJsonArray("customers");
        // Catalogue index: every sub-category knows its group (serviceId, serviceName) and tab (category)
        for (JsonElement t : db.getAsJsonArray("tabs")) {
            JsonObject tab = t.getAsJsonObject();
            if (!tab.has("services")) continue;
            for (JsonElement g : tab.getAsJsonArray("services")) {
                JsonObject group = g.getAsJsonObject();
                if ("small_no_overlay".equals(s(tab, "layoutType"))) offers.put(s(group, "id"), group);
                for (JsonElement e : group.getAsJsonArray("subCategoriesList")) {
                    JsonObject sub = e.getAsJsonObject();
                    sub.addProperty("serviceId", s(group, "id"));
                    sub.addProperty("serviceName", s(group, "serviceName"));
                    sub.addProperty("category", s(tab, "name"));
                    items.put(s(group, "id") + "|" + s(sub, "subCatName"), sub);
                    items.put(s(group, "serviceName") + "|" + s(sub, "subCatName"), sub);
                }
            }
        }
        for (JsonElement e : customers) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("token")) tokens.put(s(c, "token"), c);
            for (JsonElement b : arr(c, "bookings")) {
                JsonObject booking = b.getAsJsonObject();
                booking.add("subCategoriesList", price(booking.getAsJsonArray("subCategoriesList")));
                seq++;
            }
        }
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) with the state of the given seed file. */
    public static HttpServer start(int port, String seedPath) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new PrettyMeBackend(JsonParser.parseString(seed).getAsJsonObject()));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println("Pretty Me backend listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            out = route(ex);
        } catch (ApiError e) {
            status = e.status;
            out = obj("errorMessage", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = obj("errorMessage", "Server error: " + e);
        }
        if (out != null) send(ex, status, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    JsonElement route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), key = ex.getRequestMethod() + " " + path;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] raw = ex.getRequestBody().readAllBytes();
        String text = new String(raw, StandardCharsets.UTF_8);
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        Map<String, String> f = type.startsWith("application/x-www-form-urlencoded") ? params(text) : new HashMap<>();
        JsonElement json = type.startsWith("application/json") ? JsonParser.parseString(text) : null;
        JsonObject body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();

        // This handler ignores any key parameter and answers only from the seeded places list.
        // Google's Geocoding API instead answers REQUEST_DENIED when a request lacks a valid key.
        if (key.equals("GET /maps/api/geocode/json")) return geocode(q);
        if (key.startsWith("GET /images/")) {
            byte[] img = images.get(path.substring(8));
            if (img == null) throw new ApiError(404, "No such image.");
            send(ex, 200, img.length > 1 && img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
            return null;
        }
        switch (key) {
            case "POST /api/anon/sendOTP": return sendOtp(body);
            case "POST /api/anon/generatePasswordResetToken": return resetToken(f);
            case "POST /api/anon/forgotPassword": return forgotPassword(f);
            case "POST /api/customer/fbLogin": return fbLogin(ex, body);
            case "POST /api/customer/signup": return signup(ex, body);
            case "POST /api/customer/login": {
                JsonObject c = find("email", s(body, "email"));
                if (c == null || s(c, "password").isEmpty() || !s(body, "password").equals(s(c, "password")))
                    throw new ApiError(401, "Incorrect credentials.");
                return session(ex, c, body, UUID.randomUUID().toString());
            }
            default:
        }
        String token = ex.getRequestHeaders().getFirst(TOKEN);
        JsonObject c = token == null ? null : tokens.get(token);
        if (c == null) throw new ApiError(401, "Your session has expired. Please sign in again.");
        switch (key) {
            case "POST /api/customer/loginViaToken": return session(ex, c, body, token);
            case "GET /api/customer/metadata": return meta;
            case "POST /api/customer/updateProfile": return updateProfile(c, f);
            case "POST /api/customer/changePassword": {
                if (!s(c, "password").equals(f.get("currentPassword")))
                    throw new ApiError(400, "Current password is incorrect.");
                c.addProperty("password", required(f.get("newPassword"), "Please enter the new password."));
                return new JsonPrimitive("Password changed successfully.");
            }
            case "POST /api/customer/imageUpload": return imageUpload(ex, c, type, raw);
            case "GET /api/customer/getServices": {
                JsonObject o = new JsonObject();
                o.add("tabs", db.get("tabs"));
                if (meta.has("latestOffer")) o.add("LatestOffer", meta.get("latestOffer"));
                return o;
            }
            case "GET /api/customer/checkOfferAvailed": return checkOffer(c, q.get("offerId"));
            case "POST /api/customer/checkout": {
                JsonArray list = json != null && json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
                double sub = subTotal(price(list));
                if (sub < d(meta, "minOrderValue"))
                    throw new ApiError(400, "Minimum order value is " + meta.get("minOrderValue") + " INR.");
                return totals(c, sub, 0);
            }
            case "POST /api/customer/applyPromoCode": {
                double amount = Double.parseDouble(required(f.get("amount"), "Invalid amount."));
                JsonObject p = promo(f.get("promoCodeText"), amount);
                double disc = discount(p, amount);
                JsonObject o = totals(c, amount, disc);
                o.addProperty("couponDiscount", disc);
                o.add("benefitType", p.get("benefitType"));
                o.addProperty("couponMessage", "Promo code " + s(p, "code") + " applied: you save " + disc + " INR.");
                return o;
            }
            case "POST /api/customer/createBooking": return createBooking(c, body);
            case "POST /api/customer/checkPaymentStatus": return paymentStatus(c, f);
            case "GET /api/customer/getCustomerBookings": {
                JsonArray list = new JsonArray();
                JsonArray all = c.getAsJsonArray("bookings");
                for (int i = all.size() - 1; i >= 0; i--) list.add(all.get(i));
                return obj("bookings", list);
            }
            case "POST /api/customer/cancelBooking": {
                JsonObject b = booking(c, f.get("bookingId"));
                String st = s(b, "status");
                if (st.equals("COMPLETED") || st.equals("CANCELED") || st.equals("REJECTED"))
                    throw new ApiError(400, "This booking can no longer be cancelled.");
                b.addProperty("status", "CANCELED");
                c.addProperty("walletAmount", r2(d(c, "walletAmount") + d(b, "walletDiscount")));
                return b;
            }
            case "POST /api/customer/rating": return rate(c, f);
            case "POST /api/customer/feedback": {
                String fbText = required(f.get("feedback"), "Please enter feedback.");
                JsonObject fb = obj("feedback", new JsonPrimitive(fbText));
                fb.addProperty("email", s(c, "email"));
                arr(db, "feedback").add(fb);
                return obj("message", new JsonPrimitive("Thank you for your feedback."));
            }
            case "GET /api/customer/getWalletMoney": return c.get("walletAmount");
            case "GET /api/customer/getWalletData": {
                JsonObject o = new JsonObject();
                o.add("walletBalance", c.get("walletAmount"));
                o.add("walletDesc", meta.get("walletDesc"));
                o.add("walletOffers", db.get("walletOffers"));
                o.add("redeemOptions", db.get("redeemOptions"));
                o.add("showReferralCodeInWallet", meta.get("showReferralCodeInWallet"));
                return o;
            }
            case "POST /api/customer/redeemWalletMoney": return redeem(c, f);
            case "GET /api/customer/getNearbySalons": return salons(q);
            default:
        }
        if (key.startsWith("POST /api/customer/createTransaction/")) {
            double amount = Double.parseDouble(path.substring(path.lastIndexOf('/') + 1));
            if (amount <= 0) throw new ApiError(400, "Invalid amount.");
            JsonObject t = new JsonObject();
            t.addProperty("_id", "txn" + ++seq);
            t.addProperty("accessToken", UUID.randomUUID().toString());
            t.addProperty("amount", amount);
            JsonObject stored = t.deepCopy();
            stored.addProperty("status", "PENDING");
            stored.addProperty("customer", s(c, "email"));
            txns.put(s(t, "_id"), stored);
            return t;
        }
        throw new ApiError(404, "No such endpoint: " + key);
    }

    // ---- accounts

    JsonObject view(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.remove("password");
        v.remove("token");
        v.remove("bookings");
        JsonArray b = c.getAsJsonArray("bookings");
        if (b.size() > 0) v.add("latestBooking", b.get(b.size() - 1));
        v.add("metadata", meta);
        return v;
    }

    JsonObject session(HttpExchange ex, JsonObject c, JsonObject body, String token) {
        tokens.put(token, c);
        if (body.has("deviceToken")) c.add("deviceToken", body.get("deviceToken"));
        try {
            // Headers would rewrite the name as "X-auth-token"; the app looks for it as the real API sends it
            java.lang.reflect.Field map = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(ex.getResponseHeaders())).put(TOKEN, new ArrayList<>(List.of(token)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("run with --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED", e);
        }
        return view(c);
    }

    JsonObject find(String field, String value) {
        for (JsonElement e : customers)
            if (value != null && !value.isEmpty() && value.equalsIgnoreCase(s(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        return null;
    }

    JsonElement sendOtp(JsonObject b) {
        String contact = required(s(b, "contact"), "Please enter phone number");
        if (find("email", s(b, "email")) != null) throw new ApiError(400, "This e-mail is already registered. Please sign in.");
        if (find("contact", contact) != null) throw new ApiError(400, "This phone number is already registered.");
        if (b.has("usedPromoCode") && find("promoCode", s(b, "usedPromoCode")) == null)
            throw new ApiError(400, "Invalid referral code.");
        int otp = 1000 + rnd.nextInt(9000);
        otps.put(contact, otp);
        System.out.println("OTP for " + contact + ": " + otp);
        return new JsonPrimitive("OTP sent to " + contact);
    }

    JsonElement signup(HttpExchange ex, JsonObject b) {
        String contact = s(b, "contact");
        Integer otp = otps.get(contact);
        if (otp == null || !b.has("otp") || b.get("otp").getAsInt() != otp) throw new ApiError(400, "Invalid OTP. Please try again.");
        if (find("email", s(b, "email")) != null) throw new ApiError(400, "This e-mail is already registered. Please sign in.");
        otps.remove(contact);
        JsonObject c = new JsonObject();
        for (String k : new String[]{"name", "contact", "email", "password", "dateOfBirth", "anniversary", "fbId", "userImageUrl", "usedPromoCode"})
            if (b.has(k)) c.add(k, b.get(k));
        String code;
        do {
            String letters = (s(b, "name") + "PRETTY").replaceAll("[^A-Za-z]", "").toUpperCase();
            code = letters.substring(0, 5) + (100 + rnd.nextInt(900));
        } while (find("promoCode", code) != null);
        c.addProperty("promoCode", code);
        c.addProperty("walletAmount", 0.0);
        c.add("bookings", new JsonArray());
        JsonObject referrer = find("promoCode", s(b, "usedPromoCode"));
        if (referrer != null) {
            double bonus = d(db, "referralBonus");
            c.addProperty("walletAmount", bonus);
            referrer.addProperty("walletAmount", r2(d(referrer, "walletAmount") + bonus));
        }
        customers.add(c);
        return session(ex, c, b, UUID.randomUUID().toString());
    }

    JsonElement fbLogin(HttpExchange ex, JsonObject b) {
        JsonObject fb = db.getAsJsonObject("fbUsers").getAsJsonObject(String.valueOf(s(b, "fbAccessToken")));
        if (fb == null) throw new ApiError(400, "Facebook login failed. Please try again.");
        JsonObject c = find("fbId", s(fb, "fbId"));
        if (c == null) c = find("email", s(fb, "email"));
        if (c == null) return fb.deepCopy(); // not registered yet: no token, the app goes on to sign-up
        c.add("fbId", fb.get("fbId"));
        return session(ex, c, b, UUID.randomUUID().toString());
    }

    JsonElement resetToken(Map<String, String> f) {
        JsonObject c = find("email", f.get("emailId"));
        if (c == null) throw new ApiError(400, "No account found with this e-mail.");
        String code = String.valueOf(100000 + rnd.nextInt(900000));
        resetCodes.put(s(c, "email"), code);
        System.out.println("Password reset code for " + s(c, "email") + ": " + code);
        return new JsonPrimitive("A reset code has been sent to " + s(c, "email"));
    }

    JsonElement forgotPassword(Map<String, String> f) {
        JsonObject c = find("email", f.get("emailId"));
        String code = c == null ? null : resetCodes.get(s(c, "email"));
        if (code == null || !code.equals(f.get("accessToken"))) throw new ApiError(400, "Invalid reset code.");
        c.addProperty("password", required(f.get("newPassword"), "Please enter password"));
        resetCodes.remove(s(c, "email"));
        return new JsonPrimitive("Password updated successfully.");
    }

    JsonElement updateProfile(JsonObject c, Map<String, String> f) {
        if (f.containsKey("name")) c.addProperty("name", required(f.get("name").trim(), "Please enter name"));
        for (String k : new String[]{"dateOfBirth", "anniversary"})
            if (f.containsKey(k)) c.addProperty(k, f.get(k));
        return view(c);
    }

    JsonElement imageUpload(HttpExchange ex, JsonObject c, String type, byte[] raw) {
        // multipart/form-data: find the part named userImage; ISO-8859-1 keeps bytes one to one
        String all = new String(raw, StandardCharsets.ISO_8859_1), sep = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : all.split(java.util.regex.Pattern.quote(sep))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0 || !part.substring(0, start).contains("name=\"userImage\"")) continue;
            String id = "img" + ++seq;
            images.put(id, part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            c.addProperty("userImageUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/" + id);
            return c.get("userImageUrl");
        }
        throw new ApiError(400, "No image received.");
    }

    // ---- catalogue, checkout and bookings

    JsonElement checkOffer(JsonObject c, String offerId) {
        if (!offers.containsKey(offerId)) throw new ApiError(404, "This offer no longer exists.");
        for (JsonElement e : c.getAsJsonArray("bookings")) {
            if (s(e.getAsJsonObject(), "status").equals("CANCELED")) continue;
            for (JsonElement i : e.getAsJsonObject().getAsJsonArray("subCategoriesList"))
                if (offerId.equals(s(i.getAsJsonObject(), "serviceId")))
                    throw new ApiError(400, "You have already availed this offer.");
        }
        JsonObject o = obj("offerId", new JsonPrimitive(offerId));
        o.addProperty("available", true);
        return o;
    }

    /** The basket's items as the catalogue has them (catalogue prices). */
    JsonArray price(JsonArray list) {
        if (list == null || list.size() == 0) throw new ApiError(400, "Your basket is empty.");
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject i = e.getAsJsonObject(), item = items.get(s(i, "serviceId") + "|" + s(i, "subCatName"));
            if (item == null) item = items.get(s(i, "serviceName") + "|" + s(i, "subCatName"));
            if (item == null) throw new ApiError(400, "Unknown service: " + s(i, "subCatName"));
            out.add(item.deepCopy());
        }
        return out;
    }

    static double subTotal(JsonArray items) {
        double sum = 0;
        for (JsonElement e : items) sum += d(e.getAsJsonObject(), "subCatPrice");
        return r2(sum);
    }

    JsonObject totals(JsonObject c, double subTotal, double discount) {
        double base = Math.max(0, subTotal - discount), tax = r2(base * d(db, "taxPercent") / 100), net = r2(base + tax);
        double balance = d(c, "walletAmount"), pct = d(meta, "walletDiscountPercentage");
        double max = r2(Math.min(balance, net * pct / 100));
        JsonObject t = new JsonObject();
        t.addProperty("subTotal", subTotal);
        t.addProperty("tax", tax);
        t.add("taxLabel", db.get("taxLabel"));
        t.addProperty("netAmount", net);
        t.addProperty("amountToPay", net);
        t.addProperty("walletBalance", balance);
        t.addProperty("maxWalletRedemption", max);
        t.addProperty("canUseWalletMoney", max > 0);
        if (max > 0) t.addProperty("walletUsageMessage", "You can pay up to " + (int) pct + "% of this order (" + max + " INR) from your wallet.");
        return t;
    }

    JsonObject promo(String code, double amount) {
        for (JsonElement e : db.getAsJsonArray("promoCodes")) {
            JsonObject p = e.getAsJsonObject();
            if (!s(p, "code").equalsIgnoreCase(String.valueOf(code).trim())) continue;
            if (amount < d(p, "minAmount"))
                throw new ApiError(400, "Promo code " + s(p, "code") + " needs an order of at least " + p.get("minAmount") + " INR.");
            return p;
        }
        throw new ApiError(400, "Invalid promo code.");
    }

    static double discount(JsonObject p, double amount) {
        double max = p.has("maxDiscount") ? d(p, "maxDiscount") : amount;
        return r2(Math.min(Math.min(max, amount), amount * d(p, "percent") / 100 + d(p, "flat")));
    }

    JsonElement createBooking(JsonObject c, JsonObject b) {
        required(s(b, "startTime"), "Please select date & time.");
        JsonArray list = price(b.getAsJsonArray("subCategoriesList"));
        double sub = subTotal(list);
        for (JsonElement e : list)
            if (offers.containsKey(s(e.getAsJsonObject(), "serviceId"))) checkOffer(c, s(e.getAsJsonObject(), "serviceId"));
        boolean atSalon = "SALON".equals(s(b, "servicePreference"));
        if (atSalon || b.has("salonId")) {
            if (salon(s(b, "salonId")) == null) throw new ApiError(400, "Please select salon.");
        }
        if (!atSalon) required(s(b, "address"), "Please select an address.");
        double disc = b.has("promoCode") ? discount(promo(s(b, "promoCode"), sub), sub) : 0;
        double wallet = Math.min(Math.max(0, d(b, "walletDiscount")), d(totals(c, sub, disc), "maxWalletRedemption"));
        if (b.has("transactionId")) {
            JsonObject t = txns.get(s(b, "transactionId"));
            if (t == null || !s(t, "customer").equals(s(c, "email")) || !s(t, "status").equals("PAID"))
                throw new ApiError(400, "Payment not completed.");
            t.addProperty("status", "USED");
        }
        b.addProperty("_id", "bk" + ++seq);
        b.addProperty("appointmentId", "PM" + (10000 + seq));
        b.addProperty("status", "INITIATED");
        b.add("subCategoriesList", list);
        b.addProperty("discount", disc);
        b.addProperty("walletDiscount", wallet);
        b.remove("serviceProvider");
        b.remove("ratingByCustomer");
        c.addProperty("walletAmount", r2(d(c, "walletAmount") - wallet));
        c.getAsJsonArray("bookings").add(b);
        return b;
    }

    JsonElement paymentStatus(JsonObject c, Map<String, String> f) {
        JsonObject t = txns.get(String.valueOf(f.get("transactionId")));
        if (t == null || !s(t, "customer").equals(s(c, "email"))) throw new ApiError(404, "Unknown transaction.");
        if (!s(t, "accessToken").equals(f.get("paymentAccessToken")) || f.get("paymentId") == null)
            throw new ApiError(400, "Payment could not be verified.");
        t.addProperty("status", "PAID");
        t.addProperty("paymentId", f.get("paymentId"));
        t.addProperty("orderId", f.get("orderId"));
        return new JsonPrimitive("Payment successful");
    }

    JsonObject booking(JsonObject c, String id) {
        for (JsonElement e : c.getAsJsonArray("bookings"))
            if (s(e.getAsJsonObject(), "_id").equals(id)) return e.getAsJsonObject();
        throw new ApiError(404, "Booking not found.");
    }

    JsonElement rate(JsonObject c, Map<String, String> f) {
        JsonObject b = booking(c, f.get("bookingId"));
        int stars = Integer.parseInt(required(f.get("ratingStar"), "Please select a rating."));
        if (!s(b, "status").equals("COMPLETED")) throw new ApiError(400, "Only completed bookings can be rated.");
        if (b.has("ratingByCustomer")) throw new ApiError(400, "This booking is already rated.");
        if (stars < 1 || stars > 5) throw new ApiError(400, "Please select a rating.");
        JsonObject r = new JsonObject();
        r.addProperty("stars", stars);
        r.addProperty("comment", f.containsKey("comment") ? f.get("comment") : "");
        b.add("ratingByCustomer", r);
        return b;
    }

    // ---- wallet

    JsonElement redeem(JsonObject c, Map<String, String> f) {
        JsonObject option = null;
        for (JsonElement e : db.getAsJsonArray("redeemOptions"))
            if (s(e.getAsJsonObject(), "_id").equals(f.get("redeemOptionId"))) option = e.getAsJsonObject();
        if (option == null) throw new ApiError(400, "Please select an option for redemption.");
        int amount = Integer.parseInt(required(f.get("amount"), "Please enter correct redeem amount."));
        if (amount <= 0) throw new ApiError(400, "Please enter correct redeem amount.");
        if (amount > d(c, "walletAmount")) throw new ApiError(400, "Redeem amount cannot be greater than wallet balance.");
        double left = r2(d(c, "walletAmount") - amount);
        c.addProperty("walletAmount", left);
        JsonObject o = obj("message", new JsonPrimitive("Your request to redeem " + amount + " INR as " + s(option, "title") + " has been received."));
        o.addProperty("result", left);
        return o;
    }

    // ---- places

    JsonObject salon(String id) {
        for (JsonElement e : db.getAsJsonArray("salons"))
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    JsonElement salons(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("latitude")), lng = Double.parseDouble(q.get("longitude"));
        double max = q.containsKey("maxDistance") && Integer.parseInt(q.get("maxDistance")) > 0
                ? Integer.parseInt(q.get("maxDistance")) : d(db, "defaultSalonRadiusKm");
        String where = q.get("serviceLocation");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("salons")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            double km = km(lat, lng, d(s, "latitude"), d(s, "longitude"));
            if (km > max || (where != null && !s.getAsJsonArray("serviceLocations").contains(new JsonPrimitive(where)))) continue;
            s.addProperty("distanceFromSource", r2(km));
            found.add(s);
        }
        found.sort(Comparator.comparingDouble(s -> d(s, "distanceFromSource")));
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return out;
    }

    JsonElement geocode(Map<String, String> q) {
        List<JsonObject> found = new ArrayList<>();
        JsonArray places = db.getAsJsonArray("places");
        // Reverse lookup here keeps only the one nearest seeded place. Google's reverse geocoding
        // usually returns several results for a point, from the most specific address to broader
        // areas.
        if (q.containsKey("latlng")) {
            String[] ll = q.get("latlng").split(",");
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim()), best = Double.MAX_VALUE;
            for (JsonElement e : places) {
                double km = km(lat, lng, d(e.getAsJsonObject(), "lat"), d(e.getAsJsonObject(), "lng"));
                if (km < best) {
                    best = km;
                    found.clear();
                    found.add(e.getAsJsonObject());
                }
            }
        } else {
            String text = required(q.get("address"), "latlng or address is required").toLowerCase().trim();
            for (JsonElement e : places)
                if (address(e.getAsJsonObject()).toLowerCase().contains(text)) found.add(e.getAsJsonObject());
        }
        JsonArray results = new JsonArray();
        for (JsonObject p : found) {
            JsonObject r = new JsonObject(), geometry = new JsonObject(), location = new JsonObject();
            r.addProperty("formatted_address", address(p));
            location.add("lat", p.get("lat"));
            location.add("lng", p.get("lng"));
            geometry.add("location", location);
            r.add("geometry", geometry);
            JsonArray parts = new JsonArray();
            parts.add(component(s(p, "name"), "point_of_interest", "establishment"));
            parts.add(component(s(p, "area"), "sublocality", "political"));
            parts.add(component(s(p, "city"), "locality", "political"));
            parts.add(component(s(p, "state"), "administrative_area_level_1", "political"));
            // The country component is fixed to India for every place. Google derives it from the
            // actual location.
            parts.add(component("India", "country", "political"));
            r.add("address_components", parts);
            results.add(r);
        }
        JsonObject o = obj("status", new JsonPrimitive(results.size() == 0 ? "ZERO_RESULTS" : "OK"));
        o.add("results", results);
        return o;
    }

    static String address(JsonObject p) {
        return s(p, "name") + ", " + s(p, "area") + ", " + s(p, "city") + ", " + s(p, "state") + ", India";
    }

    static JsonObject component(String name, String... types) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", name);
        o.addProperty("short_name", name);
        JsonArray t = new JsonArray();
        for (String type : types) t.add(type);
        o.add("types", t);
        return o;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    // ---- helpers

    static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static double d(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String required(String v, String message) {
        if (v == null || v.trim().isEmpty()) throw new ApiError(400, message);
        return v;
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonObject obj(String k, Object v) {
        JsonObject o = new JsonObject();
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else o.addProperty(k, String.valueOf(v));
        return o;
    }
}
