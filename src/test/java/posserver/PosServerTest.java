package posserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hr.selsano.post.client.util.LineItemTypes.PrilogProductLineItem;
import hr.selsano.post.client.util.RetrofitDynamicServiceFactory;
import hr.taltalix.pos.domain.commons.Cashier;
import hr.taltalix.pos.domain.commons.CardPayment;
import hr.taltalix.pos.domain.commons.Message;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.PosParameters;
import hr.taltalix.pos.domain.commons.Receipt;
import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.pos.domain.commons.messageTypes.MessageStatusOk;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server rules the client's jobs rest on, checked through HTTP as the client calls them. */
public class PosServerTest {

    private final Gson gson = new Gson();
    private Gson clientGson;
    private PosServer server;
    private String auth;
    private int status;

    @Before
    public void start() throws Exception {
        server = new PosServer().start();
        Method clientConfig = RetrofitDynamicServiceFactory.class.getDeclaredMethod("getGson");
        clientConfig.setAccessible(true);
        clientGson = (Gson) clientConfig.invoke(new RetrofitDynamicServiceFactory(null, null, null, null, null));
    }

    @After
    public void stop() {
        server.stop();
    }

    private String call(String method, String path, Object body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.url() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofString(body instanceof String ? (String) body : gson.toJson(body)));
        if (auth != null) {
            request.header("Authorization", auth);
        }
        HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        status = response.statusCode();
        response.headers().firstValue("basic").ifPresent(value -> auth = value);
        return response.body();
    }

    private JsonObject json(String method, String path, Object body) throws Exception {
        return JsonParser.parseString(call(method, path, body)).getAsJsonObject();
    }

    private void login(String pin) throws Exception {
        call("POST", "/auth/login", new UserLogin("1", pin, "1.0b", "0.0", "Android API", null));
    }

    @Test
    public void loginWithAPinGivesTheTokenThatOpensTheOtherCallsUntilLogout() throws Exception {
        login("0000");
        assertEquals(401, status);
        call("GET", "/info/id/parameters", null);
        assertEquals(401, status);

        Cashier cashier = gson.fromJson(call("POST", "/auth/login", new UserLogin("1", "2222", "1.0b", "0.0", "x", null)), Cashier.class);
        assertEquals("Marko Babić", cashier.getName());
        assertFalse(cashier.getPermissions().getDiscountEnabled());
        assertNotNull(auth);
        PosParameters parameters = gson.fromJson(call("GET", "/info/id/parameters", null), PosParameters.class);
        assertTrue(parameters.getTableMandatory());

        call("POST", "/auth/logout", new UserLogin("1", "2222", "1.0b", "0.0", "x", null));
        assertEquals(200, status);
        call("GET", "/info/messages", null);
        assertEquals(401, status);
    }

    @Test
    public void printsGoToTheDeviceOnlyWithTheBeltPrinterSelected() throws Exception {
        login("1111");
        call("PUT", "/configuration/printers", "{\"id\":\"KUHINJA\"}");
        JsonObject redirected = json("GET", "/reports/shift_payments", null);
        assertEquals(300, redirected.get("identifier").getAsInt());
        assertEquals(1, server.printed("KUHINJA").size());

        call("PUT", "/configuration/printers", "{\"id\":\"Belt printer\"}");
        MessageStatusOk local = gson.fromJson(call("GET", "/reports/shift_payments", null), MessageStatusOk.class);
        assertEquals(1, local.getContents().size());
        assertTrue(local.getContents().get(0).contains("Ana Horvat"));
    }

    private JsonObject order(String table) throws Exception {
        return json("POST", "/orders", "{\"tableNumber\":{\"table\":" + table + ",\"chair\":-1},\"numberOfGuests\":2}");
    }

    private JsonObject add(long order, String item) throws Exception {
        return json("PUT", "/orders/" + order + "/items", item);
    }

    @Test
    public void finishingAnOrderSendsItsNewItemsToTheirPreparationPlaces() throws Exception {
        login("1111");
        order("0");
        assertEquals(400, status);
        long id = order("3").get("id").getAsLong();
        Orders withSide = clientGson.fromJson(add(id, "{\"identifier\":\"STEAK\",\"quantity\":2.0,\"prilog\":\"KRU\",\"hold\":false}"), Orders.class);
        assertTrue(withSide.getLineItems().get(1) instanceof PrilogProductLineItem);
        add(id, "{\"identifier\":\"STEAK\",\"prilog\":\"RIZ\"}");
        assertEquals(400, status);
        JsonObject order = add(id, "{\"identifier\":\"KAVA\",\"quantity\":3.0}");
        assertEquals("52.80", order.get("total").getAsString());

        json("POST", "/orders/" + id, null);
        assertTrue(server.printed("KUHINJA").get(0).contains("2 x Biftek"));
        assertTrue(server.printed("SANK").get(0).contains("3 x Kava"));
        long kava = order.getAsJsonArray("lineItems").get(2).getAsJsonObject().get("id").getAsLong();
        call("PUT", "/orders/" + id + "/items/" + kava + "/comment", "{\"value\":\"Bez šećera\"}");
        assertEquals(400, status);
    }

    @Test
    public void aTableWithAnotherPriceListAsksFirstThenRepricesTheOrder() throws Exception {
        login("1111");
        long id = order("3").get("id").getAsLong();
        add(id, "{\"identifier\":\"PIVO\",\"quantity\":2.0}");
        call("PUT", "/orders/" + id + "/tables/ignore_check/false", "{\"table\":10,\"chair\":-1}");
        assertEquals(409, status);
        JsonObject moved = json("PUT", "/orders/" + id + "/tables/ignore_check/true", "{\"table\":10,\"chair\":-1}");
        assertEquals("TER", moved.getAsJsonObject("priceList").get("identifier").getAsString());
        assertEquals("8.00", moved.get("total").getAsString());
    }

    @Test
    public void aPaidOrderBecomesAReceiptThatCanBeTippedOnceAndCancelledWithARemark() throws Exception {
        login("1111");
        call("PUT", "/configuration/printers", "{\"id\":\"Belt printer\"}");
        long id = order("3").get("id").getAsLong();
        add(id, "{\"identifier\":\"ODREZAK\",\"quantity\":2.0}");
        String split = "{\"id\":1,\"paymentType\":\"CASH\",\"total\":20,\"secondaryPaymentsList\":"
                + "[{\"id\":2,\"paymentType\":\"CARD\",\"total\":%s}]}";
        call("POST", "/orders/" + id + "/cash_payments", String.format(split, "6"));
        assertEquals(400, status);
        Message paid = clientGson.fromJson(call("POST", "/orders/" + id + "/cash_payments", String.format(split, "5")), Message.class);
        assertTrue(paid instanceof MessageStatusOk);
        assertTrue(paid.canAddTip());
        assertTrue(paid.getContents().get(0).contains("Kartica: 5.00"));
        call("GET", "/orders/" + id, null);
        assertEquals(404, status);

        String tip = "{\"iznos\":2,\"racunIncludedTip\":27,\"vrstaPlacanja\":\"G\",\"tipNapojnice\":\"APSOLUTNI\"}";
        call("POST", "/receipts/" + id + "/tip/percents", tip);
        assertEquals(200, status);
        call("POST", "/receipts/" + id + "/tip/percents", tip);
        assertEquals(400, status);

        call("PUT", "/receipts/" + id + "/remove?use_terminal=false", "{\"value\":null}");
        assertEquals(400, status);
        JsonObject storno = json("PUT", "/receipts/" + id + "/remove?use_terminal=false", "{\"value\":\"Krivo naplaćeno\"}");
        assertTrue(storno.getAsJsonArray("printContents").get(0).getAsString().contains("UKUPNO EUR: -25.00"));
        List<Receipt> receipts = clientGson.fromJson(call("GET", "/receipts", null), new TypeToken<List<Receipt>>() { }.getType());
        assertEquals(4, receipts.size());
        assertTrue(receipts.get(3).getPayment().get(1) instanceof CardPayment);
    }

    @Test
    public void aPaycardShortOfTheTotalPaysItsBalanceAndLeavesTheRestToPay() throws Exception {
        login("1111");
        long id = order("2").get("id").getAsLong();
        add(id, "{\"identifier\":\"PIVO\",\"quantity\":2.0}");
        JsonObject part = json("POST", "/orders/" + id + "/paycard_payments", "{\"msrTrack2\":\";PC-2002?\"}");
        assertEquals(402, part.get("identifier").getAsInt());
        assertEquals("4.00", part.get("tempTotal").getAsString());
        call("POST", "/orders/" + id + "/cash_payments", "{\"id\":1,\"paymentType\":\"CASH\",\"total\":4.0}");
        assertEquals(200, status);
        JsonObject info = json("POST", "/info/paycard_info", "{\"msrTrack2\":\"PC-2002\"}");
        assertEquals("0.00", info.get("total").getAsString());
    }
}
