/*
 * Read-only arrangement record received as JSON, displayed by its name alone.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Arrangement implements Serializable, Displayable {

    public static final String ID_NAME = "id";
    public static final String NAME_NAME = "name";

    @SerializedName(ID_NAME)
    private Long id;

    @SerializedName(NAME_NAME)
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String screenDisplay() {
        // Returns null when the JSON carried no name, and toString does the same.
        return name;
    }

    @Override
    public String toString() {
        return screenDisplay();
    }
}
