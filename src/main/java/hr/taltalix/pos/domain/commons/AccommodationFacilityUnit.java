/*
 * Read-only unit record received as JSON, shown as its identifier, a dash and its name.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccommodationFacilityUnit implements Serializable, Displayable {

    public static final String ID_NAME = "id";
    public static final String IDENTIFIER_NAME = "identifier";
    public static final String NAME_NAME = "name";

    @SerializedName(ID_NAME)
    private Long id;

    @SerializedName(IDENTIFIER_NAME)
    private String identifier;

    @SerializedName(NAME_NAME)
    private String name;

    public Long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    @Override
    public String screenDisplay() {
        // A missing part prints as null: identifier 12 with no name gives "12 - null".
        return String.format("%s - %s", identifier, name);
    }

    @Override
    public String toString() {
        // toString delegates to screenDisplay, so any widget that calls toString shows the same
        // text.
        return screenDisplay();
    }
}
