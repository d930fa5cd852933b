/*
 * Carries a server path with an optional username and password read from JSON. It also holds a
 * payload string attached at runtime, which Gson skips because the field is transient.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

public class ServerPath {
    private static final String SERVER_PASSWORD_NAME = "serverPassword";
    private static final String SERVER_USERNAME_NAME = "serverUsername";
    private static final String SERVER_PATH_NAME = "serverPath";


    @SerializedName(SERVER_PATH_NAME)
    private String serverPath;

    @SerializedName(SERVER_USERNAME_NAME)
    private String serverUsername;

    @SerializedName(SERVER_PASSWORD_NAME)
    private String serverPassword;

    private transient String payloadHolder;

    public String getServerPath() {
        return serverPath;
    }

    public String getServerUsername() {
        return serverUsername;
    }

    public String getServerPassword() {
        return serverPassword;
    }

    /**
     * True when either the username or the password is non-empty, so a username with no password
     * still counts as provided.
     */
    public Boolean isCredentialsProvided() {
        return !Strings.isNullOrEmpty(serverUsername) || !Strings.isNullOrEmpty(serverPassword);
    }

    /**
     * Absent when no payload was set or it was set to null.
     */
    public Optional<String> getPayloadHolder() {
        return Optional.fromNullable(payloadHolder);
    }

    public void setPayloadHolder(String payloadHolder) {
        this.payloadHolder = payloadHolder;
    }
}
