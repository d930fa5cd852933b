/*
 * Holds a dialog title together with its list of info groups, and supplies the shared formatting
 * that renders missing values as "-".
 */
package hr.selsano.post.client.util.paycardinfo;

import com.google.common.base.Strings;

import java.util.List;

public class DataInfo {
    static final String NULL_VALUE_IDENTIFIER = "-";

    private String dialogTitle;
    private List<InfoDataGroup> dataCollection;

    public DataInfo(String dialogTitle, List<InfoDataGroup> dataCollection) {
        this.dialogTitle = dialogTitle;
        this.dataCollection = dataCollection;
    }

    public List<InfoDataGroup> getDataCollection() {
        return dataCollection;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    /**
     * Null and empty values both become "-", so they display the same way.
     */
    static String getFormatedValue(String value) {
        return Strings.isNullOrEmpty(value) ? DataInfo.NULL_VALUE_IDENTIFIER : value;
    }

    /**
     * Only a null entry becomes "-". Null fields inside an entry appear as the text null in the
     * "code - name" string.
     */
    static String getFormatedValue(CardPricelistObjectDao cardPricelistObjectDao) {
        if (cardPricelistObjectDao != null)
            return cardPricelistObjectDao.getSifra() + " - " + cardPricelistObjectDao.getNaziv();
        return DataInfo.NULL_VALUE_IDENTIFIER;
    }
}
