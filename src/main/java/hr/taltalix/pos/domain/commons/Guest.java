/*
 * Guest record read from JSON, optionally linked to the accommodation unit the guest stays in. The
 * display text leads with that unit's identifier when there is one.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Guest implements Serializable, Displayable {

    public static final String ID_NAME = "id";
    public static final String NAME_NAME = "name";
    public static final String SURNAME_NAME = "surname";
    public static final String PAYER_NAME = "payer";
    public static final String ROOM_NAME = "room";

    @SerializedName(ID_NAME)
    private Long id;

    @SerializedName(NAME_NAME)
    private String name;

    @SerializedName(SURNAME_NAME)
    private String surname;

    /**
     * Defaults to false rather than null when the payer flag is never set.
     */
    @SerializedName(PAYER_NAME)
    private Boolean payer = false;

    @SerializedName(ROOM_NAME)
    private AccommodationFacilityUnit room;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public Boolean getPayer() {
        return payer;
    }

    public AccommodationFacilityUnit getRoom() {
        return room;
    }

    @Override
    public String screenDisplay() {
        // Surname comes before name in both forms: surname S and name N give "101 - S N" with room
        // 101, or "S N" without a room. A missing room identifier prints as null.
        return room == null ? surname + " " + name : String.format("%s - %s %s", room.getIdentifier(), surname, name);
    }

    @Override
    public String toString() {
        return screenDisplay();
    }
}
