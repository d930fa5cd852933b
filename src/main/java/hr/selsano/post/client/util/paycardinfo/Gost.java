/*
 * Guest record filled by Gson from the keys name, roomNumber and accomodationFacility, which
 * renders itself as a titled info group.
 */
package hr.selsano.post.client.util.paycardinfo;

import com.google.gson.annotations.SerializedName;

import hr.selsano.post.client.R;

import java.util.Arrays;

public class Gost implements Korisnik {
    private static final String NAME_NAME = "name";
    private static final String SJ_NAME = "roomNumber";
    private static final String SO_NAME = "accomodationFacility";

    @SerializedName(NAME_NAME)
    private String name;
    @SerializedName(SJ_NAME)
    private String roomNumber;
    /**
     * Deserialisation matches the JSON key string, not the field name, so the key must stay
     * exactly as written.
     */
    @SerializedName(SO_NAME)
    private String accommodationFacility;

    public String getName() {
        return name;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getAccommodationFacility() {
        return accommodationFacility;
    }

    /**
     * The title carries the guest name. The rows are room number, then accommodation facility,
     * each showing "-" when null or empty.
     */
    @Override
    public InfoDataGroup getBuiltItem() {
        InfoDataItem guestSj = new InfoDataItem(R.string.paycard_info_label_broj_sj, DataInfo.getFormatedValue(getRoomNumber()));
        InfoDataItem guestSo = new InfoDataItem(R.string.paycard_info_label_so, DataInfo.getFormatedValue(getAccommodationFacility()));

        InfoDataGroup group = new InfoDataGroup();
        group.setTitle(InfoDataGroupTitle.create(R.string.paycard_info_title_guest, getName()));
        group.setData(Arrays.asList(guestSj, guestSo));
        return group;
    }

    @Override
    public String getStatus() {
        return "OK";
    }
}
