/*
 * Read-only agency record received as JSON, with an id, a name and ojSifra. Only the name is
 * displayed.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Agency implements Serializable, Displayable {

    public static final String ID_NAME = "id";
    public static final String NAME_NAME = "name";
    public static final String OJ_SIFRA_NAME = "ojSifra";

    @SerializedName(ID_NAME)
    private Long id;

    @SerializedName(NAME_NAME)
    private String name;

    @SerializedName(OJ_SIFRA_NAME)
    private String ojSifra;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOjSifra() {
        return ojSifra;
    }

    @Override
    public String screenDisplay() {
        // Returns the name as is, and toString uses it too, so a missing name shows as null text.
        return name;
    }

    @Override
    public String toString() {
        return screenDisplay();
    }
}
