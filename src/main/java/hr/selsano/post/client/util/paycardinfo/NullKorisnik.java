/*
 * Placeholder record that returns an empty group with null title and rows, and the status OK.
 */
package hr.selsano.post.client.util.paycardinfo;

public class NullKorisnik implements Korisnik {
    @Override
    public InfoDataGroup getBuiltItem() {
        return new InfoDataGroup();
    }

    @Override
    public String getStatus() {
        return "OK";
    }
}
