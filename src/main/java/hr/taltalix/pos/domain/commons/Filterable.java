/*
 * Tests an object against a filter string and returns the result.
 */
package hr.taltalix.pos.domain.commons;

public interface Filterable {

    Boolean isConcured(String filter);

}
