/*
 * Cashier record read from JSON with an identifier, name, password and permissions. Identity rests
 * only on the identifier, so copies read at different times compare equal.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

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

    /**
     * Starts as an empty Permission rather than null, so getPermissions has an object to return
     * when none was set.
     */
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

    /**
     * A cashier is the same cashier wherever it was read from when the identifier is the same.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Cashier && Objects.equals(identifier, ((Cashier) o).identifier);
    }

    @Override
    public int hashCode() {
        // Matches equals by using only the identifier, and both treat null as an ordinary value.
        // Two cashiers without identifiers are therefore equal and hash alike.
        return Objects.hashCode(identifier);
    }
}
