/*
 * Marker reply type with no fields; get returns a new instance on each call.
 */
package hr.selsano.post.client.util.monri;

import hr.taltalix.pos.domain.commons.MonriResponse;

public class MonriConfirmTransactionResponse implements MonriResponse {

    public static MonriConfirmTransactionResponse get(){
        return new MonriConfirmTransactionResponse();
    }
}
