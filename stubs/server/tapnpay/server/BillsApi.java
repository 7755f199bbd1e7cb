// Part of the wallet server replacement (stubs/): city corporation and municipality bills, from data/bills.json.
package tapnpay.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static tapnpay.server.Store.str;

/**
 * Serves api/citycorp/*, api/municipal/* and api/card/GetTransactionDetail. Menu ids are made from the position in
 * the catalogue: "<institution id>.<n>" for a main item, and each submenu level adds ".<n>". handle() answers the
 * reply's "data"; the server wraps it.
 */
public class BillsApi {
    private final Wallet wallet;
    private final JsonObject data;
    /** HostTxnId -> the bill's Label/Value rows, and who paid it. */
    private final Map<String, JsonArray> details = new HashMap<>();
    private final Map<String, String> payers = new HashMap<>();

    public BillsApi(Wallet wallet, File dataDir) throws IOException {
        this.wallet = wallet;
        this.data = Store.read(dataDir, "bills.json").getAsJsonObject();
    }

    public synchronized JsonElement handle(String method, String path, Map<String, String> query, JsonObject body,
                                           String mobile) throws ApiError {
        if (path.equalsIgnoreCase("api/card/GetTransactionDetail")) {
            String txn = query.get("HostTxnId");
            if (!details.containsKey(txn) || !payers.get(txn).equals(mobile)) throw new ApiError(404, "Transaction not found");
            JsonObject reply = new JsonObject();
            reply.add("details", details.get(txn));
            return reply;
        }
        String[] parts = path.split("/");
        boolean city = parts.length == 3 && parts[1].equals("citycorp");
        if (parts.length != 3 || !city && !parts[1].equals("municipal")) throw new ApiError(404, 404, "Not found: " + path);
        String idKey = city ? "CityCorpID" : "Municipalid";
        switch (parts[2]) {
            case "list":
                return list(city);
            case "mainmenu": {
                JsonObject reply = new JsonObject();
                reply.add("MainMenu", items(institution(city, query.get(idKey)).getAsJsonArray("menu"), query.get(idKey)));
                return reply;
            }
            case "submenu": {
                String menuId = query.get("MenuId");
                JsonArray children = submenu(institution(city, query.get(idKey)), menuId);
                if (children == null || children.size() == 0) throw new ApiError(400, "No sub menu found");
                JsonObject reply = new JsonObject();
                reply.add("submenu", items(children, menuId));
                return reply;
            }
            case "screen": {
                String code = query.get("Billercode");
                List<JsonObject> leaf = billerPath(institution(city, query.get(idKey)).getAsJsonArray("menu"), code);
                if (leaf == null) throw new ApiError(404, "Unknown biller " + code);
                JsonArray screen = new JsonArray();
                for (JsonElement field : screen(leaf)) {
                    JsonObject item = field.getAsJsonObject().deepCopy();
                    item.addProperty("BillerCode", code);
                    screen.add(item);
                }
                JsonObject reply = new JsonObject();
                reply.add("screen", screen);
                return reply;
            }
            case "paymentdetail": {
                JsonObject leaf = biller(city, str(body, "BillerCode"));
                JsonObject reply = new JsonObject();
                for (String key : new String[]{"ServiceFee", "ProdTax", "MinAmount", "MaxAmount"}) reply.add(key, leaf.get(key));
                return reply;
            }
            case "paymentconfirm":
                return confirm(city, body, mobile);
            default:
                throw new ApiError(404, 404, "Not found: " + path);
        }
    }

    private JsonObject list(boolean city) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(city ? "cityCorporations" : "municipalities")) {
            JsonObject inst = e.getAsJsonObject(), row = new JsonObject();
            row.add(city ? "CityCorpID" : "MunicipalID", inst.get("id"));
            row.add(city ? "CityCorpName" : "MunicipalName", inst.get("name"));
            row.add("Status", inst.get("status"));
            rows.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add(city ? "CityCorp" : "Municipals_List", rows);
        return reply;
    }

    private JsonObject institution(boolean city, String id) throws ApiError {
        for (JsonElement e : data.getAsJsonArray(city ? "cityCorporations" : "municipalities"))
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw new ApiError(404, city ? "Unknown city corporation" : "Unknown municipality");
    }

    /** The menu items as the app reads them, with ids made under the parent id. */
    private static JsonArray items(JsonArray menu, String parentId) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < menu.size(); i++) {
            JsonObject m = menu.get(i).getAsJsonObject(), item = new JsonObject();
            item.addProperty("Menu_ID", parentId + "." + (i + 1));
            item.add("Menu_Name", m.get("Menu_Name"));
            item.add("Type", m.get("Type"));
            item.addProperty("Biller_Code", str(m, "Biller_Code"));
            items.add(item);
        }
        return items;
    }

    /** Children of the "P" item with that menu id, or null when there is no such item. */
    private static JsonArray submenu(JsonObject inst, String menuId) {
        String[] ids = menuId == null ? new String[0] : menuId.split("\\.");
        if (ids.length < 2 || !ids[0].equals(str(inst, "id"))) return null;
        JsonObject item = null;
        JsonArray level = inst.getAsJsonArray("menu");
        for (int i = 1; i < ids.length; i++) {
            int n;
            try {
                n = Integer.parseInt(ids[i]) - 1;
            } catch (NumberFormatException e) {
                return null;
            }
            if (level == null || n < 0 || n >= level.size()) return null;
            item = level.get(n).getAsJsonObject();
            level = item.getAsJsonArray("submenu");
        }
        return "P".equals(str(item, "Type")) ? level : null;
    }

    /** The menu items from the main menu down to the "C" leaf with that biller code, or null. */
    private static List<JsonObject> billerPath(JsonArray menu, String code) {
        for (JsonElement e : menu) {
            JsonObject item = e.getAsJsonObject();
            List<JsonObject> below = null;
            if ("C".equals(str(item, "Type")) && str(item, "Biller_Code").equals(code)) below = new ArrayList<>();
            else if (item.has("submenu")) below = billerPath(item.getAsJsonArray("submenu"), code);
            if (below != null) {
                below.add(0, item);
                return below;
            }
        }
        return null;
    }

    private JsonObject biller(boolean city, String code) throws ApiError {
        for (JsonElement e : data.getAsJsonArray(city ? "cityCorporations" : "municipalities")) {
            List<JsonObject> path = billerPath(e.getAsJsonObject().getAsJsonArray("menu"), code);
            if (path != null) return path.get(path.size() - 1);
        }
        throw new ApiError(404, "Unknown biller " + code);
    }

    private JsonArray screen(List<JsonObject> path) {
        return data.getAsJsonObject("screens").getAsJsonArray(str(path.get(path.size() - 1), "screen"));
    }

    private JsonObject confirm(boolean city, JsonObject body, String mobile) throws ApiError {
        wallet.checkPin(mobile, str(body, "CardPIN"));
        JsonObject inst = institution(city, str(body, city ? "InstituteID" : "MunicipalId"));
        String code = str(body, "BillerCode");
        List<JsonObject> path = billerPath(inst.getAsJsonArray("menu"), code);
        if (path == null) throw new ApiError(404, "Unknown biller " + code);
        JsonObject leaf = path.get(path.size() - 1);
        double amount = body.has("Amount") ? body.get("Amount").getAsDouble() : 0;
        double min = leaf.get("MinAmount").getAsDouble(), max = leaf.get("MaxAmount").getAsDouble();
        if (amount < min || amount > max)
            throw new ApiError(400, String.format("Amount must be between %.2f and %.2f", min, max));
        JsonObject input = body.has("UserInputScreen") ? body.getAsJsonObject("UserInputScreen") : new JsonObject();
        for (JsonElement e : screen(path)) {
            String label = str(e.getAsJsonObject(), "Label");
            if ("Y".equals(str(e.getAsJsonObject(), "IsMandatory")) && str(input, label).trim().isEmpty())
                throw new ApiError(400, label + " is required");
        }

        JsonArray rows = new JsonArray();
        row(rows, city ? "City Corporation" : "Municipality", str(inst, "name"));
        row(rows, "Bill Type", str(path.get(0), "Menu_Name"));
        for (int i = 1; i < path.size(); i++) row(rows, "Sub Menu " + i, str(path.get(i), "Menu_Name"));
        for (String label : input.keySet()) row(rows, label, str(input, label));
        JsonObject ledgerRow = new JsonObject();
        ledgerRow.addProperty("Product", str(inst, "name") + " - " + str(path.get(0), "Menu_Name"));
        String txn = wallet.debit(mobile, "BILL PAYMENT", amount, leaf.get("ServiceFee").getAsDouble(),
                leaf.get("ProdTax").getAsDouble(), ledgerRow);
        details.put(txn, rows);
        payers.put(txn, mobile);
        JsonObject reply = new JsonObject();
        reply.addProperty("HostTxnId", txn);
        return reply;
    }

    private static void row(JsonArray rows, String label, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("Label", label);
        row.addProperty("Value", value);
        rows.add(row);
    }
}
