package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cashier implements Serializable {

    public static final String IDENTIFIER_NAME = "identifier";
    public static final String NAME_NAME = "name";
    public static final String PASSWORD_NAME = "password";
    public static final String PERMISSIONS_NAME = "permissions";

    @SerializedName(IDENTIFIER_NAME)
    private String identifier;

    @SerializedName(NAME_NAME)
    private String name;

    @SerializedName(PASSWORD_NAME)
    private String password;

    @SerializedName(PERMISSIONS_NAME)
    private Permission permissions = new Permission();

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public Permission getPermissions() {
        return permissions;
    }

    /** The same cashier when the identifiers match (payment compares the waiter of a table this way). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return identifier != null && identifier.equals(((Cashier) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier == null ? 0 : identifier.hashCode();
    }
}
