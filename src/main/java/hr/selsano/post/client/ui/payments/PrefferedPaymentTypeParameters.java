/*
 * Three private id fields: guest, accommodation unit and facility.
 */
package hr.selsano.post.client.ui.payments;

public class PrefferedPaymentTypeParameters {

    private Long guestId;
    private Long accomodationUnitId;
    private Long accomodationFacilityId;
}
