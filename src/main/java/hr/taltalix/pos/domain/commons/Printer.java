/*
 * Printer entry received as JSON. Its id is a String, unlike the Long ids used elsewhere in this
 * package. Only the name can be changed, and toString returns it for display.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Printer implements Serializable {

    public static final String ID_NAME = "id";
    public static final String NAME_NAME = "name";

    @SerializedName(ID_NAME)
    private String id;

    @SerializedName(NAME_NAME)
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
