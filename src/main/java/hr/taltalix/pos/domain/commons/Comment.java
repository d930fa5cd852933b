/*
 * Wraps one free-text value under the JSON key value. toString returns that text, or null when it
 * is unset.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Comment implements Serializable {

    public static final String VALUE_NAME = "value";

    @SerializedName(VALUE_NAME)
    private String value;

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
