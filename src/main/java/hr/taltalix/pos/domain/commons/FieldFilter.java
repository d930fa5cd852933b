/*
 * Tests whether one field value matches, returning a Boolean.
 */
package hr.taltalix.pos.domain.commons;

public interface FieldFilter<T> {

    Boolean isOccurred(T field);
}
