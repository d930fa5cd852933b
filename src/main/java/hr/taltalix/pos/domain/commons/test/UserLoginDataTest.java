/*
 * Provides test inputs for login code: two UserLogin objects built from fixed strings, a
 * successful Retrofit Response, and a Throwable carrying an invalid URL message.
 */
package hr.taltalix.pos.domain.commons.test;

import hr.taltalix.pos.domain.commons.UserLogin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class UserLoginDataTest {

    public final static String INVALID_URL_ERROR = "Invalid url";

    public static UserLogin newUserLogin(){
        UserLogin userLogin = new UserLogin("1005","0001","0.9b","0.0","Android API");
        return userLogin;
    }

    public static UserLogin newPosUserLogin() {
        UserLogin userLogin = new UserLogin("41021","001","0.9b","0.0","Android API");
        return userLogin;
    }

    public static Response loginResponse(){
        // Status 200 with an empty header list; the body stub returns a null MIME type, zero
        // length and a null stream, so code that reads the body gets no data.
        Response response = new Response("url", 200, "Reason", new ArrayList<Header>(), new TypedInput() {
            @Override
            public String mimeType() {
                return null;
            }

            @Override
            public long length() {
                return 0;
            }

            @Override
            public InputStream in() throws IOException {
                return null;
            }
        });

        return response;
    }

    /**
     * Tests can recognise this error by comparing getMessage() with INVALID_URL_ERROR.
     */
    public static Throwable invalidUrlResponse(){ return new Throwable(INVALID_URL_ERROR);}



}
