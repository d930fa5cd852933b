package posserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hr.taltalix.pos.domain.commons.Cashier;
import hr.taltalix.pos.domain.commons.PosParameters;
import hr.taltalix.pos.domain.commons.UserLogin;
import hr.taltalix.pos.domain.commons.messageTypes.MessageStatusOk;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server rules the client's jobs rest on, checked through HTTP as the client calls them. */
public class PosServerTest {

    private final Gson gson = new Gson();
    private PosServer server;
    private String auth;
    private int status;

    @Before
    public void start() throws Exception {
        server = new PosServer().start();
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
}
