/*
 * Immutable holder of three values of any types; the values are kept as given, and nulls are
 * accepted.
 */
package hr.selsano.post.client.util;

/**
 * Three values kept together.
 */
public class Triplet<A, B, C> {

    private final A a;
    private final B b;
    private final C c;

    public Triplet(A a, B b, C c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public A getA() {
        return a;
    }

    public B getB() {
        return b;
    }

    public C getC() {
        return c;
    }
}
