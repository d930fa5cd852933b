/*
 * Wraps one string sent under the targetKonobarPass JSON key. createPassword builds an instance
 * from a given string, while the public no-argument constructor leaves the field null.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Basic;
import javax.validation.constraints.NotNull;

public class WaiterPassword {
    public static final String PASSWORD_NAME = "targetKonobarPass";

    @Basic
    @SerializedName(PASSWORD_NAME)
    @NotNull
    private String waiterPassword;

    public String getWaiterPassword() {
        return waiterPassword;
    }

    private WaiterPassword(String waiterPassword) {
        this.waiterPassword = waiterPassword;
    }

    public WaiterPassword() {
    }

    public static WaiterPassword createPassword(String activityResult) {
        return new WaiterPassword(activityResult);
    }
}
