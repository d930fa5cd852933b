/*
 * Login request sent as JSON: identifier, password, app and OS versions, device info and an
 * optional licenceId. All values are set once in a constructor and there are no setters. Only the
 * identifier, password and licenceId can be read back.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserLogin implements Serializable {

    public static final String IDENTIFIER_NAME = "identifier";
    public static final String PASSWORD_NAME = "password";
    public static final String APP_VERSION_NAME = "appVersion";
    public static final String OS_VERSION_NAME = "osVersion";
    public static final String DEVICE_INFO_NAME = "deviceInfo";
    public static final String LICENCE_ID_NAME = "licenceId";

    @SerializedName(IDENTIFIER_NAME)
    private String identifier;

    @SerializedName(PASSWORD_NAME)
    private String password;

    @SerializedName(APP_VERSION_NAME)
    private String appVersion;

    @SerializedName(OS_VERSION_NAME)
    private String osVersion;

    @SerializedName(DEVICE_INFO_NAME)
    private String deviceInfo;

    @SerializedName(LICENCE_ID_NAME)
    private String licenceId;

    public UserLogin(String identifier, String password, String appVersion, String osVersion, String deviceInfo) {
        // The five-argument form sends no licence: licenceId stays null, and Gson by default
        // leaves null fields out of the JSON it writes.
        this(identifier, password, appVersion, osVersion, deviceInfo, null);
    }

    /**
     * Values are stored as given, with no check for null or empty strings.
     */
    public UserLogin(String identifier, String password, String appVersion, String osVersion, String deviceInfo, String licenceId) {
        this.identifier = identifier;
        this.password = password;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.deviceInfo = deviceInfo;
        this.licenceId = licenceId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPassword() {
        return password;
    }

    public String getLicenceId() {
        return licenceId;
    }
}
