/*
 * Address record filled by Gson from the keys name, number and street, which renders itself as a
 * titled info group with street-number and street rows.
 */
package hr.selsano.post.client.util.paycardinfo;

import com.google.gson.annotations.SerializedName;

import hr.selsano.post.client.R;

import java.util.Arrays;

public class Adresa implements Korisnik {
    private static final String NAME_NAME = "name";
    private static final String NUMBER_NAME = "number";
    private static final String STREET_NAME = "street";

    @SerializedName(NAME_NAME)
    private String name;
    @SerializedName(NUMBER_NAME)
    private String number;
    @SerializedName(STREET_NAME)
    private String street;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getStreet() {
        return street;
    }

    /**
     * The title pairs the address title resource with name, which may be null. Number and street
     * show "-" when null or empty, through DataInfo.getFormatedValue. The fields are set only by
     * deserialisation, since there are no setters.
     */
    @Override
    public InfoDataGroup getBuiltItem() {
        InfoDataItem streetNumber = new InfoDataItem(R.string.paycard_info_label_rbr, DataInfo.getFormatedValue(getNumber()));
        InfoDataItem streetName = new InfoDataItem(R.string.paycard_info_label_ulica, DataInfo.getFormatedValue(getStreet()));

        InfoDataGroup group = new InfoDataGroup();
        group.setTitle(InfoDataGroupTitle.create(R.string.paycard_info_title_address, getName()));
        group.setData(Arrays.asList(streetNumber, streetName));
        return group;
    }

    @Override
    public String getStatus() {
        return "OK";
    }
}
