/*
 * Supplies the text an object shows on screen.
 */
package hr.taltalix.pos.domain.commons;

public interface Displayable {

    String screenDisplay();

}
