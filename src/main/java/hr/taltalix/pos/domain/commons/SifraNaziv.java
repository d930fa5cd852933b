/*
 * Read-only pair of sifra and naziv strings received as JSON. toString shows the naziv, which is
 * null if the JSON omitted it.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SifraNaziv implements Serializable {

    public static final String SIFRA_NAME = "sifra";
    public static final String NAZIV_NAME = "naziv";

    @SerializedName(SIFRA_NAME)
    private String sifra;

    @SerializedName(NAZIV_NAME)
    private String naziv;

    public String getSifra() {
        return sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    @Override
    public String toString() {
        return naziv;
    }
}
