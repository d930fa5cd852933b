/*
 * Common read-only view of card data: three track strings plus a guest code.
 */
package hr.taltalix.pos.domain.commons.cardReader;

public interface CardReaderInterface {

	String getMsrTrack1();

	String getMsrTrack2();

	String getMsrTrack3();

	String getMsrGuestCode();

}
