/*
 * Displays a table as its broj, followed by " - " and the opis when opis is non-empty; toString
 * returns the same text, so broj "7" with opis "Bar" gives "7 - Bar".
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Strings;

public class Table implements Displayable {

    private Long id;
    private String broj;
    private String opis;

    public String getBroj() {
        return broj;
    }

    @Override
    public String screenDisplay() {
        return broj + (Strings.isNullOrEmpty(opis) ? "" : " - " + opis);
    }

    @Override
    public String toString() {
        return screenDisplay();
    }

}
