/*
 * Part of the POS server stand-in (see PosServer): payment types, payments of orders (cash, card,
 * room, agency, address, Opera, Protel, paycard, wristband, loyalty, flexi pension), receipts and
 * their preview, duplicate, change of payment and storno, tips, paycards, hotel and agency look-ups
 * and the shift report. A receipt takes the id of the order it pays.
 */
package posserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hr.taltalix.pos.domain.commons.Message;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static posserver.Desk.Line;
import static posserver.Desk.Order;
import static posserver.PosServer.Call;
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

class Till {

    static final class Receipt {
        long id;
        int number;
        Order order;
        String posId;
        JsonObject cashier;
        BigDecimal total;
        List<JsonObject> payments = new ArrayList<>();
        BigDecimal tip;
        String tipMethod;
        String extra;
        String zki;
        String jir;
        Date time = new Date();
        Receipt stornoOf;
        boolean cancelled;
    }

    private static final String[] PAYMENT_PATHS = {"cash", "card", "guest", "agency", "address", "opera", "protel"};

    final PosServer server;
    final Desk desk;
    final Map<Long, Receipt> receipts = new LinkedHashMap<>();
    private int lastNumber;
    private long lastOtherId = 900000;

    Till(PosServer server) {
        this.server = server;
        this.desk = server.desk;
        server.on("GET", "/orders/{id}/payments", c -> {
            desk.order(c.session, c.id(0));
            boolean plugins = !"false".equals(c.query.get("plugin_payments_enabled"));
            JsonArray payments = new JsonArray();
            for (JsonElement e : server.list("payments")) {
                if (plugins || !flag(e.getAsJsonObject(), "plugin")) {
                    payments.add(e);
                }
            }
            return payments;
        });
        server.on("GET", "/orders/{id}/combined_payments/{payment_id}", c -> {
            desk.order(c.session, c.id(0));
            JsonArray payments = new JsonArray();
            for (JsonElement e : server.list("payments")) {
                JsonObject p = e.getAsJsonObject();
                if (flag(p, "canBeCombined") && lng(p, "id") != c.id(1)) {
                    payments.add(p);
                }
            }
            return payments;
        });
        server.on("POST", "/orders/{id}/discount_info", c -> {
            Order order = desk.order(c.session, c.id(0));
            JsonObject answer = new JsonObject();
            answer.addProperty("value", discounted(c.session, due(order), c.json()));
            return answer;
        });
        server.on("POST", "/orders/{id}/quick_payments", c -> {
            Order order = desk.order(c.session, c.id(0));
            JsonObject chosen = null;
            for (JsonElement e : server.list("payments")) {
                if (chosen == null && flag(e.getAsJsonObject(), "isPreffered")) {
                    chosen = e.getAsJsonObject();
                }
            }
            chosen = chosen != null ? chosen : find(server.list("payments"), "paymentType", "CASH");
            return pay(c.session, order, chosen.deepCopy(), null);
        });
        for (String kind : PAYMENT_PATHS) {
            server.on("POST", "/orders/{id}/" + kind + "_payments", c -> {
                Order order = desk.order(c.session, c.id(0));
                JsonObject payment = c.json();
                String extra = charge(kind, payment);
                if ("card".equals(kind) && "true".equals(c.query.get("use_terminal"))) {
                    order.pending = payment;
                    return msg(200, "CONFIRM", "Čeka se potvrda terminala");
                }
                return pay(c.session, order, payment, extra);
            });
            server.on("POST", "/receipts/{id}/change_payment/" + kind + "_payments",
                    c -> changePayment(c, c.json(), charge(kind, c.json())));
        }
        server.on("POST", "/orders/{id}/terminal_confirm", c -> {
            Order order = desk.order(c.session, c.id(0));
            if (order.pending == null) {
                throw new Fail(404, "Nema plaćanja terminalom za narudžbu " + order.number);
            }
            JsonObject payment = order.pending;
            order.pending = null;
            return pay(c.session, order, payment, null);
        });
        server.on("POST", "/orders/{id}/paycard_payments", c -> cardPayment(c, "PAYCARD", c.json()));
        server.on("POST", "/orders/{id}/narukvica_payments", c -> cardPayment(c, "NARUKVICA", c.json()));
        server.on("POST", "/orders/{id}/loyalty_payments", c -> cardPayment(c, "LOYALTY", c.json()));
        server.on("POST", "/receipts/{id}/change_payment/paycard_payments", c -> {
            JsonObject card = card(server, c.json());
            Receipt receipt = receipt(c.session, c.id(0));
            debit(card, receipt.total);
            JsonObject payment = find(server.list("payments"), "paymentType", "PAYCARD").deepCopy();
            return changePayment(c, payment, "Kartica " + str(card, "cardNumber"));
        });
        server.on("POST", "/orders/flexi_pansion", c -> {
            JsonObject request = c.json();
            JsonObject card = card(server, request);
            BigDecimal quantity = dec(request, "quantity");
            long meals = lng(card, "flexiMeals");
            if (quantity == null || quantity.signum() <= 0 || quantity.stripTrailingZeros().scale() > 0) {
                throw new Fail(400, "Neispravna količina");
            }
            if (meals < quantity.longValue()) {
                throw new Fail(402, "Na kartici je preostalo obroka: " + meals);
            }
            card.addProperty("flexiMeals", meals - quantity.longValue());
            String slip = "FLEXI PANSION\nKartica: " + str(card, "cardNumber") + "\n" + str(card, "holder")
                    + "\nObroka: " + quantity.longValue() + " x " + money(dec(card, "flexiPrice"))
                    + "\nPreostalo obroka: " + (meals - quantity.longValue()) + "\nKonobar: "
                    + str(c.session.cashier, "name") + "\n";
            return server.print(c.session, "Flexi pansion", List.of(slip));
        });
        server.on("POST", "/info/paycard_info", c -> paycardInfo(server, card(server, c.json())));
        registerReceipts();
        seedReceipts();
        registerTips();
        registerLookups();
        server.on("GET", "/reports/shift_payments", c -> server.print(c.session, "Pregled smjene",
                List.of(shiftReport(c.session))));
    }

    // ---- paying an order

    BigDecimal due(Order order) {
        BigDecimal paid = BigDecimal.ZERO;
        for (JsonObject part : order.partials) {
            paid = paid.add(dec(part, "total"));
        }
        return money(order.total().subtract(paid));
    }

    /** The amount after the payment's discount or surcharge (mode POPUST/DODATAK, type POSTOTAK/IZNOS). */
    static BigDecimal discounted(Session session, BigDecimal amount, JsonObject discount) {
        BigDecimal value = dec(discount, "discountValue");
        if (value == null || value.signum() == 0) {
            return amount;
        }
        if (value.signum() < 0) {
            throw new Fail(400, "Neispravan iznos popusta");
        }
        boolean surcharge = String.valueOf(str(discount, "discountMode")).toUpperCase(Locale.ROOT).startsWith("DODATAK");
        boolean percent = !String.valueOf(str(discount, "discountType")).toUpperCase(Locale.ROOT).startsWith("IZNOS");
        if (!surcharge && !flag(session.cashier.getAsJsonObject("permissions"), "discountEnabled")) {
            throw new Fail(403, "Konobar nema pravo na popust");
        }
        BigDecimal change = percent ? amount.multiply(value).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP) : value;
        BigDecimal result = surcharge ? amount.add(change) : amount.subtract(change);
        if (result.signum() < 0) {
            throw new Fail(400, "Popust je veći od iznosa računa");
        }
        return money(result);
    }

    /** Checks what a payment of this kind is charged to and returns the text the receipt shows for it. */
    private String charge(String kind, JsonObject payment) {
        switch (kind) {
            case "cash":
            case "card":
                JsonObject customer = server.find("customers", "id", lng(payment, "customerId"));
                if (lng(payment, "customerId") != null && customer == null) {
                    throw new Fail(404, "Nepoznat kupac " + lng(payment, "customerId"));
                }
                return customer == null ? null : "Kupac: " + str(customer, "name") + ", OIB " + str(customer, "identifier");
            case "guest":
                JsonObject guest = server.find("guests", "id", lng(payment, "guestId"));
                if (guest == null || !str(guest, "facility").equals(str(payment, "accomodationFacilityId"))) {
                    throw new Fail(404, "Gost nije u odabranom objektu");
                }
                JsonObject roomPayer = guest;
                for (JsonElement e : server.list("guests")) {
                    JsonObject g = e.getAsJsonObject();
                    roomPayer = !flag(roomPayer, "payer") && str(g, "room").equals(str(guest, "room")) && flag(g, "payer") ? g : roomPayer;
                }
                if (!flag(roomPayer, "payer")) {
                    throw new Fail(400, "Soba " + str(roomJson(guest), "identifier") + " nema platitelja");
                }
                return "Soba " + str(roomJson(guest), "identifier") + ": " + str(roomPayer, "name") + " " + str(roomPayer, "surname")
                        + (roomPayer == guest ? "" : " (" + str(guest, "name") + " " + str(guest, "surname") + ")");
            case "agency":
            case "address":
                JsonObject unit = server.find("organizationalUnits", "id", lng(payment, "organizationUnitId"));
                String list = "agency".equals(kind) ? "agencies" : "addresses";
                JsonObject payer = server.find(list, "id", lng(payment, kind + "Id"));
                if (unit == null || payer == null || !str(unit, "identifier").equals(str(payer, "ojSifra"))) {
                    throw new Fail(404, "Platitelj nije u odabranoj organizacijskoj jedinici");
                }
                JsonObject arrangement = server.find("arrangements", "id", lng(payment, "arrangementId"));
                if (lng(payment, "arrangementId") != null && arrangement == null) {
                    throw new Fail(404, "Nepoznat aranžman " + lng(payment, "arrangementId"));
                }
                return str(payer, "name") + (arrangement == null ? "" : ", " + str(arrangement, "name"));
            default:
                String guests = "opera".equals(kind) ? "operaGuests" : "protelGuests";
                for (JsonElement e : server.list(guests)) {
                    JsonObject g = e.getAsJsonObject();
                    if (str(g, "roomNumber").equals(str(payment, "roomNumber"))
                            && str(g, "guestName").equals(str(payment, "guestName"))) {
                        return "Soba " + str(g, "roomNumber") + ": " + str(g, "guestName");
                    }
                }
                throw new Fail(404, "Gost " + str(payment, "guestName") + " nije u sobi " + str(payment, "roomNumber"));
        }
    }

    /**
     * Pays what is left of the order with the payment (and its secondary payments), makes the
     * receipt, closes the order and answers with the receipt to print.
     */
    JsonObject pay(Session session, Order order, JsonObject payment, String extra) {
        if (order.lines.isEmpty()) {
            throw new Fail(400, "Narudžba " + order.number + " nema stavki");
        }
        BigDecimal due = discounted(session, due(order), obj(payment, "discount"));
        List<JsonObject> parts = new ArrayList<>(order.partials);
        JsonObject first = paymentType(payment);
        List<JsonObject> secondary = new ArrayList<>();
        if (payment.has("secondaryPaymentsList") && payment.get("secondaryPaymentsList").isJsonArray()) {
            for (JsonElement e : payment.getAsJsonArray("secondaryPaymentsList")) {
                secondary.add(paymentType(e.getAsJsonObject()));
            }
        }
        BigDecimal rest = due;
        for (JsonObject s : secondary) {
            rest = rest.subtract(dec(s, "total") == null ? BigDecimal.ZERO : dec(s, "total"));
        }
        BigDecimal firstTotal = dec(payment, "total");
        if (secondary.isEmpty() || firstTotal == null) {
            firstTotal = rest;
        }
        if (money(firstTotal).compareTo(money(rest)) != 0 || rest.signum() < 0) {
            throw new Fail(400, "Iznosi plaćanja ne odgovaraju računu " + due);
        }
        first.addProperty("total", money(firstTotal));
        parts.add(first);
        parts.addAll(secondary);
        Receipt receipt = new Receipt();
        receipt.id = order.id;
        receipt.number = ++lastNumber;
        receipt.order = order;
        receipt.posId = session.posId;
        receipt.cashier = session.cashier;
        receipt.total = money(due.add(sum(order.partials)));
        receipt.payments = parts;
        receipt.extra = extra;
        JsonObject tipPayment = obj(payment, "tipPayment");
        if (dec(tipPayment, "tip") != null) {
            receipt.tip = money(dec(tipPayment, "tip"));
            receipt.tipMethod = str(tipPayment, "identifier");
        }
        fiscalize(receipt);
        for (Line line : order.lines) {
            if (line.type == Desk.PREPAID_IN || line.type == Desk.PREPAID_PAKET) {
                JsonObject card = card(server, line.paycard);
                card.addProperty("balance", dec(card, "balance").add(line.total()));
            }
        }
        order.status = "paid";
        receipts.put(receipt.id, receipt);
        return receiptMessage(session, receipt, "Račun " + identifier(receipt), "");
    }

    private JsonObject paymentType(JsonObject payment) {
        JsonObject known = server.find("payments", "id", lng(payment, "id"));
        if (known == null) {
            throw new Fail(404, "Nepoznat način plaćanja " + str(payment, "identifier"));
        }
        JsonObject part = known.deepCopy();
        part.remove("plugin");
        if (!part.has("pluginTip")) {
            part.addProperty("pluginTip", 0);
        }
        part.add("total", payment.get("total"));
        for (String key : new String[]{"customerId", "terminalName", "externalRbr", "terminal"}) {
            if (payment.has(key)) {
                part.add(key, payment.get(key));
            }
        }
        return part;
    }

    private static BigDecimal sum(List<JsonObject> parts) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject part : parts) {
            sum = sum.add(dec(part, "total"));
        }
        return sum;
    }

    private JsonObject cardPayment(Call c, String type, JsonObject body) {
        Order order = desk.order(c.session, c.id(0));
        JsonObject track = "PAYCARD".equals(type) ? body : obj(body, "trackDataStringWrapper");
        JsonObject card = card(server, track);
        JsonObject payment = find(server.list("payments"), "paymentType", type).deepCopy();
        BigDecimal due = discounted(c.session, due(order), obj(body, "discount"));
        if ("LOYALTY".equals(type) && find(server.list("operaGuests"), "paycardId", str(card, "cardNumber")) == null) {
            throw new Fail(404, "Kartica " + str(card, "cardNumber") + " nije loyalty kartica gosta");
        }
        if ("PAYCARD".equals(type) && dec(card, "balance").compareTo(due) < 0) {
            BigDecimal covered = dec(card, "balance");
            if (covered.signum() <= 0) {
                throw new Fail(400, "Nema sredstava na kartici " + str(card, "cardNumber"));
            }
            debit(card, covered);
            payment.addProperty("total", covered);
            payment.remove("plugin");
            order.partials.add(payment);
            JsonObject answer = msg(402, "Potrebna nadoplata", "Kartica pokriva " + covered);
            answer.addProperty("tempTotal", due.subtract(covered));
            return answer;
        }
        if ("PAYCARD".equals(type)) {
            debit(card, due);
        }
        payment.addProperty("total", due);
        payment.add("discount", body.get("discount"));
        return pay(c.session, order, payment, "Kartica " + str(card, "cardNumber") + ", " + str(card, "holder"));
    }

    static void debit(JsonObject card, BigDecimal amount) {
        if (dec(card, "balance").compareTo(amount) < 0) {
            throw new Fail(402, "Nedovoljno sredstava na kartici " + str(card, "cardNumber"));
        }
        card.addProperty("balance", dec(card, "balance").subtract(amount));
    }

    /** The paycard whose number any track of the card data holds. */
    static JsonObject card(PosServer server, JsonObject track) {
        if (track != null) {
            for (JsonElement e : server.list("paycards")) {
                JsonObject card = e.getAsJsonObject();
                for (String key : new String[]{"msrTrack1", "msrTrack2", "msrTrack3", "guestCode"}) {
                    String data = str(track, key);
                    if (data != null && !data.isEmpty() && data.toUpperCase(Locale.ROOT).contains(str(card, "cardNumber"))) {
                        return card;
                    }
                }
            }
        }
        throw new Fail(404, "Kartica nije prepoznata");
    }

    static JsonObject paycardInfo(PosServer server, JsonObject card) {
        JsonObject info = new JsonObject();
        info.addProperty("discount", str(card, "discount"));
        String[] names = str(card, "holder").split(" ", 2);
        info.addProperty("firstName", names[0]);
        info.addProperty("lastName", names.length > 1 ? names[1] : "-");
        info.addProperty("paycardType", "PAYCARD");
        info.addProperty("total", money(dec(card, "balance")).toPlainString());
        for (int i = 1; i <= 2; i++) {
            JsonObject priceList = server.find("priceLists", "id", lng(card, "priceList" + i));
            if (priceList != null) {
                JsonObject pl = new JsonObject();
                pl.addProperty("sifra", str(priceList, "identifier"));
                pl.addProperty("naziv", str(priceList, "name"));
                pl.addProperty("cardNumber", str(card, "cardNumber"));
                pl.addProperty("remarkRequired", flag(priceList, "napomenaRequired"));
                info.add("pricelist" + i, pl);
            }
        }
        info.add("guest", card.get("guest"));
        info.addProperty("status", "Aktivna");
        return info;
    }

    // ---- receipts

    private void registerReceipts() {
        server.on("GET", "/receipts", c -> {
            JsonArray list = new JsonArray();
            for (Receipt receipt : receipts.values()) {
                if (receipt.posId.equals(c.session.posId) && (!server.param("restrictedOrdersMode")
                        || c.session.cashierId().equals(str(receipt.cashier, "identifier")))) {
                    list.add(json(receipt));
                }
            }
            return list;
        });
        server.on("GET", "/receipts/{id}/preview", c -> {
            Receipt receipt = receipt(c.session, c.id(0));
            return msg(200, text(receipt, ""), "Račun " + identifier(receipt));
        });
        server.on("GET", "/receipts/{id}/duplicate", c -> {
            Receipt receipt = receipt(c.session, c.id(0));
            if (!flag(c.session.cashier.getAsJsonObject("permissions"), "printDuplicatesEnabled")) {
                throw new Fail(403, "Konobar nema pravo na ispis duplikata");
            }
            return receiptMessage(c.session, receipt, "Duplikat " + identifier(receipt), "DUPLIKAT\n");
        });
        server.on("GET", "/receipts/{id}/payments", c -> {
            Receipt receipt = receipt(c.session, c.id(0));
            JsonArray payments = new JsonArray();
            for (JsonElement e : server.list("payments")) {
                JsonObject p = e.getAsJsonObject();
                if (!flag(p, "plugin") && !str(p, "id").equals(str(receipt.payments.get(0), "id"))
                        || "PAYCARD".equals(str(p, "paymentType"))) {
                    payments.add(p);
                }
            }
            return payments;
        });
        server.on("PUT", "/receipts/{id}/remove", c -> storno(c, c.json()));
        server.on("POST", "/receipts/{id}/terminal_confirm", c -> storno(c, c.json()));
        server.on("POST", "/receipts/{id}", c -> {
            Receipt receipt = receipt(c.session, c.id(0));
            authorizeStorno(c.session, str(c.json(), "authCode"));
            return json(receipt);
        });
        server.on("GET", "/receipts/{session_id}/remove_completed", c -> {
            Receipt receipt = receipts.get(sessionOrder(c.param(0)));
            return msg(200, String.valueOf(receipt != null && receipt.cancelled), c.param(0));
        });
        server.on("GET", "/orders/{session_id}/paid", c -> {
            Receipt receipt = receipts.get(sessionOrder(c.param(0)));
            return msg(200, String.valueOf(receipt != null && !receipt.cancelled), c.param(0));
        });
        server.on("POST", "/orders/lock", c -> {
            Order order = desk.orders.get(sessionOrder(str(c.json(), "sessionId")));
            if (order == null || !order.open() || !order.posId.equals(c.session.posId)) {
                throw new Fail(404, "Narudžba nije otvorena");
            }
            order.locked = flag(c.json(), "paid");
            return msg(200, String.valueOf(order.locked), "Narudžba " + order.number
                    + (order.locked ? " zaključana" : " otključana"));
        });
        server.on("POST", "/orders/print_error_slip", c -> {
            JsonObject slip = c.json();
            String text = "GREŠKA PLAĆANJA\n" + str(slip, "serviceType") + "\n" + str(slip, "errorMessage") + "\n"
                    + str(slip, "data") + "\n";
            return server.print(c.session, "Slip greške", List.of(text));
        });
        server.on("POST", "/info/terminal/check_card_payments", c -> {
            String invoice = str(c.json(), "invoiceNumber");
            boolean recorded = false;
            for (Receipt receipt : receipts.values()) {
                for (JsonObject part : receipt.payments) {
                    recorded |= invoice != null && !invoice.isEmpty() && String.valueOf(str(part, "terminal")).contains(invoice);
                }
            }
            return msg(200, String.valueOf(recorded), invoice);
        });
    }

    /**
     * Receipts of an earlier shift from the data file: each order is filled and paid as a client
     * pays it, under the order id and receipt number the file gives, so new ones are numbered as before.
     */
    private void seedReceipts() {
        for (JsonElement e : server.list("receipts")) {
            JsonObject seed = e.getAsJsonObject();
            Session session = new Session(null, str(seed, "posId"), server.find("cashiers", "identifier", str(seed, "cashier")));
            Order order = new Order();
            order.id = lng(seed, "id");
            order.posId = session.posId;
            order.cashier = session.cashier;
            order.table = lng(seed, "table");
            order.priceList = desk.priceList(lng(server.find("tables", "broj", str(seed, "table")), "priceList"));
            for (JsonElement item : seed.getAsJsonArray("items")) {
                desk.addLine(order, item.getAsJsonObject());
            }
            pay(session, order, seed.getAsJsonObject("payment").deepCopy(), null);
            Receipt receipt = receipts.get(order.id);
            receipt.number = lng(seed, "number").intValue();
            lastNumber--;
            fiscalize(receipt);
        }
    }

    /** Session ids are millis-orderId-cents-posId-identifier-type. */
    private static long sessionOrder(String sessionId) {
        String[] parts = String.valueOf(sessionId).split("-");
        try {
            return Long.parseLong(parts[1]);
        } catch (RuntimeException e) {
            throw new Fail(400, "Neispravna oznaka transakcije " + sessionId);
        }
    }

    Receipt receipt(Session session, long id) {
        Receipt receipt = receipts.get(id);
        if (receipt == null || !receipt.posId.equals(session.posId)) {
            throw new Fail(404, "Nepoznat račun " + id);
        }
        return receipt;
    }

    private JsonObject changePayment(Call c, JsonObject payment, String extra) {
        Receipt receipt = receipt(c.session, c.id(0));
        if (!flag(c.session.cashier.getAsJsonObject("permissions"), "changeReceiptPaymentType")) {
            throw new Fail(403, "Konobar nema pravo na promjenu načina plaćanja");
        }
        if (!changeable(receipt)) {
            throw new Fail(400, "Načinu plaćanja računa " + identifier(receipt) + " se ne može promijeniti");
        }
        JsonObject part = paymentType(payment);
        part.addProperty("total", receipt.total);
        receipt.payments = new ArrayList<>(List.of(part));
        receipt.extra = extra;
        if (receipt.zki == null) {
            fiscalize(receipt);
        }
        return receiptMessage(c.session, receipt, "Promijenjen način plaćanja " + identifier(receipt), "");
    }

    private boolean changeable(Receipt receipt) {
        return !receipt.cancelled && receipt.stornoOf == null && receipt.order.partials.isEmpty();
    }

    private void authorizeStorno(Session session, String authCode) {
        if (flag(session.cashier.getAsJsonObject("permissions"), "receiptStornoEnabled")) {
            return;
        }
        for (JsonElement e : server.list("cashiers")) {
            JsonObject manager = e.getAsJsonObject();
            if (server.param("autorizacijaStornaRacunaEnabled") && str(manager, "password").equals(authCode)
                    && flag(manager.getAsJsonObject("permissions"), "receiptStornoEnabled")) {
                return;
            }
        }
        throw new Fail(403, "Storno računa nije odobren");
    }

    private JsonObject storno(Call c, JsonObject data) {
        Receipt receipt = receipt(c.session, c.id(0));
        authorizeStorno(c.session, str(data, "authCode"));
        if (receipt.cancelled || receipt.stornoOf != null) {
            throw new Fail(400, "Račun " + identifier(receipt) + " je već storniran");
        }
        String remark = str(data, "value");
        if (server.param("obavezanUnosNapomeneKodStornaRacuna") && (remark == null || remark.trim().isEmpty())) {
            throw new Fail(400, "Napomena je obavezna");
        }
        if ("true".equals(c.query.get("use_terminal")) && c.exchange.getRequestMethod().equals("PUT")) {
            return msg(200, "CONFIRM", "Čeka se potvrda terminala");
        }
        Receipt storno = new Receipt();
        storno.id = ++lastOtherId;
        storno.number = ++lastNumber;
        storno.order = receipt.order;
        storno.posId = receipt.posId;
        storno.cashier = c.session.cashier;
        storno.total = receipt.total.negate();
        storno.stornoOf = receipt;
        storno.extra = remark == null ? null : "Napomena: " + remark;
        boolean tipToo = server.param("tipAutoStornoEnabled") || flag(data, "stornoNapojnica");
        storno.tip = receipt.tip == null || !tipToo ? null : receipt.tip.negate();
        for (JsonObject part : receipt.payments) {
            JsonObject copy = part.deepCopy();
            copy.addProperty("total", dec(part, "total").negate());
            storno.payments.add(copy);
            if ("PAYCARD".equals(str(part, "paymentType")) && receipt.order.paycardId != null) {
                JsonObject card = server.find("paycards", "cardNumber", receipt.order.paycardId);
                card.addProperty("balance", dec(card, "balance").add(dec(part, "total")));
            }
        }
        fiscalize(storno);
        receipt.cancelled = true;
        receipts.put(storno.id, storno);
        JsonObject answer = receiptMessage(c.session, storno, "Storno računa " + identifier(receipt), "STORNO\n");
        answer.addProperty("idStornoRacuna", storno.id);
        return answer;
    }

    /**
     * Under Croatian fiscalization, the tax administration's service issues the JIR, and the ZKI
     * is an MD5 digest of the issuer's RSA signature over the receipt fields. This stub does
     * neither: no signing key is used and no service is called. The ZKI is the MD5 hex of the
     * plain joined text, and the JIR is a name-based UUID of that same digest. Both are set only
     * when a payment part is flagged fiscalizationRequired, and otherwise both are null.
     */
    private void fiscalize(Receipt receipt) {
        boolean fiscal = false;
        for (JsonObject part : receipt.payments) {
            fiscal |= flag(part, "fiscalizationRequired");
        }
        String data = "OIB" + receipt.posId + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(receipt.time)
                + receipt.number + receipt.posId + receipt.total;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder zki = new StringBuilder();
            for (byte b : digest) {
                zki.append(String.format("%02x", b));
            }
            receipt.zki = fiscal ? zki.toString() : null;
            receipt.jir = fiscal ? UUID.nameUUIDFromBytes(digest).toString() : null;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String identifier(Receipt receipt) {
        return receipt.number + "/" + receipt.posId + "/1";
    }

    private boolean canAddTip(Receipt receipt) {
        boolean tippable = false;
        for (JsonObject part : receipt.payments) {
            tippable |= flag(part, "canBeTipped");
        }
        return server.param("tipItemEnabled") && tippable && receipt.tip == null && !receipt.cancelled
                && receipt.stornoOf == null;
    }

    JsonObject json(Receipt receipt) {
        JsonObject json = new JsonObject();
        json.addProperty("id", receipt.id);
        json.addProperty("identifier", identifier(receipt));
        json.addProperty("total", receipt.total);
        json.add("priceList", receipt.order.priceList);
        json.add("cashier", Desk.cashierJson(receipt.cashier));
        json.addProperty("paycardId", receipt.order.paycardId);
        json.addProperty("guestOrderId", receipt.order.guestOrderId);
        json.addProperty("canAddTip", canAddTip(receipt));
        json.addProperty("changeablePaymentType", changeable(receipt));
        json.addProperty("tip", receipt.tip);
        json.addProperty("tipPluginType", receipt.tip == null ? null : 0L);
        json.addProperty("zki", receipt.zki);
        json.addProperty("jir", receipt.jir);
        JsonArray payments = new JsonArray();
        receipt.payments.forEach(payments::add);
        json.add("payment", payments);
        BigDecimal[] taxes = taxes(receipt);
        json.addProperty("totalPdv", taxes[0]);
        json.addProperty("totalPpot", taxes[1]);
        return json;
    }

    /** PDV and PPOT of the receipt: the items' taxes scaled by the discount or surcharge. */
    private static BigDecimal[] taxes(Receipt receipt) {
        BigDecimal pdv = BigDecimal.ZERO;
        BigDecimal ppot = BigDecimal.ZERO;
        for (Line line : receipt.order.lines) {
            JsonObject json = Desk.lineJson(line);
            pdv = pdv.add(dec(json, "totalPdv"));
            ppot = ppot.add(dec(json, "totalPpot"));
        }
        BigDecimal itemsTotal = receipt.order.total();
        if (itemsTotal.signum() != 0) {
            BigDecimal ratio = receipt.total.divide(itemsTotal, 10, RoundingMode.HALF_UP);
            pdv = pdv.multiply(ratio);
            ppot = ppot.multiply(ratio);
        }
        return new BigDecimal[]{money(pdv), money(ppot)};
    }

    private JsonObject receiptMessage(Session session, Receipt receipt, String details, String title) {
        JsonObject answer = server.print(session, details, List.of(text(receipt, title)));
        answer.addProperty(Message.CANN_ADD_TIP_NAME, canAddTip(receipt));
        return answer;
    }

    String text(Receipt receipt, String title) {
        Order order = receipt.order;
        StringBuilder text = new StringBuilder(title)
                .append(receipt.stornoOf == null ? "RAČUN " : "STORNO RAČUNA " + identifier(receipt.stornoOf) + "\nRAČUN ")
                .append(identifier(receipt)).append('\n')
                .append(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(receipt.time)).append('\n')
                .append("Konobar: ").append(str(receipt.cashier, "name")).append('\n')
                .append(order.table == 0 ? "" : "Stol: " + Desk.table(order) + "\n")
                .append("Cjenik: ").append(str(order.priceList, "name")).append('\n')
                .append("--------------------------------\n");
        int sign = receipt.stornoOf == null ? 1 : -1;
        for (Line line : order.lines) {
            if (line.type == Desk.PRILOG) {
                text.append("   + ").append(line.name).append('\n');
            } else {
                text.append(quantity(sign * line.quantity)).append(" x ").append(line.name).append("  ")
                        .append(money(line.total().multiply(BigDecimal.valueOf(sign)))).append('\n');
            }
        }
        BigDecimal change = receipt.total.subtract(order.total().multiply(BigDecimal.valueOf(sign)));
        text.append("--------------------------------\n")
                .append(change.signum() == 0 ? "" : (change.signum() * sign < 0 ? "Popust: " : "Dodatak: ") + money(change) + "\n")
                .append("UKUPNO ").append(str(server.data.getAsJsonObject("posParameters"), "domesticCurrency"))
                .append(": ").append(receipt.total).append('\n');
        BigDecimal[] taxes = taxes(receipt);
        text.append("PDV: ").append(taxes[0]).append("  PNP: ").append(taxes[1]).append('\n');
        for (JsonObject part : receipt.payments) {
            text.append(str(part, "name")).append(": ").append(money(dec(part, "total"))).append('\n');
        }
        text.append(receipt.tip == null ? "" : "Napojnica: " + receipt.tip + "\n")
                .append(receipt.extra == null ? "" : receipt.extra + "\n")
                .append(receipt.zki == null ? "" : "ZKI: " + receipt.zki + "\nJIR: " + receipt.jir + "\n");
        return text.toString();
    }

    static String quantity(double quantity) {
        return BigDecimal.valueOf(quantity).stripTrailingZeros().toPlainString();
    }

    // ---- tips

    /** The receipt with this id, or, before a fiscal payment with the tip first, the open order. */
    private BigDecimal tipBase(Session session, long id) {
        Receipt receipt = receipts.get(id);
        if (receipt != null && receipt.posId.equals(session.posId)) {
            return receipt.tip != null || receipt.cancelled ? BigDecimal.ZERO : receipt.total;
        }
        return due(desk.order(session, id));
    }

    private JsonObject tipPayment(Session session, long id, String code) {
        Receipt receipt = receipts.get(id);
        String identifier = code != null && !code.isEmpty() ? code
                : receipt != null ? str(receipt.payments.get(0), "identifier") : "G";
        JsonObject payment = find(server.list("payments"), "identifier", identifier);
        if (payment == null || !flag(payment, "canBeTipped")) {
            throw new Fail(400, "Način plaćanja " + identifier + " ne prima napojnicu");
        }
        return payment;
    }

    private void registerTips() {
        server.on("GET", "/receipts/{id}/tip/percents", c -> {
            BigDecimal total = tipBase(c.session, c.id(0));
            JsonObject payment = tipPayment(c.session, c.id(0), c.query.get("payment_code"));
            JsonObject menu = new JsonObject();
            menu.addProperty("id", c.id(0));
            menu.addProperty("name", "Napojnica");
            JsonArray items = new JsonArray();
            JsonArray percents = server.list("tipPercents");
            JsonObject colors = server.data.getAsJsonObject("productColors");
            for (int i = 0; i < percents.size(); i++) {
                BigDecimal tip = money(total.multiply(percents.get(i).getAsBigDecimal()).divide(BigDecimal.valueOf(100)));
                JsonObject item = new JsonObject();
                item.addProperty("type", "tip");
                item.addProperty("id", i + 1);
                item.addProperty("identifier", percents.get(i).getAsString());
                item.addProperty("name", percents.get(i).getAsString() + " % (" + tip + ")");
                item.add("color", colors.get("color"));
                item.add("backgroundColor", colors.get("backgroundColor"));
                item.addProperty("enabled", true);
                item.addProperty("positionX", 0);
                item.addProperty("positionY", i);
                item.addProperty("selected", i == 0);
                item.addProperty("iznosNapojnice", tip);
                item.addProperty("iznosRacuna", total.add(tip));
                items.add(item);
            }
            menu.addProperty("gridWidth", 1);
            menu.addProperty("gridHeight", items.size());
            menu.add("items", total.signum() == 0 ? new JsonArray() : items);
            menu.addProperty("customEnterEnabled", true);
            menu.addProperty("paymentMethodName", str(payment, "name"));
            menu.addProperty("paymentMethodCode", str(payment, "identifier"));
            menu.addProperty("receiptTotal", total);
            return menu;
        });
        server.on("POST", "/receipts/{id}/tip_calculator", c -> {
            BigDecimal total = tipBase(c.session, c.id(0));
            JsonObject tip = c.json();
            BigDecimal entered = dec(tip, "enteredValue");
            if (entered == null || entered.signum() < 0) {
                throw new Fail(400, "Neispravan iznos");
            }
            BigDecimal amount = "ZAOKRUZENI".equals(str(tip, "tipNapojnice")) ? entered.subtract(total) : entered;
            if (amount.signum() < 0) {
                throw new Fail(400, "Zaokruženi iznos je manji od računa " + total);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("iznos", money(amount));
            answer.addProperty("racunIncludedTip", money(total.add(amount)));
            answer.addProperty("enteredValue", entered);
            answer.add("vrstaPlacanja", tip.get("vrstaPlacanja"));
            answer.add("tipNapojnice", tip.get("tipNapojnice"));
            return answer;
        });
        server.on("GET", "/receipts/{id}/tip_payments", c -> {
            tipBase(c.session, c.id(0));
            JsonArray payments = new JsonArray();
            for (JsonElement e : server.list("payments")) {
                if (flag(e.getAsJsonObject(), "canBeTipped")) {
                    payments.add(e);
                }
            }
            return payments;
        });
        server.on("POST", "/receipts/{id}/tip/percents", c -> {
            Receipt receipt = receipt(c.session, c.id(0));
            JsonObject tip = c.json();
            BigDecimal amount = dec(tip, "iznos");
            if (!canAddTip(receipt)) {
                throw new Fail(400, "Računu " + identifier(receipt) + " se ne može dodati napojnica");
            }
            if (amount == null || amount.signum() <= 0) {
                throw new Fail(400, "Neispravan iznos napojnice");
            }
            JsonObject payment = tipPayment(c.session, receipt.id, str(tip, "vrstaPlacanja"));
            receipt.tip = money(amount);
            receipt.tipMethod = str(payment, "identifier");
            String slip = "NAPOJNICA\nRačun " + identifier(receipt) + "\n" + str(payment, "name") + ": " + receipt.tip
                    + "\nKonobar: " + str(receipt.cashier, "name") + "\n";
            return server.print(c.session, "Napojnica " + receipt.tip, List.of(slip));
        });
    }

    // ---- look-ups for the payment screens

    private JsonObject roomJson(JsonObject guest) {
        JsonObject facility = server.find("accommodationFacilities", "id", lng(guest, "facility"));
        JsonObject room = find(facility.getAsJsonArray("accommodationFacilityUnits"), "id", lng(guest, "room"));
        return room;
    }

    private JsonObject guestJson(JsonObject guest) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "name", "surname", "payer"}) {
            json.add(key, guest.get(key));
        }
        json.add("room", roomJson(guest));
        return json;
    }

    private static boolean matches(JsonObject o, String filter, String... fields) {
        if (filter == null || filter.trim().isEmpty()) {
            return true;
        }
        for (String field : fields) {
            String value = str(o, field);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject unit(long id) {
        JsonObject unit = server.find("organizationalUnits", "id", id);
        if (unit == null) {
            throw new Fail(404, "Nepoznata organizacijska jedinica " + id);
        }
        return unit;
    }

    private JsonArray ofUnit(String list, long unitId, String filter, String paycardId) {
        String code = str(unit(unitId), "identifier");
        JsonArray found = new JsonArray();
        for (JsonElement e : server.list(list)) {
            JsonObject o = e.getAsJsonObject();
            boolean card = paycardId == null || paycardId.isEmpty()
                    || o.has("paycardIds") && o.getAsJsonArray("paycardIds").contains(new com.google.gson.JsonPrimitive(paycardId));
            if (code.equals(str(o, "ojSifra")) && card && matches(o, filter, "name", "identifier", "streetName")) {
                JsonObject copy = o.deepCopy();
                copy.remove("paycardIds");
                found.add(copy);
            }
        }
        return found;
    }

    private void registerLookups() {
        server.open("GET", "/info/customers", c -> server.list("customers"));
        server.open("GET", "/info/accommodation_facilities", c -> server.list("accommodationFacilities"));
        server.on("POST", "/info/accommodation_facilities/{accommodation_facility_id}/units/searches", c -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : facility(c.id(0)).getAsJsonArray("accommodationFacilityUnits")) {
                if (matches(e.getAsJsonObject(), str(c.json(), "filter"), "identifier", "name")) {
                    found.add(e);
                }
            }
            return found;
        });
        server.on("POST", "/info/accommodation_facilities/{accommodation_facility_id}/guests/searches",
                c -> guests(c.id(0), str(c.json(), "filter"), lng(c.json(), "unitId")));
        server.open("GET", "/info/organizational_units/{id}/arrangements", c -> ofUnit("arrangements", c.id(0), null, null));
        server.on("POST", "/info/organizational_units/{id}/agencies/searches",
                c -> ofUnit("agencies", c.id(0), str(c.json(), "filter"), str(c.json(), "paycardId")));
        server.on("POST", "/info/organizational_units/{id}/addresses/searches",
                c -> ofUnit("addresses", c.id(0), str(c.json(), "filter"), str(c.json(), "paycardId")));
        server.on("POST", "/info/organizational_units/{id}/opera_guests/searches", c -> {
            String code = str(unit(c.id(0)), "identifier");
            JsonArray found = new JsonArray();
            for (JsonElement e : server.list("operaGuests")) {
                JsonObject g = e.getAsJsonObject();
                if (code.equals(str(g, "ojSifra")) && matches(g, str(c.json(), "roomNumber"), "roomNumber")
                        && matches(g, str(c.json(), "guestName"), "guestName")) {
                    found.add(operaGuest(g, c.json()));
                }
            }
            return found;
        });
        server.on("POST", "/info/organizational_units/{id}/opera_guests/paycard_searches", c -> {
            unit(c.id(0));
            JsonObject g = byPaycard("operaGuests", c.json());
            JsonArray found = new JsonArray();
            found.add(operaGuest(g, c.json()));
            return found;
        });
        server.on("POST", "/info/protel_guests/searches", c -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : server.list("protelGuests")) {
                JsonObject g = e.getAsJsonObject();
                if (matches(g, str(c.json(), "roomNumber"), "roomNumber") && matches(g, str(c.json(), "guestName"), "guestName")) {
                    found.add(operaGuest(g, c.json()));
                }
            }
            return found;
        });
        server.on("POST", "/info/protel_guests/paycard_searches", c -> operaGuest(byPaycard("protelGuests", c.json()), c.json()));
    }

    private JsonObject facility(long id) {
        JsonObject facility = server.find("accommodationFacilities", "id", id);
        if (facility == null) {
            throw new Fail(404, "Nepoznat smještajni objekt " + id);
        }
        return facility;
    }

    private JsonArray guests(long facilityId, String filter, Long unitId) {
        facility(facilityId);
        JsonArray found = new JsonArray();
        for (JsonElement e : server.list("guests")) {
            JsonObject g = e.getAsJsonObject();
            if (lng(g, "facility") == facilityId && (unitId == null || unitId.equals(lng(g, "room")))
                    && matches(g, filter, "name", "surname")) {
                found.add(guestJson(g));
            }
        }
        return found;
    }

    private JsonObject byPaycard(String list, JsonObject filter) {
        JsonObject track = obj(filter, "paycardId");
        for (JsonElement e : server.list(list)) {
            JsonObject g = e.getAsJsonObject();
            for (String key : new String[]{"msrTrack1", "msrTrack2", "msrTrack3", "guestCode"}) {
                String data = str(track, key);
                if (g.has("paycardId") && data != null && data.toUpperCase(Locale.ROOT).contains(str(g, "paycardId"))) {
                    return g;
                }
            }
        }
        throw new Fail(404, "Kartica nije dodijeljena gostu");
    }

    private static JsonObject operaGuest(JsonObject g, JsonObject filter) {
        JsonObject guest = g.deepCopy();
        guest.remove("ojSifra");
        guest.remove("paycardId");
        guest.add("orderId", filter.get("orderId"));
        guest.add("paymentMethodId", filter.get("paymentMethodId"));
        return guest;
    }

    // ---- shift report

    private String shiftReport(Session session) {
        Map<String, BigDecimal> byPayment = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal tips = BigDecimal.ZERO;
        int count = 0;
        for (Receipt receipt : receipts.values()) {
            if (!receipt.posId.equals(session.posId) || !session.cashierId().equals(str(receipt.cashier, "identifier"))) {
                continue;
            }
            count++;
            total = total.add(receipt.total);
            tips = receipt.tip == null ? tips : tips.add(receipt.tip);
            for (JsonObject part : receipt.payments) {
                byPayment.merge(str(part, "name"), dec(part, "total"), BigDecimal::add);
            }
        }
        StringBuilder report = new StringBuilder("PREGLED SMJENE\nKonobar: ").append(str(session.cashier, "name"))
                .append("\nKasa: ").append(session.posId).append("\nBroj računa: ").append(count).append('\n');
        byPayment.forEach((name, amount) -> report.append(name).append(": ").append(money(amount)).append('\n'));
        report.append("Napojnice: ").append(money(tips)).append("\nUKUPNO: ").append(money(total)).append('\n');
        return report.toString();
    }
}
