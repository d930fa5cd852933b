/*
 * Maps a reservation record with brojStola, imeIPrezime, brojOsoba, napomena, the span
 * datumIvrijemeOd to datumIvrijemeDo, and id and konobarNaziv fields to Gson keys. All of these
 * are exposed through plain getters and setters. The reservation takes part in list filtering
 * through isConcured, which matches on the table number or on imeIPrezime.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TableReservation implements Displayable, Filterable {

    private static final String IDKASE_NAME = "idKase";
    private static final String ID_NAME = "id";
    private static final String KONOBAR_NAZIV_NAME = "konobarNaziv";
    private static final String BROJSTOLA_NAME = "brojStola";
    private static final String IDKONOBARA_NAME = "idKonobara";
    private static final String IMEIPREZIME_NAME = "imeIPrezime";
    private static final String NAPOMENA_NAME = "napomena";
    private static final String DATUMIVRIJEMEOD_NAME = "datumIvrijemeOd";
    private static final String DATUMIVRIJEMEDO_NAME = "datumIvrijemeDo";
    private static final String BROJOSOBA_NAME = "brojOsoba";

    /**
     * The three ids are primitive longs, so a missing JSON value leaves them at 0 rather than
     * null, unlike the Integer and String fields.
     */
    @SerializedName(ID_NAME)
    private long id;

    @SerializedName(IDKASE_NAME)
    private long idKase;

    @SerializedName(IDKONOBARA_NAME)
    private long idKonobara;

    @SerializedName(BROJSTOLA_NAME)
    private Integer brojStola;

    @SerializedName(IMEIPREZIME_NAME)
    private String imeIPrezime;

    @SerializedName(BROJOSOBA_NAME)
    private Integer brojOsoba;

    @SerializedName(NAPOMENA_NAME)
    private String napomena;

    @SerializedName(DATUMIVRIJEMEOD_NAME)
    private Date datumIvrijemeOd;

    @SerializedName(DATUMIVRIJEMEDO_NAME)
    private Date datumIvrijemeDo;

    @SerializedName(KONOBAR_NAZIV_NAME)
    private String konobarNaziv;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdKase() {
        return idKase;
    }

    public void setIdKase(long idKase) {
        this.idKase = idKase;
    }

    public long getIdKonobara() {
        return idKonobara;
    }

    public void setIdKonobara(long idKonobara) {
        this.idKonobara = idKonobara;
    }

    public Integer getBrojStola() {
        return brojStola;
    }

    public void setBrojStola(Integer brojStola) {
        this.brojStola = brojStola;
    }

    public String getImeIPrezime() {
        return imeIPrezime;
    }

    public void setImeIPrezime(String imeIPrezime) {
        this.imeIPrezime = imeIPrezime;
    }

    public Integer getBrojOsoba() {
        return brojOsoba;
    }

    public void setBrojOsoba(Integer broj) {
        this.brojOsoba = broj;
    }

    public String getNapomena() {
        return napomena;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    public Date getDatumIvrijemeOd() {
        return datumIvrijemeOd;
    }

    public void setDatumIvrijemeOd(Date datum) {
        this.datumIvrijemeOd = datum;
    }

    public Date getDatumIvrijemeDo() {
        return datumIvrijemeDo;
    }

    public void setDatumIvrijemeDo(Date datum) {
        this.datumIvrijemeDo = datum;
    }

    public String getKonobarNaziv() {
        return konobarNaziv;
    }

    public void setKonobarNaziv(String konobarNaziv) {
        this.konobarNaziv = konobarNaziv;
    }

    /**
     * Matches when the decimal text of brojStola contains the filter, so table 12 matches "2".
     * Otherwise it matches when imeIPrezime contains the filter ignoring case, since both sides
     * are upper-cased first. filter and brojStola must be non-null, and imeIPrezime must be
     * non-null whenever the number does not match.
     */
    @Override
    public Boolean isConcured(String filter) {
        return brojStola.toString().contains(filter) || imeIPrezime.toUpperCase().contains(filter.toUpperCase());
    }

    @Override
    public String screenDisplay() {
        return null;
    }
}
