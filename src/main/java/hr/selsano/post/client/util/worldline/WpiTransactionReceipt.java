/*
 * Holds receipt content that Gson fills from a response's formattedReceipt object.
 */
package hr.selsano.post.client.util.worldline;

public class WpiTransactionReceipt {

    private String content;

    public WpiTransactionReceipt() {
    }
}
