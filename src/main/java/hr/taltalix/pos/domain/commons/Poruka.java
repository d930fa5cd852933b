/*
 * Pairs two strings for Gson, the second under the JSON key "value"; it exposes no getters.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

public class Poruka {
    @SerializedName("mjestoTroska")
    private String mjestoTroska;

    @SerializedName("value")
    private String poruka;

    public Poruka(String mjestoTroska, String poruka) {
        this.mjestoTroska = mjestoTroska;
        this.poruka = poruka;
    }
}
