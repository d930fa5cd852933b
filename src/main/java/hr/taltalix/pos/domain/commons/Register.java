/*
 * Holds a register record: opening and closing dates, current POS date, owner PIN and an ordinal
 * number. Each field maps to a JPA column and a Gson key through the paired constants. Equality
 * and hashing rest only on currentPosDate and ordinalNumber, not on the generated id. So two
 * records with different ids but the same date and number compare equal and hash alike.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

public class Register implements Serializable {

    public static final String ID = "ID";
    public static final String ID_NAME = "id";
    public static final String CLOSING_DATE = "CLOSING_DATE";
    public static final String CURRENT_POS_DATE = "CURRENT_POS_DATE";
    public static final String OPENING_DATE = "OPENING_DATE";
    public static final String ORDINAL_NUMBER = "ORDINAL_NUMBER";
    public static final String OWNER_PIN = "OWNER_PIN";
    public static final String CURRENT_POS_DATE_NAME = "currentPosDate";
    public static final String ORDINAL_NUMBER_NAME = "ordinalNumber";
    public static final String OWNER_PIN_NAME = "ownerPin";
    public static final String CLOSING_DATE_NAME = "closingDate";
    public static final String OPENING_DATE_NAME = "openingDate";

    /**
     * The persistence provider generates this key on save; it stays null on objects built by
     * either constructor.
     */
    @Id
    @GeneratedValue
    @Column(name = ID, nullable = false)
    @SerializedName(ID_NAME)
    private Long id;

    @Basic
    @Column(name = OPENING_DATE, nullable = false)
    @SerializedName(OPENING_DATE_NAME)
    private Date openingDate;

    /**
     * closingDate, currentPosDate and ordinalNumber are the only columns not declared
     * non-nullable.
     */
    @Basic
    @SerializedName(CLOSING_DATE_NAME)
    @Column(name = CLOSING_DATE)
    private Date closingDate;

    @Basic
    @Column(name = CURRENT_POS_DATE)
    @SerializedName(CURRENT_POS_DATE_NAME)
    private Date currentPosDate;

    @Basic
    @Column(name = OWNER_PIN, nullable = false)
    @SerializedName(OWNER_PIN_NAME)
    private String ownerPin;

    @Basic
    @SerializedName(ORDINAL_NUMBER_NAME)
    @Column(name = ORDINAL_NUMBER)
    private Integer ordinalNumber;

    public Register() {
    }

    /**
     * Sets only the two fields that equals and hashCode read, so objects built here can be
     * compared and hashed at once. id, PIN and opening date stay null, although the PIN and
     * opening date columns are non-nullable.
     */
    public Register(Integer ordinalNumber, Date currentPosDate) {
        this.ordinalNumber = ordinalNumber;
        this.currentPosDate = currentPosDate;
    }

    public Date getOpeningDate() {
        return openingDate;
    }

    public void setOpeningDate(Date openingDate) {
        this.openingDate = openingDate;
    }

    public Date getClosingDate() {
        return closingDate;
    }

    public void setClosingDate(Date closingDate) {
        this.closingDate = closingDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCurrentPosDate() {
        return currentPosDate;
    }

    public void setCurrentPosDate(Date currentPosDate) {
        this.currentPosDate = currentPosDate;
    }

    public String getOwnerPin() {
        return ownerPin;
    }

    public void setOwnerPin(String ownerPin) {
        this.ownerPin = ownerPin;
    }

    public Integer getOrdinalNumber() {
        return ordinalNumber;
    }

    public void setOrdinalNumber(Integer ordinalNumber) {
        this.ordinalNumber = ordinalNumber;
    }

    /**
     * This object's currentPosDate and ordinalNumber are dereferenced, so both must be non-null
     * before comparing. A null in the other object simply counts as different.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Register register = (Register) o;

        if (!currentPosDate.equals(register.currentPosDate)) return false;
        if (!ordinalNumber.equals(register.ordinalNumber)) return false;

        return true;
    }

    /**
     * Combines the same two fields as equals, as 31 times the date hash plus the number hash, so
     * equal registers hash alike. A null in either field throws.
     */
    @Override
    public int hashCode() {
        int result = currentPosDate.hashCode();
        result = 31 * result + ordinalNumber.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Kasa{" +
                "id=" + id +
                ", ownerPin='" + ownerPin + '\'' +
                ", openingDate=" + openingDate +
                ", closingDate=" + closingDate +
                ", currentPosDate=" + currentPosDate +
                ", ordinalNumber=" + ordinalNumber +
                '}';
    }

}
