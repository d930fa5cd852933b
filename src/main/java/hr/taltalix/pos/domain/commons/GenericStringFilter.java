/*
 * Request body pairing a free-text filter with a paycard id, written to JSON as filter and
 * paycardId. Both fields are mutable and either may be left null when the request is sent.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GenericStringFilter implements Serializable {

    public static final String FILTER_NAME = "filter";
    public static final String PAYCARD_ID_NAME = "paycardId";

    @SerializedName(FILTER_NAME)
    private String filter;

    @SerializedName(PAYCARD_ID_NAME)
    private String paycardId;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getPaycardId() {
        return paycardId;
    }

    public void setPaycardId(String paycardId) {
        this.paycardId = paycardId;
    }
}
