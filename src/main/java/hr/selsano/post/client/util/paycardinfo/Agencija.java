/*
 * Agency record filled by Gson from the keys code, name, address, location and oib, which renders
 * itself as a titled info group.
 */
package hr.selsano.post.client.util.paycardinfo;

import com.google.gson.annotations.SerializedName;

import hr.selsano.post.client.R;

import java.util.Arrays;

public class Agencija implements Korisnik {
    private static final String CODE_NAME = "code";
    private static final String NAME_NAME = "name";
    private static final String ADDRESS_NAME = "address";
    private static final String LOCATION_NAME = "location";
    private static final String OIB_NAME = "oib";

    @SerializedName(CODE_NAME)
    private String code;
    @SerializedName(NAME_NAME)
    private String name;
    @SerializedName(ADDRESS_NAME)
    private String address;
    @SerializedName(LOCATION_NAME)
    private String location;
    @SerializedName(OIB_NAME)
    private String oib;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public String getOib() {
        return oib;
    }

    /**
     * Builds four rows in a fixed order: code, address, location, OIB. Each row shows "-" when its
     * value is null or empty. Name is not a row; it goes into the title with the agency title
     * resource. Example: code "A1" with a null location gives the rows "A1" and "-".
     */
    @Override
    public InfoDataGroup getBuiltItem() {
        InfoDataItem agencyCode = new InfoDataItem(R.string.paycard_info_label_sifra, DataInfo.getFormatedValue(getCode()));
        InfoDataItem agencyAddress = new InfoDataItem(R.string.paycard_info_label_adresa, DataInfo.getFormatedValue(getAddress()));
        InfoDataItem agencyLocation = new InfoDataItem(R.string.paycard_info_label_location, DataInfo.getFormatedValue(getLocation()));
        InfoDataItem agencyOib = new InfoDataItem(R.string.paycard_info_label_oib, DataInfo.getFormatedValue(getOib()));

        InfoDataGroup group = new InfoDataGroup();
        group.setTitle(InfoDataGroupTitle.create(R.string.paycard_info_title_agency, getName()));
        group.setData(Arrays.asList(agencyCode, agencyAddress, agencyLocation, agencyOib));
        return group;
    }

    /**
     * Returns a constant, so nothing here reflects an empty or partly filled record.
     */
    @Override
    public String getStatus() {
        return "OK";
    }
}
