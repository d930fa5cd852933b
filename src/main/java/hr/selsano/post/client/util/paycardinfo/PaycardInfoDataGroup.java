/*
 * Mutable pairing of one group title with its list of items, filled through setters; both stay
 * null until set.
 */
package hr.selsano.post.client.util.paycardinfo;

import java.util.List;

public class PaycardInfoDataGroup {

    private PaycardInfoDataGroupTitle title;
    private List<PaycardInfoDataItem> data;

    public PaycardInfoDataGroupTitle getTitle() {
        return title;
    }

    public void setTitle(PaycardInfoDataGroupTitle title) {
        this.title = title;
    }

    public List<PaycardInfoDataItem> getData() {
        return data;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getData.
     */
    public void setData(List<PaycardInfoDataItem> data) {
        this.data = data;
    }

}
