/*
 * Fieldless marker reply; the constructor is private, so get is the only way to create one.
 */
package hr.selsano.post.client.util.monri;

import hr.taltalix.pos.domain.commons.MonriResponse;

public class MonriPrintTicketResponse implements MonriResponse {

    private MonriPrintTicketResponse(){}

    public static MonriPrintTicketResponse get(){
        return new MonriPrintTicketResponse();
    }
}
