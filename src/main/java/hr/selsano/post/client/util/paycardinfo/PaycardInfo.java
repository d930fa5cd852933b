/*
 * Bundles a dialog title with a list of data groups for display, and provides a package-level
 * helper that substitutes a placeholder for missing values.
 */
package hr.selsano.post.client.util.paycardinfo;

import com.google.common.base.Optional;

import java.util.List;

public class PaycardInfo {

    static final String NULL_VALUE_IDENTIFIER = "-";

    private String dialogTitle;
    private List<PaycardInfoDataGroup> dataCollection;

    public PaycardInfo(String dialogTitle, List<PaycardInfoDataGroup> dataCollection) {
        this.dialogTitle = dialogTitle;
        this.dataCollection = dataCollection;
    }

    public List<PaycardInfoDataGroup> getDataCollection() {
        return dataCollection;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    /**
     * Returns value as given, or "-" when value is null; an empty string stays empty rather than
     * becoming the placeholder.
     */
    static String getFormatedValue(String value) {
        return Optional.fromNullable(value).or(NULL_VALUE_IDENTIFIER);
    }

}
