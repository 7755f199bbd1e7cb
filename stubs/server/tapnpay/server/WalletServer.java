// Part of the wallet server replacement (stubs/): the HTTPS server under /MOB/ with the login, card, transfer, statement, top-up and QR calls.
package tapnpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WalletServer {
    /** Password of the key store stubs/data/server.p12 (self-signed certificate for localhost and 127.0.0.1). */
    static final char[] KEY_STORE_PASSWORD = "tapnpay-stub".toCharArray();

    private final HttpsServer server;
    private final File dir;
    private Store store;
    private BillsApi bills;
    private BusApi bus;

    private WalletServer(int port, File dir) throws Exception {
        this.dir = dir;
        reset();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEY_STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");   // the first provider: Conscrypt under Robolectric
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "wallet-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/MOB/", this::exchange);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free one), with the data of stubs/data. */
    public static WalletServer start(int port) throws Exception {
        return new WalletServer(port, dataDir());
    }

    static File dataDir() {
        String stubs = System.getProperty("tapnpay.stubs");
        if (stubs != null) return new File(stubs, "data").isDirectory() ? new File(stubs, "data") : new File(stubs);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile())
            if (new File(d, "stubs/data").isDirectory()) return new File(d, "stubs/data");
        throw new IllegalStateException("stubs/data not found: run from the project or set -Dtapnpay.stubs=<stubs dir>");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Reloads every data file, forgetting sessions, OTPs, SMS and every change made since. */
    public synchronized void reset() {
        try {
            store = new Store(dir);
            bills = new BillsApi(store, dir);
            bus = new BusApi(store, dir);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the data in " + dir, e);
        }
    }

    public synchronized double balance(String mobile) {
        JsonObject a = store.accounts.get(mobile);
        if (a == null) throw new IllegalArgumentException("no account " + mobile);
        return a.get("Balance").getAsDouble();
    }

    /** The last SMS text sent to mobile, or null. */
    public synchronized String lastSms(String mobile) {
        return store.sms.get(mobile);
    }

    public static void main(String[] args) throws Exception {
        WalletServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Wallet server replacement at https://localhost:" + s.port() + "/MOB/ (data " + s.dir + ")");
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath().substring("/MOB/".length());
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject body;
            try {
                body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, 400, "The request body is not a JSON object.");
            }
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, query, body, ex.getRequestHeaders());
            }
        } catch (ApiError e) {
            status = e.httpStatus;
            reply = fail(e.errorCode, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = fail(500, "Server error: " + e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", true);
        o.addProperty("Message", message);
        o.addProperty("ErrorCode", 0);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject fail(int errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", false);
        o.addProperty("Message", message);
        o.addProperty("ErrorCode", errorCode);
        return o;
    }

    static String sha512Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0128x", new BigInteger(1, d)).toUpperCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signed-in caller's mobile, after checking the headers' device, session and secret key. */
    private String signedIn(Headers h, int suspendedStatus) throws ApiError {
        String mobile = nz(h.getFirst("X-WalletMobileNo")), device = nz(h.getFirst("X-DeviceId"));
        JsonObject a = store.accounts.get(mobile);
        if (a == null || !Store.verified(a, device)) throw new ApiError(401, 401, "Please log in first.");
        String token = store.token(mobile, device);
        if (token == null || !sha512Hex(device + mobile + token).equals(h.getFirst("X-SecretKey")))
            throw new ApiError(401, 401, "Your session has expired, please log in again.");
        Store.active(a, suspendedStatus);
        return mobile;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private JsonObject route(String method, String path, Map<String, String> q, JsonObject b, Headers h) throws ApiError {
        String p = path.toLowerCase(Locale.ROOT);
        switch (p) {
            case "api/user/login": return login(b);
            case "api/user/otpgenerate": return otpGenerate(b);
            case "api/user/loginotpvalidation": return otpValidation(b);
            case "api/user/settoken": return setToken(b);
            default: break;
        }
        String mobile = signedIn(h, p.equals("api/card/cardauth") ? 200 : 403);
        if (p.startsWith("api/citycorp/") || p.startsWith("api/municipal/") || p.equals("api/card/gettransactiondetail"))
            return ok("Success", bills.handle(method, path, q, b, mobile));
        if (p.startsWith("api/busticket/")) return ok("Success", bus.handle(method, path, q, b, mobile));
        if (p.startsWith("api/card/getbalance/")) return getBalance(mobile, path.substring("api/card/getBalance/".length()));
        switch (p) {
            case "api/card/cardauth": return cardAuth(mobile, b);
            case "api/card/updatecardpin": return updateCardPin(mobile, b, h.getFirst("X-DeviceId"));
            case "api/card/linkaccountbymobile": return linkAccount(mobile, b);
            case "api/fundtransfer/transferdetail": return transferDetail(mobile, b);
            case "api/fundtransfer/confirmtransfer": return confirmTransfer(mobile, b);
            case "api/card/ministatement": return miniStatement(mobile, b);
            case "api/card/detailstatement": return detailStatement(mobile, b);
            case "api/mobilereload/telcolist": return ok("Success", store.operators);
            case "api/mobilereload/reloaddetail": return reloadDetail(mobile, b);
            case "api/mobilereload/paymentconfirm": return reloadConfirm(mobile, b);
            case "api/qrcodemanagement/merchantdetails": return merchantDetails(q.get("MID"));
            case "api/qrcodemanagement/payment": return qrPayment(mobile, b);
            default: throw new ApiError(404, 404, "No such service: " + method + " " + path);
        }
    }

    // ---- login, OTP, session, card ----

    private JsonObject login(JsonObject b) throws ApiError {
        String mobile = Store.str(b, "WalletMobileNo"), device = Store.str(b, "DeviceId");
        JsonObject a = store.account(mobile);
        Store.active(a, 200);
        store.checkPin(mobile, Store.str(b, "CardPin"));
        JsonObject data = new JsonObject();
        data.addProperty("WalletMobileNo", mobile);
        data.addProperty("CardPAN", Store.str(a, "CardPAN"));
        if (Store.verified(a, device)) {
            data.addProperty("Token", store.openSession(mobile, device));
            data.addProperty("UserName", Store.str(a, "UserName"));
            return ok("Login successful.", data);
        }
        store.pending.add(mobile + "|" + device);
        boolean first = a.getAsJsonArray("Devices").size() == 0;
        if (first) data.addProperty("OTPTxnID", store.sendOtp(mobile, device, "Login"));
        JsonObject r = ok(first ? "Verify this device with the OTP sent to your mobile." : "This device is new to your account.", data);
        r.addProperty("ErrorCode", first ? 1 : 2);
        return r;
    }

    private JsonObject otpGenerate(JsonObject b) throws ApiError {
        String mobile = Store.str(b, "MobileNo");
        Store.active(store.account(mobile), 200);
        JsonObject data = new JsonObject();
        data.addProperty("OTPTxnID", store.sendOtp(mobile, Store.str(b, "DeviceId"), Store.str(b, "OTPType")));
        data.addProperty("mobileNo", mobile);
        return ok("OTP sent to " + mobile + ".", data);
    }

    private JsonObject otpValidation(JsonObject b) throws ApiError {
        String mobile = Store.str(b, "WalletMobileNo"), device = Store.str(b, "DeviceId");
        JsonObject a = store.account(mobile);
        store.useOtp(Store.str(b, "OTPTxnID"), mobile, device, Store.str(b, "OTPCode"));
        if (!store.pending.remove(mobile + "|" + device) && !Store.verified(a, device))
            throw new ApiError(107, "Log in with your PIN on this device first.");
        if (!Store.verified(a, device)) a.getAsJsonArray("Devices").add(device);
        JsonObject data = new JsonObject();
        data.addProperty("Token", store.openSession(mobile, device));
        data.addProperty("WalletMobileNo", mobile);
        data.addProperty("UserName", Store.str(a, "UserName"));
        return ok("Device verified.", data);
    }

    private JsonObject setToken(JsonObject b) throws ApiError {
        String mobile = Store.str(b, "WalletMobileNo"), device = Store.str(b, "DeviceId");
        JsonObject a = store.account(mobile);
        Store.active(a, 200);
        if (!Store.verified(a, device) || !store.tokens.containsKey(mobile + "|" + device))
            throw new ApiError(401, "No session of this device to renew, please log in.");
        return ok(store.openSession(mobile, device), null);
    }

    private JsonObject getBalance(String mobile, String of) throws ApiError {
        if (!of.equals(mobile)) throw new ApiError(403, 106, "You can only see your own balance.");
        JsonObject data = new JsonObject();
        data.addProperty("Balance", store.balance(mobile));
        return ok("Success", data);
    }

    private JsonObject cardAuth(String mobile, JsonObject b) throws ApiError {
        store.owner(mobile, Store.str(b, "CardPAN"));
        store.checkPin(mobile, Store.str(b, "CardPIN"));
        return ok("PIN verified.", null);
    }

    private JsonObject updateCardPin(String mobile, JsonObject b, String device) throws ApiError {
        JsonObject a = store.owner(mobile, Store.str(b, "CardPAN"));
        store.useOtp(Store.str(b, "OTPTxnID"), mobile, device, Store.str(b, "OTPCode"));
        store.checkPin(mobile, Store.str(b, "CurrentCardPIN"));
        String pin = Store.str(b, "NewCardPIN");
        if (!pin.equals(Store.str(b, "ConfirmNewCardPIN"))) throw new ApiError(108, "The new PINs do not match.");
        if (!pin.matches("\\d{4}")) throw new ApiError(108, "The PIN must be 4 digits.");
        a.addProperty("CardPIN", pin);
        return ok("PIN changed.", null);
    }

    // ---- send money ----

    private JsonObject linkAccount(String mobile, JsonObject b) throws ApiError {
        JsonObject to = receiver(mobile, Store.str(b, "MobileNo"));
        JsonObject data = new JsonObject();
        data.addProperty("CardPAN", Store.str(to, "CardPAN"));
        data.addProperty("OwnerName", Store.str(to, "UserName"));
        return ok("Success", data);
    }

    private JsonObject receiver(String mobile, String to) throws ApiError {
        if (to.equals(mobile)) throw new ApiError(110, "You cannot send money to your own wallet.");
        JsonObject a = store.account(to);
        if (!Store.str(a, "Status").equalsIgnoreCase("Active")) throw new ApiError(111, "The receiver's wallet is not active.");
        return a;
    }

    private JsonObject transferDetail(String mobile, JsonObject b) throws ApiError {
        store.owner(mobile, Store.str(b, "CardPAN"));
        double[] c = store.charges("SEND MONEY", Store.amount(Store.str(b, "TransferAmount")));
        JsonObject r = store.rule("SEND MONEY"), data = new JsonObject();
        data.addProperty("CustSvcFee", c[0]);
        data.addProperty("CustSvcFeeTax", c[1]);
        data.addProperty("ProdTax", c[2]);
        data.add("MinAmount", r.get("MinAmount"));
        data.add("MaxAmount", r.get("MaxAmount"));
        data.add("ProdItemID", r.get("ProdItemID"));
        return ok("Success", data);
    }

    private JsonObject confirmTransfer(String mobile, JsonObject b) throws ApiError {
        store.owner(mobile, Store.str(b, "SrcCardPAN"));
        if (!Store.str(b, "SrcMobileNo").equals(mobile)) throw new ApiError(106, "The sender is not the signed-in wallet.");
        store.checkPin(mobile, Store.str(b, "SrcCardPIN"));
        String dest = Store.str(b, "DestMobileNo");
        JsonObject to = receiver(mobile, dest);
        if (!Store.str(to, "CardPAN").equals(Store.str(b, "DestCardPAN"))) throw new ApiError(113, "The receiver's card does not match.");
        double amount = Store.amount(Store.str(b, "TransferAmt"));
        double[] c = store.charges("SEND MONEY", amount);
        JsonObject row = new JsonObject();
        row.addProperty("BeneficiaryTransfer", dest);
        row.addProperty("Product", "Send Money");
        String id = store.debit(mobile, "SEND MONEY", amount, c[0], c[1] + c[2], row);
        JsonObject in = new JsonObject();
        in.addProperty("BeneficiaryOwner", mobile);
        in.addProperty("Product", "Received Money");
        store.post(dest, "RECEIVED MONEY", "IN", amount, 0, 0, in, id);
        return ok("Send Money successful.", receipt(mobile, "SEND MONEY", id));
    }

    /** HostTxnId and today's count and total of that type, the receipt's "quantity" and "total". */
    private JsonObject receipt(String mobile, String type, String id) {
        double[] today = store.todayOut(mobile, type);
        JsonObject data = new JsonObject();
        data.addProperty("HostTxnId", id);
        data.addProperty("TotalCount", String.valueOf((int) today[0]));
        data.addProperty("TotalAmount", String.valueOf(today[1]));
        data.addProperty("Description", type);
        data.addProperty("Stage", "Completed");
        return data;
    }

    // ---- statements ----

    /** {start of DateFrom, end of DateTo} of a statement request on the caller's own card. */
    private long[] period(String mobile, JsonObject b) throws ApiError {
        store.owner(mobile, Store.str(b, "CardPAN"));
        if (!Store.str(b, "WalletMobileNo").equals(mobile)) throw new ApiError(106, "You can only see your own statement.");
        SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        f.setLenient(false);
        try {
            return new long[] {f.parse(Store.str(b, "DateFrom")).getTime(), f.parse(Store.str(b, "DateTo")).getTime() + 86400000L};
        } catch (ParseException e) {
            throw new ApiError(109, "Dates must be given as MM-dd-yyyy.");
        }
    }

    private double balanceAt(String mobile, long t) throws ApiError {
        double v = store.balance(mobile);
        for (JsonElement r : store.rows(mobile, null, null, t, Long.MAX_VALUE)) v -= Store.net(r.getAsJsonObject());
        return Store.money(v);
    }

    private JsonObject miniStatement(String mobile, JsonObject b) throws ApiError {
        long[] t = period(mobile, b);
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement e : store.rows(mobile, null, null, t[0], t[1])) {
            JsonObject r = e.getAsJsonObject();
            String dir = Store.str(r, "TransferType"), key = dir.equals("IN") ? "TodayInAmt" : "TodayOutAmt";
            JsonObject g = groups.computeIfAbsent(Store.str(r, "CODE") + "|" + dir, k -> {
                JsonObject n = new JsonObject();
                n.add("CODE", r.get("CODE"));
                n.addProperty("TransferType", dir);
                n.addProperty(key, 0.0);
                n.addProperty("TotalCount", 0);
                return n;
            });
            g.addProperty(key, Store.money(g.get(key).getAsDouble() + Math.abs(Store.net(r))));
            g.addProperty("TotalAmount", g.get(key).getAsDouble());
            g.addProperty("TotalCount", g.get("TotalCount").getAsInt() + 1);
            g.addProperty("AcctAvailBal", store.balance(mobile));
        }
        JsonArray result = new JsonArray();
        groups.values().forEach(result::add);
        JsonObject data = new JsonObject();
        data.addProperty("AcctOpenBalance", balanceAt(mobile, t[0]));
        data.addProperty("CloseBalance", balanceAt(mobile, t[1]));
        data.add("result", result);
        return ok("Success", data);
    }

    private JsonObject detailStatement(String mobile, JsonObject b) throws ApiError {
        long[] t = period(mobile, b);
        JsonArray rows = store.rows(mobile, null, null, t[0], t[1]), newestFirst = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) newestFirst.add(rows.get(i));
        JsonObject data = new JsonObject();
        data.add("detailsStatementData", newestFirst);
        return ok("Success", data);
    }

    // ---- mobile top-up ----

    /** {operator, plan} whose plan has that value under key. */
    private JsonObject[] plan(String key, String value) throws ApiError {
        for (JsonElement o : store.operators)
            for (JsonElement p : o.getAsJsonObject().getAsJsonArray("DetailObj"))
                if (Store.str(p.getAsJsonObject(), key).equals(value)) return new JsonObject[] {o.getAsJsonObject(), p.getAsJsonObject()};
        throw new ApiError(114, "Unknown recharge product " + value + ".");
    }

    private JsonObject reloadDetail(String mobile, JsonObject b) throws ApiError {
        store.owner(mobile, Store.str(b, "CardPAN"));
        plan("ProductCode", Store.str(b, "ProductCode"));
        JsonObject r = store.rule("MOBILE RECHARGE"), data = new JsonObject();
        for (String k : new String[] {"MinAmount", "MaxAmount", "ProdTaxFixed", "ProdTaxMult"}) data.addProperty(k, Store.num(r, k));
        return ok("Success", data);
    }

    private JsonObject reloadConfirm(String mobile, JsonObject b) throws ApiError {
        store.owner(mobile, Store.str(b, "CardPAN"));
        JsonObject[] op = plan("ProdShortCode", Store.str(b, "ProductCode"));
        store.checkPin(mobile, Store.str(b, "CardPin"));
        String dest = Store.str(b, "DestMobileNo");
        if (!dest.matches("01[3-9]\\d{8}")) throw new ApiError(115, "Invalid mobile number " + dest + ".");
        double amount = Store.amount(Store.str(b, "TopupAmt"));
        double[] c = store.charges("MOBILE RECHARGE", amount);
        JsonObject row = new JsonObject();
        row.addProperty("BeneAcctNo", dest);
        row.addProperty("MercAcctName", Store.str(op[0], "TelcoName"));
        row.addProperty("Product", Store.str(op[0], "TelcoName") + " " + Store.str(op[1], "Plan") + " Recharge");
        String id = store.debit(mobile, "MOBILE RECHARGE", amount, c[0], c[1] + c[2], row);
        JsonObject data = receipt(mobile, "MOBILE RECHARGE", id);
        data.addProperty("ServiceFee", String.valueOf(c[0]));
        data.addProperty("Tax", String.valueOf(Store.money(c[1] + c[2])));
        return ok("Mobile Top-Up successful.", data);
    }

    // ---- QR payment ----

    private JsonObject merchant(String mid) throws ApiError {
        for (JsonElement m : store.merchants) if (Store.str(m.getAsJsonObject(), "MID").equals(mid)) return m.getAsJsonObject();
        throw new ApiError(116, "Unknown merchant " + mid + ".");
    }

    private JsonObject merchantDetails(String mid) throws ApiError {
        JsonObject m = merchant(mid == null ? "" : mid), data = new JsonObject();
        for (String k : new String[] {"MerchantName", "AccountNo", "Currency", "MIDStatus"}) data.add(k, m.get(k));
        return ok("Success", data);
    }

    private JsonObject qrPayment(String mobile, JsonObject b) throws ApiError {
        JsonObject m = merchant(Store.str(b, "MID"));
        if (!Store.str(m, "MIDStatus").equalsIgnoreCase("Active")) throw new ApiError(117, "This merchant does not take payments now.");
        if (!m.getAsJsonArray("TIDs").contains(b.get("TID"))) throw new ApiError(118, "Unknown terminal of this merchant.");
        store.owner(mobile, Store.str(b, "CardPAN"));
        store.checkPin(mobile, Store.str(b, "CardPin"));
        double amount = Store.amount(Store.str(b, "Amount"));
        double[] c = store.charges("MERCHANT PAYMENT", amount);
        JsonObject row = new JsonObject();
        row.add("MercAcctName", m.get("MerchantName"));
        row.addProperty("Product", "QR Payment");
        String id = store.debit(mobile, "MERCHANT PAYMENT", amount, c[0], c[1] + c[2], row);
        m.addProperty("Balance", Store.money(m.get("Balance").getAsDouble() + amount));
        JsonObject data = new JsonObject();
        data.addProperty("HostTxnId", id);
        data.add("MerchantName", m.get("MerchantName"));
        data.addProperty("Amount", amount);
        return ok("Payment successful.", data);
    }
}
