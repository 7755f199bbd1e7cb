// Part of the wallet server replacement (stubs/): accounts, ledger, OTPs, sessions, SMS and catalogues, read from stubs/data.
package tapnpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store implements Wallet {
    static final String STAMP = "yyyy-MM-dd HH:mm:ss";
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    final JsonArray ledger, operators, merchants;
    final JsonObject rules;
    final Map<String, JsonObject> otps = new HashMap<>();     // OTPTxnID -> mobile, device, code, expiry
    final Map<String, String> tokens = new HashMap<>();       // mobile|device -> token of the session
    final Map<String, Long> expiry = new HashMap<>();         // mobile|device -> end of the session
    final Set<String> pending = new HashSet<>();              // mobile|device: PIN checked, device awaiting its OTP
    final Map<String, String> sms = new HashMap<>();          // mobile -> last SMS
    private final SecureRandom random = new SecureRandom();
    private int seq;

    Store(File dir) throws IOException {
        for (JsonElement a : read(dir, "accounts.json").getAsJsonArray())
            accounts.put(str(a.getAsJsonObject(), "WalletMobileNo"), a.getAsJsonObject());
        ledger = read(dir, "ledger.json").getAsJsonArray();
        for (JsonElement r : ledger) complete(r.getAsJsonObject());
        seq = ledger.size();
        rules = read(dir, "rules.json").getAsJsonObject();
        operators = read(dir, "operators.json").getAsJsonArray();
        merchants = read(dir, "merchants.json").getAsJsonArray();
    }

    static JsonElement read(File dir, String name) throws IOException {
        try (Reader in = new FileReader(new File(dir, name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);   // lenient: the files' first line is a // comment
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    JsonObject account(String mobile) throws ApiError {
        JsonObject a = accounts.get(mobile);
        if (a == null) throw new ApiError(100, "No wallet account is registered with " + mobile + ".");
        return a;
    }

    /** The account of mobile, which must be active and own the card. */
    JsonObject owner(String mobile, String cardPan) throws ApiError {
        JsonObject a = account(mobile);
        active(a, 200);
        if (!str(a, "CardPAN").equals(cardPan)) throw new ApiError(106, "This card does not belong to your wallet.");
        return a;
    }

    static void active(JsonObject a, int httpStatus) throws ApiError {
        String status = str(a, "Status");
        if (status.equalsIgnoreCase("Suspended")) throw new ApiError(httpStatus, 50001, "Your account is suspended.");
        if (status.equalsIgnoreCase("Terminated")) throw new ApiError(httpStatus, 50002, "Your account is terminated.");
    }

    static boolean verified(JsonObject a, String device) {
        for (JsonElement d : a.getAsJsonArray("Devices")) if (d.getAsString().equals(device)) return true;
        return false;
    }

    @Override
    public void checkPin(String mobile, String pin) throws ApiError {
        if (!str(account(mobile), "CardPIN").equals(pin)) throw new ApiError(101, "Wrong PIN.");
    }

    @Override
    public double balance(String mobile) throws ApiError {
        return account(mobile).get("Balance").getAsDouble();
    }

    String openSession(String mobile, String device) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(mobile + "|" + device, token);
        expiry.put(mobile + "|" + device, System.currentTimeMillis() + rules.get("TokenMinutes").getAsLong() * 60000);
        return token;
    }

    /** The token of a live session of mobile on device, or null. */
    String token(String mobile, String device) {
        Long end = expiry.get(mobile + "|" + device);
        return end == null || end < System.currentTimeMillis() ? null : tokens.get(mobile + "|" + device);
    }

    /** Makes an OTP for mobile on device and "sends" it by SMS; returns its OTPTxnID. */
    String sendOtp(String mobile, String device, String type) {
        StringBuilder code = new StringBuilder();
        for (int i = rules.get("OtpLength").getAsInt(); i > 0; i--) code.append(random.nextInt(10));
        String id = "OTP" + (100000 + random.nextInt(900000));
        JsonObject otp = new JsonObject();
        otp.addProperty("mobile", mobile);
        otp.addProperty("device", device);
        otp.addProperty("code", code.toString());
        otp.addProperty("until", System.currentTimeMillis() + rules.get("OtpMinutes").getAsLong() * 60000);
        otps.put(id, otp);
        String text = "Your wallet OTP for " + type + ": " + code + ". Call the helpline if you did not ask for it.";
        sms.put(mobile, text);
        System.out.println("SMS to " + mobile + ": " + text);
        return id;
    }

    /** Checks and uses up the OTP txnId that was sent to mobile for device. */
    void useOtp(String txnId, String mobile, String device, String code) throws ApiError {
        JsonObject otp = otps.get(txnId);
        if (otp == null || !str(otp, "mobile").equals(mobile) || !str(otp, "device").equals(device)
                || !str(otp, "code").equals(code)) throw new ApiError(104, "Invalid OTP.");
        otps.remove(txnId);
        if (otp.get("until").getAsLong() < System.currentTimeMillis()) throw new ApiError(105, "The OTP has expired.");
    }

    JsonObject rule(String type) {
        return rules.has(type) ? rules.getAsJsonObject(type) : new JsonObject();
    }

    static double num(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    /** {fee, tax on the fee, product tax} of an amount of that type. */
    double[] charges(String type, double amount) {
        JsonObject r = rule(type);
        double fee = money(num(r, "FeeFixed") + amount * num(r, "FeeRate"));
        return new double[] {fee, money(fee * num(r, "FeeTaxRate")), money(num(r, "ProdTaxFixed") + amount * num(r, "ProdTaxMult"))};
    }

    static double amount(String text) throws ApiError {
        try {
            double v = Double.parseDouble(text);
            if (v > 0 && !Double.isInfinite(v)) return money(v);
        } catch (NumberFormatException ignored) {
        }
        throw new ApiError(112, "Invalid amount.");
    }

    /** Rows of mobile, of code (null = all) and direction (null = both), made in [from, to). */
    JsonArray rows(String mobile, String code, String dir, long from, long to) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ledger) {
            JsonObject r = e.getAsJsonObject();
            long t = time(r);
            if (str(r, "WalletMobileNo").equals(mobile) && (code == null || str(r, "CODE").equals(code))
                    && (dir == null || str(r, "TransferType").equals(dir)) && t >= from && t < to) out.add(r);
        }
        return out;
    }

    static long time(JsonObject row) {
        try {
            return new SimpleDateFormat(STAMP, Locale.US).parse(str(row, "xDateCreated")).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad xDateCreated in ledger row " + row);
        }
    }

    /** What a row took out of (negative) or put into the account. */
    static double net(JsonObject r) {
        return num(r, "Amt") - num(r, "Amt_CustFee") - num(r, "Amt_ProdTax");
    }

    static long today() {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
            return day.parse(day.format(new Date())).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {count, total taken out} of today's outgoing rows of that type. */
    double[] todayOut(String mobile, String type) {
        JsonArray rs = rows(mobile, type, "OUT", today(), Long.MAX_VALUE);
        double sum = 0;
        for (JsonElement r : rs) sum -= net(r.getAsJsonObject());
        return new double[] {rs.size(), money(sum)};
    }

    @Override
    public String debit(String mobile, String type, double amount, double fee, double tax, JsonObject row) throws ApiError {
        JsonObject a = account(mobile);
        active(a, 403);
        JsonObject r = rule(type);
        if (r.has("MinAmount") && (amount < num(r, "MinAmount") || amount > num(r, "MaxAmount")))
            throw new ApiError(103, String.format(Locale.US, "The amount must be from %.2f to %.2f taka.", num(r, "MinAmount"), num(r, "MaxAmount")));
        double[] done = todayOut(mobile, type);
        double total = money(amount + fee + tax);
        if (r.has("DailyCount") && done[0] >= num(r, "DailyCount"))
            throw new ApiError(103, "You have reached today's limit of " + (int) num(r, "DailyCount") + " transactions of this kind.");
        if (r.has("DailyAmount") && done[1] + total > num(r, "DailyAmount"))
            throw new ApiError(103, String.format(Locale.US, "This exceeds today's limit of %.2f taka.", num(r, "DailyAmount")));
        if (total > balance(mobile)) throw new ApiError(102, "Insufficient balance.");
        String id = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()) + String.format("%06d", ++seq);
        post(mobile, type, "OUT", -amount, fee, tax, row, id);
        return id;
    }

    /** Moves the balance by the row's net amount and records the row. */
    void post(String mobile, String type, String dir, double amt, double fee, double tax, JsonObject extra, String id) throws ApiError {
        JsonObject a = account(mobile);
        JsonObject row = new JsonObject();
        row.addProperty("WalletMobileNo", mobile);
        row.addProperty("CODE", type);
        row.addProperty("TransferType", dir);
        row.addProperty("Amt", money(amt));
        row.addProperty("Amt_CustFee", money(fee));
        row.addProperty("Amt_ProdTax", money(tax));
        row.addProperty("TxnID", id);
        row.addProperty("xDateCreated", new SimpleDateFormat(STAMP, Locale.US).format(new Date()));
        if (extra != null) for (String k : extra.keySet()) row.add(k, extra.get(k));
        a.addProperty("Balance", money(balance(mobile) + net(row)));
        row.addProperty("TxnPresentBalance", balance(mobile));
        ledger.add(complete(row));
    }

    /** Fills the fields the statement screens read that follow from the rest of the row. */
    JsonObject complete(JsonObject r) {
        Date when = new Date(time(r));
        String[][] derived = {{"Date", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(when)},
            {"Day", new SimpleDateFormat("EEEE", Locale.US).format(when)},
            {"Time", new SimpleDateFormat("hh:mm a", Locale.US).format(when)},
            {"CardPAN", str(accounts.get(str(r, "WalletMobileNo")), "CardPAN")}, {"TxnStatus", "Success"},
            {"Product", str(r, "CODE")}};
        for (String[] d : derived) if (!r.has(d[0])) r.addProperty(d[0], d[1]);
        for (String k : new String[] {"Amt_CustFee", "Amt_ProdTax"}) if (!r.has(k)) r.addProperty(k, 0.0);
        if (!r.has("AcctAvailBal")) r.add("AcctAvailBal", r.get("TxnPresentBalance"));
        return r;
    }
}
