// Part of the wallet server replacement (stubs/): bus stations, coaches, seat maps and tickets, from data/bus.json.
package tapnpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves api/busticket/* and api/BusTicket/transactiondetail. A coach's trip on one date is the coachconfig_sku
 * "<coach id>-<yyyyMMdd>"; its sold seats are kept under that sku. A layout is a list of rows, one character a column:
 * 'S' a seat, 'D' the driver, '.' nothing; a seat's x_axis is its row, y_axis its column, as the app draws them.
 * handle() answers the reply's "data"; the server wraps it.
 */
public class BusApi {
    private final Wallet wallet;
    private final JsonObject data;
    private final Map<String, Set<String>> sold = new HashMap<>();        // sku -> seatids
    private final Map<String, String> seatSessions = new HashMap<>();     // AuthToken -> sku
    private final Map<String, JsonArray> tickets = new HashMap<>();       // HostTxnId -> ticketlist
    private final Map<String, String> buyers = new HashMap<>();           // HostTxnId -> wallet mobile
    private int lastTicket;

    public BusApi(Wallet wallet, File dataDir) throws IOException {
        this.wallet = wallet;
        this.data = Store.read(dataDir, "bus.json").getAsJsonObject();
    }

    public synchronized JsonElement handle(String method, String path, Map<String, String> query, JsonObject body,
                                           String mobile) throws ApiError {
        JsonObject reply = new JsonObject();
        switch (path.toLowerCase()) {
            case "api/busticket/getfrom":
                reply.add("data", stations(null));
                return reply;
            case "api/busticket/getto":
                reply.add("data", stations(query.get("fromid")));
                return reply;
            case "api/busticket/getbusdetail":
                return busDetail(query.get("fromid"), query.get("toid"), query.get("jrdate"));
            case "api/busticket/getseatview":
                return seatView(query.get("coachconfig_sku"));
            case "api/busticket/paymentdetail":
                double amount = body != null && body.has("Amount") ? body.get("Amount").getAsDouble() : 0;
                if (amount <= 0) throw new ApiError(400, "Invalid amount");
                return fees(amount);
            case "api/busticket/seatissue":
                return seatIssue(body, mobile);
            case "api/busticket/transactiondetail":
                String txn = query.get("HostTxnId");
                if (!tickets.containsKey(txn) || !buyers.get(txn).equals(mobile)) throw new ApiError(404, "Ticket not found");
                reply.add("ticketlist", tickets.get(txn));
                return reply;
            default:
                throw new ApiError(404, 404, "Not found: " + path);
        }
    }

    /** The stations a coach leaves from (from == null), or those a coach goes to from that station. */
    private JsonArray stations(String from) {
        Set<String> ids = new HashSet<>();
        for (JsonElement c : data.getAsJsonArray("coaches"))
            if (from == null) ids.add(str(c, "from"));
            else if (from.equals(str(c, "from"))) ids.add(str(c, "to"));
        JsonArray list = new JsonArray();
        for (JsonElement s : data.getAsJsonArray("stations"))
            if (ids.contains(str(s, "id"))) list.add(s);
        return list;
    }

    private JsonObject busDetail(String from, String to, String jrdate) throws ApiError {
        LocalDate date = date(jrdate);
        JsonArray buses = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("coaches")) {
            JsonObject c = e.getAsJsonObject();
            if (!str(c, "from").equals(from) || !str(c, "to").equals(to) || !runs(c, date)) continue;
            String sku = str(c, "id") + "-" + jrdate.replace("-", "");
            JsonArray boarding = c.getAsJsonArray("boarding"), dropping = c.getAsJsonArray("dropping");
            JsonObject bus = new JsonObject();
            bus.addProperty("route_name", stationName(from) + "-" + stationName(to));
            bus.addProperty("coach_no", str(c, "coach_no"));
            bus.addProperty("company_name", str(c, "company"));
            bus.addProperty("coach_type", str(c, "coach_type"));
            bus.addProperty("departure_time", str(c, "departure"));
            bus.addProperty("arrival_time", str(c, "arrival"));
            bus.addProperty("seat_types_id", str(c, "seat_class"));
            bus.addProperty("start_counter", str(boarding.get(0), "counter"));
            bus.addProperty("end_counter", str(dropping.get(dropping.size() - 1), "counter"));
            bus.addProperty("fares", str(c, "fare"));
            bus.addProperty("coachconfig_sku", sku);
            bus.addProperty("available_seats", String.valueOf(seats(c).size() - sold(sku).size()));
            buses.add(bus);
        }
        JsonObject reply = new JsonObject();
        reply.add("Bus", buses);
        return reply;
    }

    private JsonObject seatView(String sku) throws ApiError {
        JsonObject coach = trip(sku);
        JsonArray layout = data.getAsJsonObject("layouts").getAsJsonArray(str(coach, "layout"));
        Set<String> taken = sold(sku);
        JsonArray seats = new JsonArray();
        for (JsonObject seat : seats(coach).values()) {
            seat.addProperty("status", taken.contains(str(seat, "seatid")) ? "Sold" : "Available");
            seats.add(seat);
        }
        for (int x = 0; x < layout.size(); x++) {
            int y = layout.get(x).getAsString().indexOf('D');
            if (y >= 0) seats.add(seat("D", x, y, "0", "Driver"));
        }
        JsonObject structure = new JsonObject();
        structure.addProperty("BusRowNo", String.valueOf(layout.size() - 1));
        structure.addProperty("BusColumnNo", String.valueOf(layout.get(0).getAsString().length() - 2));
        structure.add("Seat", seats);

        String token = UUID.randomUUID().toString();
        seatSessions.put(token, sku);
        String date = date(sku.substring(sku.lastIndexOf('-') + 1)).toString();
        JsonArray bording = new JsonArray(), droping = new JsonArray();
        for (JsonElement e : coach.getAsJsonArray("boarding")) {
            JsonObject p = new JsonObject();
            p.add("bording_point_id", e.getAsJsonObject().get("id"));
            p.addProperty("counter_name", str(e, "counter"));
            p.addProperty("schedule_time", str(e, "time"));
            p.addProperty("reporting_time", str(e, "reporting"));
            p.addProperty("reporting_date", date);
            bording.add(p);
        }
        for (JsonElement e : coach.getAsJsonArray("dropping")) {
            JsonObject p = new JsonObject();
            p.add("droping_point_id", e.getAsJsonObject().get("id"));
            p.addProperty("counter_name", str(e, "counter"));
            p.addProperty("droping_time", str(e, "time"));
            p.addProperty("schedule_time", str(e, "time"));
            droping.add(p);
        }
        JsonObject myseat = new JsonObject();
        myseat.addProperty("Status", true);
        myseat.addProperty("ErrorCode", 0);
        myseat.addProperty("Message", "Success");
        myseat.addProperty("AuthToken", token);
        myseat.add("SeatStructure", structure);
        myseat.add("bording", bording);
        myseat.add("droping", droping);
        JsonObject reply = new JsonObject();
        reply.add("myseat", myseat);
        return reply;
    }

    private JsonObject fees(double amount) {
        JsonObject schedule = data.getAsJsonObject("fees");
        double fee = 0;
        for (JsonElement slab : schedule.getAsJsonArray("CustSvcFee")) {
            fee = slab.getAsJsonObject().get("fee").getAsDouble();
            if (!slab.getAsJsonObject().has("upTo") || amount <= slab.getAsJsonObject().get("upTo").getAsDouble()) break;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Amount", amount);
        reply.addProperty("CustSvcFee", fee);
        reply.addProperty("CustSvcFeeTax", Store.money(fee * schedule.get("CustSvcFeeTaxRate").getAsDouble()));
        reply.addProperty("ProdTax", Store.money(amount * schedule.get("ProdTaxRate").getAsDouble()));
        reply.add("ProdItemID", schedule.get("ProdItemID"));
        return reply;
    }

    private JsonObject seatIssue(JsonObject b, String mobile) throws ApiError {
        wallet.checkPin(mobile, str(b, "CardPIN"));
        String sku = str(b, "coachconfig_sku");
        if (!sku.equals(seatSessions.get(str(b, "authToken"))))
            throw new ApiError(400, "Seat session expired, please choose the seats again");
        JsonObject coach = trip(sku);
        Map<String, JsonObject> seats = seats(coach);
        Set<String> taken = sold(sku), chosen = new HashSet<>();
        StringBuilder seatNos = new StringBuilder();
        for (String id : str(b, "seatid").split(",")) {
            JsonObject seat = seats.get(id.trim());
            if (seat == null) throw new ApiError(400, "Unknown seat " + id);
            if (taken.contains(id.trim()) || !chosen.add(id.trim()))
                throw new ApiError(400, "Seat " + str(seat, "seat_no") + " is not available");
            seatNos.append(seatNos.length() == 0 ? "" : ",").append(str(seat, "seat_no"));
        }
        double fare = Double.parseDouble(str(coach, "fare")), amount = fare * chosen.size();
        if (!b.has("Amount") || Math.abs(b.get("Amount").getAsDouble() - amount) > 0.01)
            throw new ApiError(400, "Amount does not match the fare");
        JsonObject board = point(coach.getAsJsonArray("boarding"), str(b, "bording_point_id"));
        JsonObject drop = point(coach.getAsJsonArray("dropping"), str(b, "droping_point_id"));
        if (board == null || drop == null) throw new ApiError(400, "Please select the boarding and dropping points");

        JsonObject charges = fees(amount), row = new JsonObject();
        row.addProperty("Product", "Bus Ticket - " + str(coach, "company"));
        String txn = wallet.debit(mobile, "TICKET", amount, charges.get("CustSvcFee").getAsDouble(),
                charges.get("CustSvcFeeTax").getAsDouble() + charges.get("ProdTax").getAsDouble(), row);
        taken.addAll(chosen);
        String ticketNo = str(coach, "id") + "-" + String.format("%06d", ++lastTicket);
        String date = date(sku.substring(sku.lastIndexOf('-') + 1)).toString();
        JsonArray list = new JsonArray();
        for (String seatNo : seatNos.toString().split(",")) {
            JsonObject t = new JsonObject();
            t.addProperty("TicketNo", ticketNo);
            t.addProperty("BusName", str(coach, "company"));
            t.addProperty("Route", stationName(str(coach, "from")) + " - " + stationName(str(coach, "to")));
            t.addProperty("JourneyDate", date);
            t.addProperty("CoachNumber", str(coach, "coach_no"));
            t.addProperty("CoachType", str(coach, "coach_type"));
            t.addProperty("SeatType", str(coach, "seat_class"));
            t.addProperty("ReportingDate", date);
            t.addProperty("ReportingTime", str(board, "reporting"));
            t.addProperty("BoardingPoint", str(board, "counter"));
            t.addProperty("BoardingTime", str(board, "time"));
            t.addProperty("DroppingPoint", str(drop, "counter"));
            t.addProperty("CustomerName", str(b, "name"));
            t.addProperty("BuyerMobileNo", str(b, "mobile"));
            t.addProperty("BuyerAge", str(b, "age"));
            t.addProperty("BuyerAddress", str(b, "buyer_address"));
            t.addProperty("SeatNumber", seatNo);
            t.addProperty("Fare", str(coach, "fare"));
            list.add(t);
        }
        tickets.put(txn, list);
        buyers.put(txn, mobile);
        JsonObject reply = new JsonObject();
        reply.addProperty("TicketNo", ticketNo);
        reply.addProperty("HostTxnId", txn);
        return reply;
    }

    /** The coach of a coachconfig_sku, when it runs on the sku's date. */
    private JsonObject trip(String sku) throws ApiError {
        int dash = sku == null ? -1 : sku.lastIndexOf('-');
        if (dash > 0) {
            for (JsonElement c : data.getAsJsonArray("coaches"))
                if (str(c, "id").equals(sku.substring(0, dash)) && runs(c.getAsJsonObject(), date(sku.substring(dash + 1))))
                    return c.getAsJsonObject();
        }
        throw new ApiError(404, "Coach not found");
    }

    /** A coach runs on the listed weekdays (every day when none are listed), from today on. */
    private static boolean runs(JsonObject coach, LocalDate date) {
        JsonArray days = coach.getAsJsonArray("days");
        return !date.isBefore(LocalDate.now())
                && (days.size() == 0 || days.contains(new JsonPrimitive(date.getDayOfWeek().name())));
    }

    /** The coach's seats by seatid, in row order, all "Available". */
    private Map<String, JsonObject> seats(JsonObject coach) {
        JsonArray layout = data.getAsJsonObject("layouts").getAsJsonArray(str(coach, "layout"));
        Map<String, JsonObject> seats = new LinkedHashMap<>();
        char letter = 'A';
        for (int x = 0; x < layout.size(); x++) {
            String row = layout.get(x).getAsString();
            int n = 0;
            for (int y = 0; y < row.length(); y++) {
                String id = String.valueOf(x * 10 + y);
                if (row.charAt(y) == 'S') seats.put(id, seat("" + letter + ++n, x, y, id, "Available"));
            }
            if (n > 0) letter++;
        }
        return seats;
    }

    private static JsonObject seat(String no, int x, int y, String id, String status) {
        JsonObject seat = new JsonObject();
        seat.addProperty("seat_no", no);
        seat.addProperty("x_axis", String.valueOf(x));
        seat.addProperty("y_axis", String.valueOf(y));
        seat.addProperty("seatid", id);
        seat.addProperty("status", status);
        return seat;
    }

    private Set<String> sold(String sku) {
        return sold.computeIfAbsent(sku, k -> new HashSet<>());
    }

    private static JsonObject point(JsonArray points, String id) {
        for (JsonElement p : points) if (str(p, "id").equals(id)) return p.getAsJsonObject();
        return null;
    }

    private String stationName(String id) {
        for (JsonElement s : data.getAsJsonArray("stations")) if (str(s, "id").equals(id)) return str(s, "name");
        return "";
    }

    /** A journey date as the app sends it (yyyy-MM-dd), or the yyyyMMdd of a sku. */
    private static LocalDate date(String text) throws ApiError {
        try {
            return LocalDate.parse(text.length() == 8 ? text.replaceFirst("(\\d{4})(\\d{2})", "$1-$2-") : text);
        } catch (DateTimeParseException | NullPointerException e) {
            throw new ApiError(400, "Invalid journey date");
        }
    }

    private static String str(JsonElement o, String key) {
        return Store.str(o.getAsJsonObject(), key);
    }
}
