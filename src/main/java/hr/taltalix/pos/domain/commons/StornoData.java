/*
 * Extends Remark with a stornoNapojnica flag, an authCode, a service type and terminal data,
 * serialized under the listed JSON keys. It is built from an existing Remark plus the flag and the
 * code. Service type and terminal data come only through their setters and stay null until then.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

public class StornoData extends Remark {

    public static final String AUTH_CODE_NAME = "authCode";
    public static final String STORNO_TIP_NAME = "stornoNapojnica";
    public static final String TERMINAL = "terminal";
    public static final String SERVICE_TYPE = "serviceType";
    @SerializedName(STORNO_TIP_NAME)
    private Boolean stornoNapojnica;
    @SerializedName(AUTH_CODE_NAME)
    private String authCode;

    @SerializedName(SERVICE_TYPE)
    private String serviceType;

    @SerializedName(TERMINAL)
    private String terminalData;

    /**
     * Only the remark's value goes to the superclass, and the remark argument must be non-null.
     */
    public StornoData(Remark remark, Boolean stornoNapojnica, String authCode) {
        super(remark.getValue());
        this.stornoNapojnica = stornoNapojnica;
        this.authCode = authCode;
    }

    public void setStornoNapojnica(Boolean stornoNapojnica) {
        this.stornoNapojnica = stornoNapojnica;
    }

    public String getTerminalData() {
        return terminalData;
    }

    public void setTerminalData(String terminalData) {
        this.terminalData = terminalData;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }
}
