/*
 * A record that can render itself as an info group and report a status.
 */
package hr.selsano.post.client.util.paycardinfo;

public interface Korisnik {
    InfoDataGroup getBuiltItem();
    String getStatus();
}
