/*
 * Guest order record that Gson fills from the keys listed in the constants, with no setters except
 * the guest count. It supplies the text a list shows for the order, a time string and a filter
 * test. The time is the delivery time when one is present; otherwise it is the order's timestamp
 * formatted as hours and minutes.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.domain.commons.utilities.DateUtilities;

import java.math.BigDecimal;
import java.util.Date;

public class GuestOrder implements Displayable, Filterable {

    private static final String DATUM_I_VRIJEME = "datum_vrijeme";
    private static final String SIFRA_LOKACIJE = "sifra_lokacije";
    private static final String NAZIV_LOKACIJE = "naziv_lokacije";
    private static final String RBR = "rbr";
    private static final String TOTAL = "total";
    private static final String GAS_ID = "nar_id";
    private static final String SO_GAS_ID = "so_id";
    private static final String BROJ_SOBE = "broj_sobe";
    private static final String VRIJEME_DOSTAVE = "vrijeme_dostave";
    private static final String BROJ_GOSTIJU = "broj_gostiju";
    private static final String SIFRA_CJENIKA = "sifra_nacpot";
    private static final String KOMENTAR = "komentar";
    private static final String SIFRA_VRSTE_PLACANJA = "sifra_vpla";
    /**
     * The id starts at -1, and no method here changes it.
     */
    private Long id = -1L;

    @SerializedName(SIFRA_LOKACIJE)
    private String table;

    @SerializedName(NAZIV_LOKACIJE)
    private String nazivLokacije;

    @SerializedName(RBR)
    private String identifier;

    @SerializedName(DATUM_I_VRIJEME)
    private Date date;

    @SerializedName(TOTAL)
    private BigDecimal total;

    @SerializedName(GAS_ID)
    private Long gasId;

    @SerializedName(SO_GAS_ID)
    private Long accomodationFacilityId;

    @SerializedName(BROJ_SOBE)
    private String unitCode;

    @SerializedName(VRIJEME_DOSTAVE)
    private String deliveryTime;

    @SerializedName(BROJ_GOSTIJU)
    private Integer numberOfGuests;

    @SerializedName(SIFRA_CJENIKA)
    private String priceListCode;

    @SerializedName(KOMENTAR)
    private String komentar;

    @SerializedName(SIFRA_VRSTE_PLACANJA)
    private String sifraVrstePlacanja;

    public GuestOrder() {
    }

    public Long getId() {
        return id;
    }

    public String getTable() {
        return table;
    }

    public String getIdentifier() {
        return identifier;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public Long getGasId() {
        return gasId;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public Long getAccomodationFacilityId() {
        return accomodationFacilityId;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    /**
     * An empty or null deliveryTime falls back to the date formatted with the HH:mm pattern by
     * DateUtilities. A deliveryTime of "19:30" is returned as it is.
     */
    public String getFormatedTime() {
        return Strings.isNullOrEmpty(deliveryTime) ? DateUtilities.getFormatted(date, "HH:mm") : deliveryTime;
    }

    public Integer getNumberOfGuests() {
        return numberOfGuests;
    }

    public void setNumberOfGuests(Integer numberOfGuests) {
        this.numberOfGuests = numberOfGuests;
    }

    /**
     * Joins table and identifier: table "T5" and identifier "12" give "T5 - 12"; a null part
     * prints as "null".
     */
    @Override
    public String screenDisplay() {
        return table + " - " + identifier;
    }

    @Override
    public String toString() {
        return screenDisplay();
    }

    /**
     * Only the identifier is lowercased before the match, so letters in the filter match it only
     * in lowercase; the table is matched exactly as written. Either match is enough.
     */
    @Override
    public Boolean isConcured(String filter) {
        return getIdentifier().toLowerCase().contains(filter) || getTable().contains(filter);
    }

}
