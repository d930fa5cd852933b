/*
 * Immutable pair of an integer label and a string value, forming one row within a data group.
 */
package hr.selsano.post.client.util.paycardinfo;

public class PaycardInfoDataItem {

    private Integer dataLabel;
    private String dataValue;

    /**
     * Arguments are stored unchecked, so dataValue may be null.
     */
    public PaycardInfoDataItem(Integer dataLabel, String dataValue) {
        this.dataLabel = dataLabel;
        this.dataValue = dataValue;
    }

    public Integer getDataLabel() {
        return dataLabel;
    }

    public String getDataValue() {
        return dataValue;
    }

}
