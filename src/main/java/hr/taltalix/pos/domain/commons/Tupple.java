/*
 * Stores an immutable pair of a new and an old item, built only through create because the
 * constructor is private. equals compares both items with Guava's null-safe Objects.equal, and
 * hashCode hashes the same two items. So pairs with equal contents, nulls included, are equal and
 * hash alike.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Objects;

public class Tupple<T, U> {
    final T newItem;
    final U oldItem;

    private Tupple(T newItem, U oldItem) {
        this.newItem = newItem;
        this.oldItem = oldItem;
    }


    public T getNewItem() {
        return newItem;
    }

    public U getOldItem() {
        return oldItem;
    }

    public static <T, U> Tupple<T, U> create(T newItem, U oldItem) {
        return new Tupple<T, U>(newItem, oldItem);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tupple tupple = (Tupple) o;

        if (!Objects.equal(oldItem, tupple.oldItem)) return false;
        if (!Objects.equal(newItem, tupple.newItem)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(oldItem, newItem);
    }
}
