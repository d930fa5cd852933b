/*
 * Price-list entry filled by Gson from the keys sifra, naziv, cardNumber, remarkRequired and
 * napomena, and displayed as code followed by name.
 */
package hr.selsano.post.client.util.paycardinfo;

import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.domain.commons.Displayable;

public class CardPricelistObjectDao implements Displayable {

    private static final String SIFRA_NAME = "sifra";
    private static final String NAME_NAME = "naziv";
    private static final String CARD_NUMBER_NAME = "cardNumber";
    private static final String PRICELIST_REMARK_REQUIRED_NAME = "remarkRequired";
    private static final String PRICELIST_REMARK_NAME = "napomena";

    @SerializedName(SIFRA_NAME)
    private String sifra;
    @SerializedName(NAME_NAME)
    private String naziv;
    /**
     * The JSON key cardNumber is stored in paycardId.
     */
    @SerializedName(CARD_NUMBER_NAME)
    private String paycardId;
    @SerializedName(PRICELIST_REMARK_REQUIRED_NAME)
    private boolean requiredRemark;
    @SerializedName(PRICELIST_REMARK_NAME)
    private String pricelistRemark;

    /**
     * Leaves requiredRemark false and pricelistRemark null.
     */
    public CardPricelistObjectDao(String sifra, String naziv, String paycardId) {
        this.sifra = sifra;
        this.naziv = naziv;
        this.paycardId = paycardId;
    }

    /**
     * Copies an entry and attaches the given remark, keeping the source's requiredRemark flag. The
     * source must not be null.
     */
    public CardPricelistObjectDao(CardPricelistObjectDao pricelistObjectDao, String pricelistRemark) {
        this.sifra = pricelistObjectDao.getSifra();
        this.naziv = pricelistObjectDao.getNaziv();
        this.paycardId = pricelistObjectDao.getPaycardId();
        this.requiredRemark = pricelistObjectDao.isRequiredRemark();
        this.pricelistRemark = pricelistRemark;
    }

    public String getSifra() {
        return sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    public boolean isRequiredRemark() {
        return requiredRemark;
    }

    public String getPaycardId() {
        return paycardId;
    }

    @Override
    public String toString() {
        return screenDisplay();
    }

    /**
     * Example: sifra "12" and naziv "Day pass" give "12 - Day pass". toString returns the same
     * text, and DataInfo.getFormatedValue builds the identical format.
     */
    @Override
    public String screenDisplay() {
        return sifra + " - " + naziv;
    }
}
