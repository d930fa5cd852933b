/*
 * Checks how the program's Retrofit error handling sorts failures, and that the licence check
 * refuses bad codes. One local JDK HttpServer serves all HTTP cases in turn, answering each
 * request with a status and body taken from a shared two-slot array that each case overwrites.
 * Network failures are passed straight to the injected ErrorHandler as RetrofitErrors. start
 * launches the app before each test so the RoboGuice injector exists.
 */
package hr.selsano.post.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.sun.net.httpserver.HttpServer;

import hr.selsano.post.client.AppModule;
import hr.selsano.post.client.AppRun;
import hr.selsano.post.client.PostService;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.retrofitErrors.ConversionError;
import hr.selsano.post.client.util.retrofitErrors.HttpError;
import hr.selsano.post.client.util.retrofitErrors.UnexpectedError;
import hr.selsano.post.client.util.retrofitErrors.networkErrors.ConnectionRefusedException;
import hr.selsano.post.client.util.retrofitErrors.networkErrors.GenericNetworkError;
import hr.selsano.post.client.util.retrofitErrors.networkErrors.HostUnreachableException;
import hr.selsano.post.client.util.retrofitErrors.networkErrors.NetworkUnreachableException;
import hr.taltalix.pos.domain.commons.messageTypes.MessageStatusBadRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class ErrorsAndLicenceTest {

    private Activity app;
    /**
     * The launched activity's injector; every object under test comes from it, so each carries the
     * program's bindings.
     */
    private Injector injector;

    @Before
    public void start() throws Exception {
        app = AppRun.launch();
        injector = RoboGuice.getInjector(app);
    }

    /** The server's error answers, as the POS client built by the program receives them, become HttpError/ConversionError. */
    @Test
    public void httpAndConversionFailuresOfTheServerClient() throws Exception {
        // Slot 0 holds the status as text and slot 1 holds the body. The handler reads both on
        // every request, so a case changes the reply by overwriting them before its call.
        String[] answer = new String[2];
        // Port 0 lets the operating system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            // The exact byte length of the UTF-8 body is sent as the content length. Closing the
            // body stream in try-with-resources ends the exchange.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Built by DynamicServiceFactory for this runtime URL, so the client uses the
            // program's own converter and error handler.
            PostService postService = injector.getInstance(DynamicServiceFactory.class)
                    .createService("http://127.0.0.1:" + server.getAddress().getPort(), PostService.class);

            answer[0] = "409";
            answer[1] = "{\"identifier\":409,\"content\":\"Stol je zauzet\"}";
            // A 409 with a JSON message body becomes an HttpError whose message is a
            // MessageStatusBadRequest. Its content becomes the customized detail, and the detail
            // message is enabled.
            HttpError busy = (HttpError) failure(postService);
            assertTrue(busy.getHttpErrorMessage() instanceof MessageStatusBadRequest);
            assertEquals("Stol je zauzet", busy.getCustomizedDetail());
            assertTrue(busy.isDetailMessageEnabled());

            answer[0] = "500";
            answer[1] = "<html>down</html>";
            // When the body is not JSON there is no customized detail, and the detail falls back
            // to the status line.
            HttpError down = (HttpError) failure(postService);
            assertNull(down.getCustomizedDetail());
            assertEquals("500 Internal Server Error", down.getDetail());

            answer[0] = "200";
            answer[1] = "not json";
            // A 200 whose body cannot be parsed is a ConversionError, not an HttpError.
            assertTrue(failure(postService) instanceof ConversionError);
        } finally {
            server.stop(0);
        }
    }

    private static Throwable failure(PostService postService) {
        // materialize turns an error into a notification, so toBlocking().first() returns instead
        // of throwing, and getThrowable pulls out the failure.
        return postService.pingStatus().materialize().toBlocking().first().getThrowable();
    }

    /** Network failures are told apart by the errno in their text; the rest is a generic network error. */
    @Test
    public void networkFailuresMapToTheirSubtypes() {
        // Fetched through the MyCustomErrorHandler binding annotation.
        ErrorHandler handler = injector.getInstance(Key.get(ErrorHandler.class, AppModule.MyCustomErrorHandler.class));
        // Each row holds an IOException text, the expected class and the expected string resource.
        // Only the errno token in the text differs; "timeout" has none and falls through to the
        // generic case.
        Object[][] cases = {
                {"connect failed: EHOSTUNREACH (No route to host)", HostUnreachableException.class, R.string.error_server_ping_wrong_ip},
                {"connect failed: ENETUNREACH (Network is unreachable)", NetworkUnreachableException.class, R.string.error_server_ping_network_off},
                {"isConnected failed: ECONNREFUSED (Connection refused)", ConnectionRefusedException.class, R.string.error_server_ping_pos_off},
                {"timeout", GenericNetworkError.class, R.string.error_server_ping_generic},
        };
        for (Object[] c : cases) {
            ErrorMessage error = (ErrorMessage) handler.handleError(
                    RetrofitError.networkError("http://127.0.0.1:1/info/ping", new IOException((String) c[0])));
            assertEquals(c[1], error.getClass());
            assertEquals(app.getString((Integer) c[2]), error.getCustomizedDetail());
            // The detail message is enabled for each specific subtype and disabled for
            // GenericNetworkError.
            assertEquals(c[1] != GenericNetworkError.class, error.isDetailMessageEnabled());
        }
        ErrorMessage unexpected = (ErrorMessage) handler.handleError(
                RetrofitError.unexpectedError("http://127.0.0.1:1/info/ping", new IllegalStateException("boom")));
        assertTrue(unexpected instanceof UnexpectedError);
        // An unexpected error's detail is the wrapped exception's message.
        assertEquals("boom", unexpected.getDetail());
    }

    /** The licence check refuses a wrong and an empty code, and stores nothing for them. */
    @Test
    public void licenceCheckRefusesAWrongCode() {
        PosPreferences posPreferences = injector.getInstance(PosPreferences.class);
        // Empty and null codes are both refused.
        assertFalse(posPreferences.checkLicence(""));
        assertFalse(posPreferences.checkLicence(null));
        // Both codes have the shape of a 40-character hex SHA-1 digest but are not a valid
        // licence.
        assertFalse(posPreferences.checkLicence(HashConverter.sha1Hash("not a licence")));
        assertFalse(posPreferences.checkLicence("0123456789abcdef0123456789abcdef01234567"));
        // A refused code leaves no licence id stored.
        assertNull(posPreferences.getLicenceId());
        assertFalse(HashConverter.testTemporarelyConfCode("123456", posPreferences.getAndroidId()));
        // sha1Hash returns the digest as 40 lowercase hex characters.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashConverter.sha1Hash("abc"));
    }
}
