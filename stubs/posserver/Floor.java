/*
 * Part of the POS server stand-in (see PosServer): guest (room service) orders and table
 * reservations turned into orders, splitting an order, handing it to another waiter, the pre-bill
 * and cancelling an order.
 */
package posserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static posserver.Desk.Line;
import static posserver.Desk.Order;
import static posserver.PosServer.Fail;
import static posserver.PosServer.Session;
import static posserver.PosServer.dec;
import static posserver.PosServer.find;
import static posserver.PosServer.flag;
import static posserver.PosServer.lng;
import static posserver.PosServer.money;
import static posserver.PosServer.obj;
import static posserver.PosServer.msg;
import static posserver.PosServer.str;

class Floor {

    final PosServer server;
    final Desk desk;
    private final Set<String> taken = new HashSet<>();

    Floor(PosServer server) {
        this.server = server;
        this.desk = server.desk;
        server.on("GET", "/orders/guest_orders", c -> {
            JsonArray pending = new JsonArray();
            for (JsonElement e : server.list("guestOrders")) {
                if (!taken.contains("guest" + str(e.getAsJsonObject(), "nar_id"))) {
                    pending.add(guestOrderJson(e.getAsJsonObject()));
                }
            }
            return pending;
        });
        server.on("GET", "/orders/guest_orders/{id}", c -> guestOrderJson(guestOrder(c.id(0))));
        server.on("POST", "/orders/guest_orders/ignore_check/{ignore_check}", c -> {
            JsonObject guestOrder = guestOrder(lng(c.json(), "nar_id"));
            if (!taken.add("guest" + str(guestOrder, "nar_id"))) {
                throw new Fail(400, "Narudžba gosta je već preuzeta");
            }
            try {
                JsonObject priceList = server.find("priceLists", "identifier", str(guestOrder, "sifra_nacpot"));
                Long guests = lng(c.json(), "broj_gostiju");
                Order order = desk.newOrder(c.session, new long[]{Long.parseLong(str(guestOrder, "sifra_lokacije")), -1},
                        guests != null ? guests : lng(guestOrder, "broj_gostiju"));
                if (!str(order.priceList, "id").equals(str(priceList, "id"))) {
                    if (!Boolean.parseBoolean(c.param(0))) {
                        desk.orders.remove(order.id);
                        throw new Fail(409, "Stol " + order.table + " ima cjenik " + str(order.priceList, "name")
                                + ", a gost je naručio po cjeniku " + str(priceList, "name") + ". Nastaviti?");
                    }
                } else {
                    order.priceList = desk.priceList(lng(priceList, "id"));
                }
                for (JsonElement item : guestOrder.getAsJsonArray("items")) {
                    desk.addLine(order, item.getAsJsonObject());
                }
                order.remark = str(guestOrder, "komentar");
                order.guestOrderId = lng(guestOrder, "nar_id");
                return desk.json(order);
            } catch (RuntimeException e) {
                taken.remove("guest" + str(guestOrder, "nar_id"));
                throw e;
            }
        });
        server.on("GET", "/orders/table_reservations", c -> {
            JsonArray pending = new JsonArray();
            for (JsonElement e : server.list("tableReservations")) {
                JsonObject r = e.getAsJsonObject();
                if (!taken.contains("reservation" + str(r, "id")) && c.session.posId.equals(str(r, "idKase"))) {
                    pending.add(r);
                }
            }
            return pending;
        });
        server.on("POST", "/orders/table_reservations/ignore_check/{ignore_check}", c -> {
            JsonObject reservation = server.find("tableReservations", "id", lng(c.json(), "id"));
            if (reservation == null || taken.contains("reservation" + str(reservation, "id"))) {
                throw new Fail(404, "Nema rezervacije " + lng(c.json(), "id"));
            }
            long table = lng(reservation, "brojStola");
            for (Order other : desk.orders.values()) {
                if (other.open() && other.table == table && !Boolean.parseBoolean(c.param(0))) {
                    throw new Fail(409, "Stol " + table + " je zauzet (narudžba " + other.number + "). Nastaviti?");
                }
            }
            Order order = desk.newOrder(c.session, new long[]{table, -1}, lng(reservation, "brojOsoba"));
            order.remark = "Rezervacija: " + str(reservation, "imeIPrezime")
                    + (str(reservation, "napomena").isEmpty() ? "" : ", " + str(reservation, "napomena"));
            taken.add("reservation" + str(reservation, "id"));
            return desk.json(order);
        });
        registerSplit();
        server.on("PUT", "/orders/{id}/change_waiter", c -> {
            Order order = desk.order(c.session, c.id(0));
            JsonObject waiter = server.find("cashiers", "password", str(c.json(), "targetKonobarPass"));
            if (waiter == null) {
                throw new Fail(404, "Pogrešna lozinka konobara");
            }
            if (str(waiter, "identifier").equals(str(order.cashier, "identifier"))) {
                throw new Fail(400, "Narudžba već pripada konobaru " + str(waiter, "name"));
            }
            order.cashier = waiter;
            return msg(200, "Narudžba " + order.number + " predana konobaru " + str(waiter, "name"), null);
        });
        server.on("GET", "/orders/{id}/order_prepayment", c -> {
            Order order = desk.order(c.session, c.id(0));
            if (!server.param("printPrepaymentAllowed")
                    || !flag(c.session.cashier.getAsJsonObject("permissions"), "prepaymentPrintEnabled")) {
                throw new Fail(403, "Ispis predračuna nije dozvoljen");
            }
            StringBuilder text = new StringBuilder("PREDRAČUN\nNarudžba ").append(order.number)
                    .append(order.table == 0 ? "" : ", stol " + Desk.table(order)).append('\n');
            for (Line line : order.lines) {
                text.append(line.type == Desk.PRILOG ? "   + " + line.name : Till.quantity(line.quantity) + " x " + line.name
                        + "  " + money(line.total())).append('\n');
            }
            text.append("UKUPNO: ").append(server.till.due(order)).append("\nOvo nije fiskalni račun\n");
            return server.print(c.session, "Predračun " + order.number, List.of(text.toString()));
        });
        server.on("PUT", "/orders/{id}", c -> {
            Order order = desk.order(c.session, c.id(0));
            if (!flag(c.session.cashier.getAsJsonObject("permissions"), "orderStornoEnabled")) {
                throw new Fail(403, "Konobar nema pravo na storno narudžbe");
            }
            String remark = str(c.json(), "value");
            if (server.param("obavezanUnosNapomeneKodStornaNarudzbi") && (remark == null || remark.trim().isEmpty())) {
                throw new Fail(400, "Napomena je obavezna");
            }
            if (!order.partials.isEmpty()) {
                throw new Fail(400, "Narudžba je djelomično plaćena");
            }
            List<Line> sent = new ArrayList<>();
            for (Line line : order.lines) {
                if (line.sent) {
                    sent.add(line);
                }
                if (line.type == Desk.PREPAID_OUT) {
                    JsonObject card = Till.card(server, line.paycard);
                    card.addProperty("balance", dec(card, "balance").add(line.charged));
                }
            }
            desk.ticket(order, sent, "STORNO NARUDŽBE" + (remark == null ? "" : "\n" + remark));
            order.status = "cancelled";
            return msg(200, "Narudžba " + order.number + " stornirana", remark);
        });
    }

    private JsonObject guestOrder(Long id) {
        JsonObject guestOrder = server.find("guestOrders", "nar_id", id);
        if (guestOrder == null) {
            throw new Fail(404, "Nema narudžbe gosta " + id);
        }
        return guestOrder;
    }

    private JsonObject guestOrderJson(JsonObject guestOrder) {
        JsonObject json = guestOrder.deepCopy();
        json.remove("items");
        JsonObject priceList = server.find("priceLists", "identifier", str(guestOrder, "sifra_nacpot"));
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : guestOrder.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            BigDecimal price = Desk.price(desk.product(str(item, "identifier")), lng(priceList, "id"));
            total = total.add(price.multiply(dec(item, "quantity")));
        }
        json.addProperty("total", money(total));
        json.addProperty("rbr", str(guestOrder, "nar_id"));
        return json;
    }

    // ---- splitting an order: items are split and merged by quantity, then parts become orders

    private static JsonObject virtualItem(Line line, double quantity) {
        JsonObject item = new JsonObject();
        item.addProperty("itemId", line.id);
        item.addProperty("quantity", quantity);
        item.addProperty("total", money(line.price.multiply(BigDecimal.valueOf(quantity))));
        item.addProperty("name", line.name);
        return item;
    }

    private void registerSplit() {
        server.on("PUT", "/orders/{id}/split_order/split_item", c -> {
            Order order = desk.order(c.session, c.id(0));
            JsonObject item = c.json();
            Line line = desk.line(order, lng(item, "itemId"));
            double quantity = item.get("quantity").getAsDouble();
            double wanted = item.get("wantedQuantity").getAsDouble();
            if (wanted <= 0 || wanted >= quantity || quantity > line.quantity) {
                throw new Fail(400, "Neispravna količina za razdvajanje");
            }
            JsonObject tupple = new JsonObject();
            tupple.add("newItem", virtualItem(line, wanted));
            tupple.add("oldItem", virtualItem(line, quantity - wanted));
            return tupple;
        });
        server.on("PUT", "/orders/{id}/split_order/merge_items", c -> {
            Order order = desk.order(c.session, c.id(0));
            JsonObject left = obj(c.json(), "newItem");
            JsonObject right = obj(c.json(), "oldItem");
            if (!str(left, "itemId").equals(str(right, "itemId"))) {
                throw new Fail(400, "Spajaju se samo dijelovi iste stavke");
            }
            Line line = desk.line(order, lng(left, "itemId"));
            double quantity = left.get("quantity").getAsDouble() + right.get("quantity").getAsDouble();
            if (quantity > line.quantity) {
                throw new Fail(400, "Količina je veća od količine stavke");
            }
            return virtualItem(line, quantity);
        });
        server.on("POST", "/orders/{id}/split_order", c -> {
            Order order = desk.order(c.session, c.id(0));
            Map<Long, Double> moved = new HashMap<>();
            List<JsonArray> parts = new ArrayList<>();
            for (JsonElement e : c.json().getAsJsonArray("splittedOrders")) {
                JsonArray items = e.getAsJsonObject().getAsJsonArray("items");
                if (items != null && items.size() > 0) {
                    parts.add(items);
                    for (JsonElement i : items) {
                        Line line = desk.line(order, lng(i.getAsJsonObject(), "itemId"));
                        moved.merge(line.id, i.getAsJsonObject().get("quantity").getAsDouble(), Double::sum);
                    }
                }
            }
            if (parts.isEmpty()) {
                throw new Fail(400, "Nema narudžbi za odvajanje");
            }
            double left = 0;
            for (Line line : order.lines) {
                double quantity = moved.getOrDefault(line.id, 0.0);
                if (quantity < 0 || quantity > line.quantity + 1e-9) {
                    throw new Fail(400, "Količina stavke " + line.name + " je premašena");
                }
                left += line.type == Desk.PRILOG ? 0 : line.quantity - quantity;
            }
            if (left <= 1e-9) {
                throw new Fail(400, "Na narudžbi mora ostati barem jedna stavka");
            }
            StringBuilder numbers = new StringBuilder();
            for (JsonArray items : parts) {
                Order part = desk.newOrder(c.session, new long[]{order.table, order.chair}, 1L);
                part.priceList = order.priceList;
                part.cashier = order.cashier;
                Map<Long, Long> ids = new HashMap<>();
                for (JsonElement i : items) {
                    move(order, part, desk.line(order, lng(i.getAsJsonObject(), "itemId")),
                            i.getAsJsonObject().get("quantity").getAsDouble(), ids);
                }
                numbers.append(numbers.length() == 0 ? "" : ", ").append(part.number);
            }
            order.lines.removeIf(line -> line.quantity <= 1e-9);
            return msg(200, "Odvojene narudžbe: " + numbers, "Narudžba " + order.number + " podijeljena");
        });
    }

    private void move(Order from, Order to, Line line, double quantity, Map<Long, Long> ids) {
        Line copy = new Line();
        copy.id = desk.nextLineId();
        copy.ordinal = to.lines.size() + 1;
        copy.product = line.product;
        copy.type = line.type;
        copy.name = line.name;
        copy.identifier = line.identifier;
        copy.price = line.price;
        copy.priceMenuId = line.priceMenuId;
        copy.quantity = quantity;
        copy.comment = line.comment;
        copy.prilog = line.prilog;
        copy.course = line.course;
        copy.paycard = line.paycard;
        copy.sent = line.sent;
        copy.hold = line.hold;
        copy.parent = line.parent == null ? null : ids.get(line.parent);
        ids.put(line.id, copy.id);
        to.lines.add(copy);
        line.quantity -= quantity;
    }
}
