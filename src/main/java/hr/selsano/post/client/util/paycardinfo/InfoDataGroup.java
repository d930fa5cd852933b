/*
 * Mutable holder for one titled section: a title and its rows. Both stay null until set, as in the
 * group NullKorisnik returns.
 */
package hr.selsano.post.client.util.paycardinfo;

import java.util.List;

public class InfoDataGroup {
    private InfoDataGroupTitle title;
    private List<InfoDataItem> data;

    public InfoDataGroupTitle getTitle() {
        return title;
    }

    public void setTitle(InfoDataGroupTitle title) {
        this.title = title;
    }

    public List<InfoDataItem> getData() {
        return data;
    }

    public void setData(List<InfoDataItem> data) {
        this.data = data;
    }
}
