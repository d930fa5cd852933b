/*
 * Request body for a guest search: a free-text filter and an optional unit id, both written under
 * their JSON keys. unitId has a setter but no getter.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GenericGuestFilter implements Serializable {

    public static final String FILTER_NAME = "filter";
    public static final String UNIT_ID_NAME = "unitId";

    @SerializedName(FILTER_NAME)
    private String filter;

    @SerializedName(UNIT_ID_NAME)
    private Long unitId;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }
}
