package hr.taltalix.pos.domain.commons;

import com.google.common.base.Optional;

import java.io.Serializable;

public class IpAddress implements Serializable {

    private String port;

    private String adress;

    private String protocol;

    private String ipAdress;

    /**
     * An empty port gives "", so no trailing colon is written.
     */
    private String getPortInner() {
        return !getPort().equals("") ? ":" + getPort() : "";
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * An empty stored address is reported as absent.
     */
    public com.google.common.base.Optional<String> getAdress() {

        if (adress.equals("")) {
            return Optional.absent();
        }

        return Optional.fromNullable(adress);
    }

    /**
     * An absent Optional is stored as "", which getAdress then reports as absent again.
     */
    public void setAdress(Optional<String> adress) {
        this.adress = adress.or("");
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getIpAdress() {

        ipAdress = getProtocol() + "://" + getAdress().or("") + getPortInner();

        return ipAdress;
    }
}
