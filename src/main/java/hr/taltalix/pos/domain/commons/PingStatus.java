/*
 * Status reply built once from an IP string and two version strings, then written to JSON under
 * ip, htmlVersion and jdbVersion. It has no setters and no getters, so its fields are fixed at
 * construction.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PingStatus implements Serializable {

    public static final String IP_NAME = "ip";
    public static final String HTML_VERSION_NAME = "htmlVersion";
    public static final String JDB_VERSION_NAME = "jdbVersion";

    @SerializedName(IP_NAME)
    private String ip;

    @SerializedName(HTML_VERSION_NAME)
    private String htmlVersion;

    @SerializedName(JDB_VERSION_NAME)
    private String jdbVersion;

    public PingStatus(String ip, String htmlVersion, String jdbVersion) {
        this.ip = ip;
        this.htmlVersion = htmlVersion;
        this.jdbVersion = jdbVersion;
    }
}
