/*
 * Holds an IMEI and an activation code read from JSON keys "imei" and "activationCode"; it has
 * getters but no setters or constructor arguments.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

public class ActivationCode{

    @SerializedName("imei")
    private String imei;

    @SerializedName("activationCode")
    private String activationCode;

    public String getImei() {
        return imei;
    }

    public String getActivationCode() {
        return activationCode;
    }
}
