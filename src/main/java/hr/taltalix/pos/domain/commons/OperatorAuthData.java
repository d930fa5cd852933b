/*
 * Gson holder for an operator authorization code, built with a code through getInstance or left
 * empty by the public no-arg constructor.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

public class OperatorAuthData {
    private static final String AUTH_CODE = "authCode";
    public OperatorAuthData(){

    }
    private OperatorAuthData(String authCode){
        this.authCode=authCode;
    }

    public static OperatorAuthData getInstance(String authCode){
        return new OperatorAuthData(authCode);
    }


    @SerializedName(AUTH_CODE)
    private String authCode;

    public String getAuthCode() {
        return authCode;
    }
}
