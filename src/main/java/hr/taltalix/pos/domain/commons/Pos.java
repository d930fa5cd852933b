package hr.taltalix.pos.domain.commons;

import com.google.common.base.Optional;

import java.io.Serializable;

import javax.inject.Inject;

public class Pos implements Serializable {
    private IpAddress ipAddress;
    private String posId;

    @Inject
    public Pos(IpAddress ipAddress, String posId) {
        this.ipAddress = ipAddress;
        this.posId = posId;
    }

    public IpAddress getIpAddress() {
        return ipAddress;
    }

    /**
     * Both an empty and a null posId give absent. Calling this does not throw if posId is null.
     */
    public Optional<String> getPosId() {
        if("".equals(posId)){
            return Optional.<String>absent();
        }
        return Optional.fromNullable(posId);
    }

    public void setIpAddress(IpAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * An absent id is stored as the empty string, which the getter turns back into absent.
     */
    public void setPosId(Optional<String> posId) {
        this.posId = posId.or("");
    }
}
