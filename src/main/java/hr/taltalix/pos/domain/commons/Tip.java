/*
 * Maps a tip to Gson: iznos, racunIncludedTip, an entered value, the payment method under
 * "vrstaPlacanja" and a TipTypeEnum under "tipNapojnice". The constructor sets every field except
 * enteredValue. enteredValue stays null until setEnteredValue runs, and with no getter it is
 * visible only in the serialized form.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Tip {

    @SerializedName("iznos")
    private BigDecimal iznos;

    @SerializedName("racunIncludedTip")
    private BigDecimal racunIncludedTip;

    @SerializedName("enteredValue")
    private BigDecimal enteredValue;

    @SerializedName("vrstaPlacanja")
    private String paymentMethod;

    @SerializedName("tipNapojnice")
    private TipTypeEnum tipTypeEnum;

    public Tip(BigDecimal iznos, BigDecimal racunIncludedTip, String paymentMethod, TipTypeEnum tipTypeEnum) {
        this.iznos = iznos;
        this.racunIncludedTip = racunIncludedTip;
        this.paymentMethod = paymentMethod;
        this.tipTypeEnum = tipTypeEnum;
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public BigDecimal getIznos() {
        return iznos;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public TipTypeEnum getTipTypeEnum() {
        return tipTypeEnum;
    }

    public void setTipTypeEnum(TipTypeEnum tipTypeEnum) {
        this.tipTypeEnum = tipTypeEnum;
    }

    public BigDecimal getRacunIncludedTip() {
        return racunIncludedTip;
    }

    public void setRacunIncludedTip(BigDecimal racunIncludedTip) {
        this.racunIncludedTip = racunIncludedTip;
    }

    public void setEnteredValue(BigDecimal enteredValue) {
        this.enteredValue = enteredValue;
    }
}
