/*
 * Free-text remark stored under the JSON key value; toString returns the text.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Remark implements Serializable {

    public static final String VALUE_NAME = "value";

    @SerializedName(VALUE_NAME)
    private String value;

    public Remark() {
    }

    public Remark(String value) {
        this.value = value;
    }

    /**
     * Builds a new remark on every call, so changing one never affects another. toString then
     * gives an empty string rather than null.
     */
    public static Remark DUMMY_REMARK() {
        return new Remark("");
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
