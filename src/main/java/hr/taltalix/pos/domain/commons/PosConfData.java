/*
 * Gson holder for address, port and POS id, all kept as strings; with no setters, values come from
 * deserialization and missing keys stay null.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

public class PosConfData {
    @SerializedName("ipAddress")
    private String ipAddress;
    @SerializedName("port")
    private String port;
    @SerializedName("posId")
    private String posId;

    public PosConfData() {
    }

    public String getPosId() {
        return posId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPort() {
        return port;
    }
}
