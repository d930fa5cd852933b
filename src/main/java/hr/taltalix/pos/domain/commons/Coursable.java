/*
 * Comparator re-declared under its own name; implementers supply compare.
 */
package hr.taltalix.pos.domain.commons;

import java.util.Comparator;

public interface Coursable<T> extends Comparator<T> {

    @Override
    int compare(T o1, T o2);
}
