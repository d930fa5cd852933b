/*
 * Contract for objects that supply the name shown for them in a list.
 */
package hr.taltalix.pos.domain.commons;

public interface Listable {
    public String getListedName();
}
