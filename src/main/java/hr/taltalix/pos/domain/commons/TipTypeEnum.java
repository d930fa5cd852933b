/*
 * Names the three kinds of tip that Tip carries under its tipNapojnice key.
 */
package hr.taltalix.pos.domain.commons;

public enum TipTypeEnum {
    APSOLUTNI, POSTOTAK, ZAOKRUZENI;
}
