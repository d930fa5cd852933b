/*
 * One label-value row: the label is a resource key, and a null value is stored as an empty string.
 */
package hr.selsano.post.client.util.paycardinfo;

import com.google.common.base.Strings;

public class InfoDataItem {
    private Integer dataLabel;
    private String dataValue;

    public InfoDataItem(Integer dataLabel, String dataValue) {
        this.dataLabel = dataLabel;
        this.dataValue = Strings.nullToEmpty(dataValue);
    }

    public Integer getDataLabel() {
        return dataLabel;
    }

    public String getDataValue() {
        return dataValue;
    }
}
