/*
 * Part of the POS server stand-in (see PosServer): open orders, their line items, tables, price
 * lists, the grid menu and product search, comments, courses, remarks and hold mode. Finishing an
 * order prints its new items as tickets on the printers of their preparation places.
 */
package posserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hr.taltalix.pos.domain.commons.value.Money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static posserver.PosServer.Fail;
import static posserver.PosServer.Session;
import static posserver.PosServer.dec;
import static posserver.PosServer.find;
import static posserver.PosServer.flag;
import static posserver.PosServer.lng;
import static posserver.PosServer.money;
import static posserver.PosServer.obj;
import static posserver.PosServer.str;

class Desk {

    static final int PRILOG = -1;
    static final int PREPAID_IN = 3;
    static final int PREPAID_OUT = 4;
    static final int PREPAID_PAKET = 6;

    static final class Line {
        long id;
        int ordinal;
        JsonObject product;
        int type;
        String name;
        String identifier;
        BigDecimal price;
        double quantity;
        String comment;
        String prilog;
        JsonObject course;
        JsonObject paycard;
        BigDecimal charged;
        long priceMenuId;
        boolean sent;
        boolean hold;
        Long parent;

        BigDecimal total() {
            return Money.hrk(price).multiply(Money.hrk(quantity)).getAmount();
        }
    }

    static final class Order {
        long id;
        int number;
        String posId;
        JsonObject cashier;
        JsonObject priceList;
        long table = 0;
        long chair = -1;
        long guests = 1;
        boolean hold;
        String remark;
        String paycardId;
        Long guestOrderId;
        String status = "open";
        boolean locked;
        JsonObject pending;
        final List<JsonObject> partials = new ArrayList<>();
        final List<Line> lines = new ArrayList<>();

        BigDecimal total() {
            BigDecimal total = BigDecimal.ZERO;
            for (Line line : lines) {
                total = total.add(line.total());
            }
            return money(total);
        }

        boolean open() {
            return "open".equals(status);
        }
    }

    final PosServer server;
    final Map<Long, Order> orders = new LinkedHashMap<>();
    private long lastLineId;
    private int lastNumber;

    Desk(PosServer server) {
        this.server = server;
        server.on("GET", "/orders/tables", c -> {
            JsonArray tables = new JsonArray();
            for (JsonElement e : server.list("tables")) {
                JsonObject table = e.getAsJsonObject().deepCopy();
                table.remove("priceList");
                tables.add(table);
            }
            return tables;
        });
        server.on("GET", "/orders", c -> {
            JsonArray list = new JsonArray();
            for (Order order : orders.values()) {
                if (order.open() && order.posId.equals(c.session.posId) && visible(c.session, order)) {
                    list.add(itemJson(order));
                }
            }
            return list;
        });
        server.on("POST", "/orders", c -> {
            JsonObject parameters = c.json();
            Order order = newOrder(c.session, tableOf(obj(parameters, "tableNumber")),
                    lng(parameters, "numberOfGuests"));
            return json(order);
        });
        server.on("GET", "/orders/union", c -> {
            JsonArray list = new JsonArray();
            for (Order order : orders.values()) {
                if (order.open() && owns(c.session, order)) {
                    list.add(itemJson(order));
                }
            }
            return list;
        });
        server.on("POST", "/orders/union", c -> json(union(c.session, c.array())));
        server.on("GET", "/orders/{id}", c -> json(order(c.session, c.id(0))));
        server.on("GET", "/orders/table/{table_number}/all_orders", c -> tableSharing(c.session, c.id(0)));
        registerMenu();
        registerItems();
        registerHeader();
        for (JsonElement e : server.list("openOrders")) {
            JsonObject seed = e.getAsJsonObject();
            Session waiter = new Session(null, str(seed, "posId"), server.find("cashiers", "identifier", str(seed, "cashier")));
            Order order = newOrder(waiter, new long[]{lng(seed, "table"), -1}, lng(seed, "guests"));
            for (JsonElement item : listOf(seed, "items")) {
                addLine(order, item.getAsJsonObject());
            }
            order.lines.forEach(line -> line.sent = true);
        }
    }

    // ---- orders

    Order order(Session session, long id) {
        Order order = orders.get(id);
        if (order == null || !order.open() || order.locked) {
            throw new Fail(404, "Narudžba " + id + " nije otvorena");
        }
        if (!visible(session, order)) {
            throw new Fail(403, "Narudžba " + order.number + " pripada drugom konobaru");
        }
        return order;
    }

    private boolean visible(Session session, Order order) {
        return !server.param("restrictedOrdersMode") || owns(session, order);
    }

    static boolean owns(Session session, Order order) {
        return session.cashierId().equals(str(order.cashier, "identifier"));
    }

    Order newOrder(Session session, long[] table, Long guests) {
        if (table[0] == 0 && server.param("obavezanUnosStola")) {
            throw new Fail(400, "Stol je obavezan");
        }
        if (guests == null && server.param("obavezanUnosBrojaGostiju")) {
            throw new Fail(400, "Broj gostiju je obavezan");
        }
        if (guests != null && guests < 1) {
            throw new Fail(400, "Neispravan broj gostiju");
        }
        Order order = new Order();
        order.id = 1000 + ++lastNumber;
        order.number = lastNumber;
        order.posId = session.posId;
        order.cashier = session.cashier;
        order.table = table[0];
        order.chair = table[1];
        order.guests = guests == null ? 1 : guests;
        JsonObject known = server.find("tables", "broj", String.valueOf(table[0]));
        order.priceList = priceList(known == null ? null : lng(known, "priceList"));
        orders.put(order.id, order);
        return order;
    }

    static long[] tableOf(JsonObject orderTable) {
        Long table = lng(orderTable, "table");
        Long chair = lng(orderTable, "chair");
        return new long[]{table == null ? 0 : table, chair == null ? -1 : chair};
    }

    JsonObject priceList(Long id) {
        JsonObject priceList = id == null ? server.list("priceLists").get(0).getAsJsonObject()
                : server.find("priceLists", "id", id);
        if (priceList == null) {
            throw new Fail(404, "Nepoznat cjenik " + id);
        }
        return priceList.deepCopy();
    }

    private Order union(Session session, JsonArray chosen) {
        if (chosen.size() < 2) {
            throw new Fail(400, "Za spajanje su potrebne barem dvije narudžbe");
        }
        List<Order> joined = new ArrayList<>();
        for (JsonElement e : chosen) {
            Order order = order(session, lng(e.getAsJsonObject(), "id"));
            if (!owns(session, order)) {
                throw new Fail(403, "Narudžba " + order.number + " pripada drugom konobaru");
            }
            if (!joined.isEmpty() && !str(joined.get(0).priceList, "id").equals(str(order.priceList, "id"))) {
                throw new Fail(400, "Narudžbe imaju različite cjenike");
            }
            if (!joined.contains(order)) {
                joined.add(order);
            }
        }
        joined.sort(Comparator.comparingLong(o -> o.id));
        Order target = joined.get(0);
        for (Order other : joined.subList(1, joined.size())) {
            for (Line line : other.lines) {
                line.ordinal = target.lines.size() + 1;
                target.lines.add(line);
            }
            other.lines.clear();
            other.status = "joined";
            target.guests += other.guests;
        }
        return target;
    }

    private JsonArray tableSharing(Session session, long table) {
        Map<String, JsonObject> byWaiter = new LinkedHashMap<>();
        for (Order order : orders.values()) {
            if (!order.open() || order.table != table || !order.posId.equals(session.posId)) {
                continue;
            }
            String waiter = str(order.cashier, "identifier");
            JsonObject sharing = byWaiter.get(waiter);
            if (sharing == null) {
                sharing = new JsonObject();
                sharing.addProperty("table", table);
                sharing.add("tableOrders", new JsonArray());
                sharing.add("cashier", cashierJson(order.cashier));
                byWaiter.put(waiter, sharing);
            }
            JsonObject tableOrder = new JsonObject();
            tableOrder.addProperty("id", order.id);
            tableOrder.addProperty("identifier", order.number);
            tableOrder.addProperty("chair", order.chair);
            tableOrder.addProperty("total", order.total());
            sharing.getAsJsonArray("tableOrders").add(tableOrder);
        }
        JsonArray answer = new JsonArray();
        byWaiter.values().forEach(answer::add);
        return answer;
    }

    // ---- grid menu and products

    private void registerMenu() {
        server.on("GET", "/orders/{id}/menu", c -> menuJson(server.data.getAsJsonObject("menu"), c.id(0)));
        server.on("GET", "/orders/{id}/menu/{menu_id}/items", c -> {
            JsonObject group = group(server.data.getAsJsonObject("menu"), c.id(1));
            if (group == null) {
                throw new Fail(404, "Nepoznata grupa " + c.param(1));
            }
            return menuJson(group, c.id(0));
        });
        server.on("GET", "/info/price_lists/{price_list_id}/products/{product_identifier}/comments",
                c -> listOf(product(c.param(1)), "comments"));
        server.on("GET", "/info/price_lists/{price_list_id}/products/{product_identifier}/prilozi",
                c -> listOf(product(c.param(1)), "prilozi"));
        server.on("POST", "/price_list/{id}/products/searches", c -> {
            String filter = String.valueOf(str(c.json(), "nameFilter")).toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement e : server.list("products")) {
                JsonObject p = e.getAsJsonObject();
                String text = (str(p, "name") + " " + str(p, "identifier")).toLowerCase(Locale.ROOT);
                if (price(p, c.id(0)) != null && (filter.equals("null") || text.contains(filter))) {
                    found.add(productJson(p, c.id(0)));
                }
            }
            return found;
        });
    }

    private static JsonObject group(JsonObject node, long id) {
        if (node.has("items")) {
            if (lng(node, "id") == id) {
                return node;
            }
            for (JsonElement e : node.getAsJsonArray("items")) {
                JsonObject found = group(e.getAsJsonObject(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject menuJson(JsonObject node, long priceListId) {
        priceList(priceListId);
        JsonObject menu = new JsonObject();
        menu.addProperty("id", lng(node, "id"));
        menu.addProperty("name", str(node, "name"));
        menu.addProperty("gridWidth", lng(node, "gridWidth"));
        menu.addProperty("gridHeight", lng(node, "gridHeight"));
        JsonArray items = new JsonArray();
        for (JsonElement e : node.getAsJsonArray("items")) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject cell;
            if ("group".equals(str(entry, "type"))) {
                cell = new JsonObject();
                for (String key : new String[]{"type", "id", "identifier", "name", "color", "backgroundColor"}) {
                    cell.add(key, entry.get(key));
                }
                cell.addProperty("enabled", true);
            } else {
                cell = productJson(product(str(entry, "identifier")), priceListId);
            }
            cell.add("positionX", entry.get("positionX"));
            cell.add("positionY", entry.get("positionY"));
            cell.addProperty("selected", false);
            items.add(cell);
        }
        menu.add("items", items);
        return menu;
    }

    JsonObject product(String identifier) {
        JsonObject product = server.find("products", "identifier", identifier);
        if (product == null) {
            throw new Fail(404, "Nepoznat proizvod " + identifier);
        }
        return product;
    }

    static BigDecimal price(JsonObject product, long priceListId) {
        return dec(product.getAsJsonObject("prices"), String.valueOf(priceListId));
    }

    private JsonObject productJson(JsonObject p, long priceListId) {
        JsonObject product = new JsonObject();
        product.addProperty("type", "item");
        product.addProperty("id", server.list("products").asList().indexOf(p) + 1);
        for (String key : new String[]{"identifier", "name", "pdv", "ppot", "costCenterId", "productType",
                "changablePrice"}) {
            product.add(key, p.get(key));
        }
        BigDecimal price = price(p, priceListId);
        product.addProperty("price", price == null ? BigDecimal.ZERO : price);
        product.addProperty("priceMenuId", priceListId);
        product.addProperty("hasRequiredComments", p.has("comments"));
        product.addProperty("hasPrilozi", p.has("prilozi"));
        JsonObject colors = server.data.getAsJsonObject("productColors");
        product.add("color", colors.get("color"));
        product.add("backgroundColor", colors.get("backgroundColor"));
        product.addProperty("enabled", price != null);
        return product;
    }

    private static JsonArray listOf(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    // ---- line items

    private void registerItems() {
        server.on("PUT", "/orders/{id}/items", c -> {
            Order order = order(c.session, c.id(0));
            addLine(order, c.json());
            return json(order);
        });
        server.on("DELETE", "/orders/{id}/items/{line_item_id}", c -> {
            Order order = order(c.session, c.id(0));
            Line line = line(order, c.id(1));
            List<Line> removed = new ArrayList<>();
            for (Line l : order.lines) {
                if (l == line || Long.valueOf(line.id).equals(l.parent)) {
                    removed.add(l);
                }
            }
            order.lines.removeAll(removed);
            if (line.type == PREPAID_OUT) {
                JsonObject card = Till.card(server, line.paycard);
                card.addProperty("balance", dec(card, "balance").add(line.charged));
            }
            if (line.sent) {
                ticket(order, removed, "STORNO");
            }
            return json(order);
        });
        server.on("PUT", "/orders/{id}/items/{line_item_id}/quantity", c -> {
            Order order = order(c.session, c.id(0));
            Line line = line(order, c.id(1));
            Double quantity = c.json().get("quantity").getAsDouble();
            if (quantity <= 0 || line.type == PREPAID_IN || line.type == PREPAID_OUT || line.type == PREPAID_PAKET) {
                throw new Fail(400, "Količina se ne može promijeniti");
            }
            for (Line l : order.lines) {
                if (l == line || Long.valueOf(line.id).equals(l.parent)) {
                    l.quantity = quantity;
                }
            }
            if (line.sent) {
                ticket(order, List.of(line), "IZMJENA KOLIČINE");
            }
            return json(order);
        });
        server.on("PUT", "/orders/{id}/items/{line_item_id}/price", c -> {
            Order order = order(c.session, c.id(0));
            Line line = line(order, c.id(1));
            BigDecimal price = dec(c.json(), "price");
            if (line.sent || !flag(line.product, "changablePrice") || price == null || price.signum() < 0) {
                throw new Fail(400, "Cijena stavke se ne može promijeniti");
            }
            line.price = money(price);
            return json(order);
        });
        server.on("PUT", "/orders/{id}/items/{line_item_id}/course", c -> {
            Order order = order(c.session, c.id(0));
            Line line = unsent(line(order, c.id(1)));
            line.course = course(c.json());
            return json(order);
        });
        server.on("PUT", "/orders/{id}/items/{line_item_id}/comment", c -> {
            Order order = order(c.session, c.id(0));
            unsent(line(order, c.id(1))).comment = str(c.json(), "value");
            return json(order);
        });
        server.on("GET", "/info/comments", c -> server.list("comments"));
        server.on("POST", "/info/comments", c -> {
            String value = str(c.json(), "value");
            if (value == null || value.trim().isEmpty()) {
                throw new Fail(400, "Prazan komentar");
            }
            if (find(server.list("comments"), "value", value.trim()) == null) {
                JsonObject comment = new JsonObject();
                comment.addProperty("value", value.trim());
                server.list("comments").add(comment);
            }
            return PosServer.msg(200, value.trim(), "Komentar spremljen");
        });
        server.on("GET", "/info/courses", c -> server.list("courses"));
        server.on("PUT", "/orders/{id}/hold_mode", c -> {
            Order order = order(c.session, c.id(0));
            order.hold = !order.hold;
            return json(order);
        });
        server.on("GET", "/orders/{id}/print_hold_items_levels", c -> {
            JsonArray levels = new JsonArray();
            for (Line line : order(c.session, c.id(0)).lines) {
                if (line.hold && line.course != null && !levels.contains(line.course)) {
                    levels.add(line.course);
                }
            }
            List<JsonElement> sorted = levels.asList();
            sorted.sort(Comparator.comparingLong(e -> lng(e.getAsJsonObject(), "courseOrdinalNumber")));
            return levels;
        });
        server.on("PUT", "/orders/{id}/print_hold_items", c -> {
            Order order = order(c.session, c.id(0));
            JsonObject request = c.json();
            String type = String.valueOf(str(request, "holdType"));
            List<Line> released = new ArrayList<>();
            for (Line line : order.lines) {
                boolean chosen = "ALL".equals(type)
                        || "SLIJED".equals(type) && line.course != null
                        && str(line.course, "courseName").equals(str(request, "slijed"))
                        || "STAVKA".equals(type) && (Long.valueOf(line.id).equals(lng(request, "itemId"))
                        || line.parent != null && line.parent.equals(lng(request, "itemId")));
                if (chosen && line.hold) {
                    released.add(line);
                }
            }
            if (released.isEmpty()) {
                throw new Fail(404, "Nema zadržanih stavki za ispis");
            }
            for (Line line : released) {
                line.hold = false;
                line.sent = true;
            }
            ticket(order, released, "NARUDŽBA");
            return json(order);
        });
        server.on("POST", "/orders/{id}", c -> {
            Order order = order(c.session, c.id(0));
            List<Line> fresh = new ArrayList<>();
            for (Line line : order.lines) {
                if (!line.sent && !line.hold) {
                    line.sent = true;
                    fresh.add(line);
                }
            }
            ticket(order, fresh, "NARUDŽBA");
            if (order.lines.isEmpty()) {
                order.status = "closed";
            }
            return json(order);
        });
    }

    long nextLineId() {
        return ++lastLineId;
    }

    Line line(Order order, long id) {
        for (Line line : order.lines) {
            if (line.id == id) {
                return line;
            }
        }
        throw new Fail(404, "Stavka " + id + " nije na narudžbi " + order.number);
    }

    private static Line unsent(Line line) {
        if (line.sent) {
            throw new Fail(400, "Stavka je već poslana");
        }
        return line;
    }

    private JsonObject course(JsonObject course) {
        Long id = lng(course, "id");
        if (id == null || id <= 0) {
            return null;
        }
        JsonObject known = server.find("courses", "id", id);
        if (known == null) {
            throw new Fail(404, "Nepoznat slijed " + id);
        }
        return known;
    }

    void addLine(Order order, JsonObject item) {
        JsonObject product = product(str(item, "identifier"));
        BigDecimal price = price(product, lng(order.priceList, "id"));
        if (price == null) {
            throw new Fail(400, str(product, "name") + " nije u cjeniku " + str(order.priceList, "name"));
        }
        double quantity = item.has("quantity") ? item.get("quantity").getAsDouble() : 1;
        if (quantity <= 0) {
            throw new Fail(400, "Neispravna količina");
        }
        Line line = new Line();
        line.product = product;
        line.type = lng(product, "productType").intValue();
        line.name = str(product, "name");
        line.identifier = str(product, "identifier");
        line.quantity = quantity;
        line.price = price;
        line.priceMenuId = lng(order.priceList, "id");
        line.comment = str(item, "comment");
        line.course = obj(item, "course") == null ? null : course(obj(item, "course"));
        line.hold = flag(item, "hold") || order.hold;
        if (line.type == PREPAID_IN || line.type == PREPAID_OUT || line.type == PREPAID_PAKET) {
            line.paycard = obj(item, "paycardId");
            JsonObject card = Till.card(server, line.paycard);
            line.hold = false;
            if (line.type == PREPAID_OUT) {
                BigDecimal charge = money(price.multiply(BigDecimal.valueOf(quantity)));
                if (dec(card, "balance").compareTo(charge) < 0) {
                    throw new Fail(402, "Nedovoljno sredstava na kartici " + str(card, "cardNumber"));
                }
                card.addProperty("balance", dec(card, "balance").subtract(charge));
                line.charged = charge;
                line.price = BigDecimal.ZERO;
            }
        }
        String prilog = str(item, "prilog");
        JsonObject side = null;
        if (prilog != null && !prilog.isEmpty()) {
            side = find(listOf(product, "prilozi"), "sifra", prilog);
            if (side == null) {
                throw new Fail(400, "Prilog " + prilog + " ne ide uz " + line.name);
            }
            line.prilog = prilog;
        }
        line.id = nextLineId();
        line.ordinal = order.lines.size() + 1;
        order.lines.add(line);
        if (side != null) {
            Line sideLine = new Line();
            sideLine.product = product;
            sideLine.type = PRILOG;
            sideLine.name = str(side, "naziv");
            sideLine.identifier = prilog;
            sideLine.quantity = quantity;
            sideLine.price = BigDecimal.ZERO;
            sideLine.priceMenuId = line.priceMenuId;
            sideLine.course = line.course;
            sideLine.hold = line.hold;
            sideLine.parent = line.id;
            sideLine.id = nextLineId();
            sideLine.ordinal = order.lines.size() + 1;
            order.lines.add(sideLine);
        }
    }

    /** Prints the lines on the printers of their preparation places, one ticket per place. */
    void ticket(Order order, List<Line> lines, String title) {
        Map<String, StringBuilder> tickets = new LinkedHashMap<>();
        for (Line line : lines) {
            JsonObject place = server.find("mjestaTroska", "sifra", str(line.product, "costCenterId"));
            String printer = place == null ? PosServer.BELT_PRINTER : str(place, "printer");
            StringBuilder ticket = tickets.get(printer);
            if (ticket == null) {
                ticket = new StringBuilder(title).append("\nNarudžba ").append(order.number)
                        .append(order.table == 0 ? "" : ", stol " + table(order))
                        .append("\nKonobar: ").append(str(order.cashier, "name")).append('\n');
                tickets.put(printer, ticket);
            }
            ticket.append(line.type == PRILOG ? "   + " : "").append(Till.quantity(line.quantity)).append(" x ")
                    .append(line.name).append(line.course == null ? "" : " [" + str(line.course, "courseName") + "]")
                    .append(line.comment == null || line.comment.isEmpty() ? "" : "\n   " + line.comment).append('\n');
        }
        tickets.forEach((printer, ticket) -> server.printOn(printer, ticket.toString()));
    }

    static String table(Order order) {
        return order.chair < 0 ? String.valueOf(order.table) : order.table + "." + order.chair;
    }

    // ---- order header: table, guests, price list, remark, card price list

    private void registerHeader() {
        server.on("PUT", "/orders/{id}/tables/ignore_check/{ignore_check}", c -> {
            Order order = order(c.session, c.id(0));
            long[] table = tableOf(c.json());
            if (table[0] == 0 && server.param("obavezanUnosStola")) {
                throw new Fail(400, "Stol je obavezan");
            }
            JsonObject known = server.find("tables", "broj", String.valueOf(table[0]));
            Long priceListId = known == null ? null : lng(known, "priceList");
            if (priceListId != null && !priceListId.equals(lng(order.priceList, "id"))) {
                JsonObject newList = priceList(priceListId);
                if (!Boolean.parseBoolean(c.param(1))) {
                    throw new Fail(409, "Stol " + table[0] + " ima cjenik " + str(newList, "name")
                            + ". Cijene narudžbe će se promijeniti. Nastaviti?");
                }
                reprice(order, newList);
            }
            order.table = table[0];
            order.chair = table[1];
            return json(order);
        });
        server.on("PUT", "/orders/{id}/number_of_guests", c -> {
            Order order = order(c.session, c.id(0));
            Long guests = lng(c.json(), "numberOfGuests");
            if (guests == null || guests < 1) {
                throw new Fail(400, "Neispravan broj gostiju");
            }
            order.guests = guests;
            return json(order);
        });
        server.on("GET", "/orders/{id}/price_lists", c -> {
            order(c.session, c.id(0));
            return server.list("priceLists");
        });
        server.on("PUT", "/orders/{id}/price_lists", c -> {
            Order order = order(c.session, c.id(0));
            JsonObject chosen = priceList(lng(c.json(), "id"));
            String remark = str(c.json(), "napomena");
            if (flag(chosen, "napomenaRequired") && (remark == null || remark.trim().isEmpty())) {
                throw new Fail(400, "Cjenik " + str(chosen, "name") + " traži napomenu");
            }
            chosen.addProperty("napomena", remark);
            reprice(order, chosen);
            return json(order);
        });
        server.on("GET", "/info/remarks", c -> server.list("remarks"));
        server.on("PUT", "/orders/{id}/remark", c -> {
            Order order = order(c.session, c.id(0));
            order.remark = str(c.json(), "value");
            return json(order);
        });
        server.on("POST", "/orders/{orderId}/pricelists", c -> {
            Order order = order(c.session, c.id(0));
            JsonObject card = Till.card(server, c.json());
            JsonObject info = Till.paycardInfo(server, card);
            for (String key : new String[]{"pricelist1", "pricelist2"}) {
                if (info.has(key) && info.get(key).isJsonObject()) {
                    info.getAsJsonObject(key).addProperty("cardNumber", str(card, "cardNumber"));
                }
            }
            info.addProperty("status", "Narudžba " + order.number);
            return info;
        });
        server.on("PUT", "/orders/{id}/card_price_list", c -> {
            Order order = order(c.session, c.id(0));
            JsonObject chosen = c.json();
            JsonObject card = server.find("paycards", "cardNumber", str(chosen, "cardNumber"));
            JsonObject priceList = server.find("priceLists", "identifier", str(chosen, "sifra"));
            if (card == null || priceList == null
                    || !str(priceList, "id").equals(str(card, "priceList1"))
                    && !str(priceList, "id").equals(str(card, "priceList2"))) {
                throw new Fail(400, "Cjenik " + str(chosen, "sifra") + " nije na kartici");
            }
            if (flag(priceList, "napomenaRequired") && (str(chosen, "napomena") == null
                    || str(chosen, "napomena").trim().isEmpty())) {
                throw new Fail(400, "Cjenik " + str(priceList, "name") + " traži napomenu");
            }
            JsonObject copy = priceList.deepCopy();
            copy.addProperty("napomena", str(chosen, "napomena"));
            reprice(order, copy);
            order.paycardId = str(card, "cardNumber");
            return json(order);
        });
    }

    /** Moves the order to another price list; items priced there take that price. */
    void reprice(Order order, JsonObject priceList) {
        order.priceList = priceList;
        for (Line line : order.lines) {
            BigDecimal price = price(line.product, lng(priceList, "id"));
            if (line.type == Desk.PRILOG || line.type == PREPAID_OUT || price == null
                    || flag(line.product, "changablePrice") && line.sent) {
                continue;
            }
            line.price = price;
            line.priceMenuId = lng(priceList, "id");
        }
    }

    // ---- JSON of orders (domain Orders / OrdersItem) and line items (domain LineItem)

    static JsonObject cashierJson(JsonObject cashier) {
        JsonObject copy = cashier.deepCopy();
        copy.remove("password");
        return copy;
    }

    private JsonObject head(Order order) {
        JsonObject json = new JsonObject();
        json.addProperty("id", order.id);
        json.addProperty("identifier", String.valueOf(order.number));
        json.addProperty("total", order.total());
        json.add("priceList", order.priceList);
        json.add("cashier", cashierJson(order.cashier));
        json.addProperty("paycardId", order.paycardId);
        json.addProperty("guestOrderId", order.guestOrderId);
        JsonObject table = new JsonObject();
        table.addProperty("table", order.table);
        table.addProperty("chair", order.chair);
        json.add("tableNumber", table);
        json.addProperty("numberOfGuests", order.guests);
        return json;
    }

    JsonObject json(Order order) {
        JsonObject json = head(order);
        json.addProperty("holdMode", order.hold);
        json.addProperty("remark", order.remark);
        JsonArray lines = new JsonArray();
        for (Line line : order.lines) {
            lines.add(lineJson(line));
        }
        json.add("lineItems", lines);
        return json;
    }

    JsonObject itemJson(Order order) {
        JsonObject json = head(order);
        json.addProperty("holdEnabled", order.hold);
        boolean shared = false;
        for (Order other : orders.values()) {
            shared |= other != order && other.open() && order.table != 0 && other.table == order.table;
        }
        json.addProperty("sharedTable", shared);
        return json;
    }

    static JsonObject lineJson(Line line) {
        JsonObject json = new JsonObject();
        json.addProperty("id", line.id);
        json.addProperty("name", line.name);
        json.addProperty("identifier", line.identifier);
        json.addProperty("quantity", line.quantity);
        json.add("costCenterId", line.product.get("costCenterId"));
        json.addProperty("priceMenuId", line.priceMenuId);
        json.addProperty("price", line.price);
        BigDecimal pdv = line.type == PRILOG ? BigDecimal.ZERO : dec(line.product, "pdv");
        BigDecimal ppot = line.type == PRILOG ? BigDecimal.ZERO : dec(line.product, "ppot");
        json.addProperty("ratePdv", pdv);
        json.addProperty("ratePpot", ppot);
        Money total = Money.hrk(line.total());
        Money rates = Money.HUNDRED.add(Money.hrk(pdv)).add(Money.hrk(ppot));
        json.addProperty("total", total.getAmount());
        json.addProperty("totalPdv", total.multiply(Money.hrk(pdv)).divide(rates).getAmount());
        json.addProperty("totalPpot", total.multiply(Money.hrk(ppot)).divide(rates).getAmount());
        json.addProperty("comment", line.comment);
        json.addProperty("changablePrice", line.type != PRILOG && flag(line.product, "changablePrice"));
        json.addProperty("ordinalNumber", line.ordinal);
        json.addProperty("productType", line.type);
        json.add("paycardId", line.paycard);
        json.add("course", line.course);
        json.addProperty("prilog", line.prilog);
        json.addProperty("sentToOrder", line.sent);
        json.addProperty("pansionskaStavka", false);
        json.addProperty("hold", line.hold);
        return json;
    }
}
