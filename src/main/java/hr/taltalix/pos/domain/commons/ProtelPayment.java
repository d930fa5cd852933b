package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import javax.persistence.DiscriminatorValue;

/**
 * Payment stored under the PROTEL discriminator, carrying the room and guest taken from a Protel
 * guest.
 */
@DiscriminatorValue("PROTEL")
public class ProtelPayment extends Payment {
	
	public static final String ROOM_NUMBER_NAME = "roomNumber";
	public static final String GUEST_NAME_NAME = "guestName";
	public static final String ADDITIONAL_INFORMATION_NAME = "additionalInformation";
	
	@SerializedName(ROOM_NUMBER_NAME)
	private String roomNumber;
	
	@SerializedName(GUEST_NAME_NAME)
	private String guestName;

	@SerializedName(ADDITIONAL_INFORMATION_NAME)
	private Byte[] additionalInformation;
	
	/**
	 * Creates a new instance of class {@link ProtelPayment}.
	 */
	public ProtelPayment() {
		super();
	}
	
	/**
	 * Creates a new instance of class {@link ProtelPayment}.
	 * @param payment
	 */
	public ProtelPayment(Payment payment) {
		super(payment);
	}
	
	/**
	 * Builds the copy through the Payment copy constructor, then carries over room number, guest
	 * name and additional information to the copy.
	 */
	@Override
	public Payment deepCopy() {
		ProtelPayment copy = new ProtelPayment(this);
		copy.roomNumber = roomNumber;
		copy.guestName = guestName;
		copy.additionalInformation = additionalInformation == null ? null : additionalInformation.clone();
		return copy;
	}
	
	/**
	 * @param protelGuest
	 */
	public void copyFromGuest(ProtelGuest protelGuest) {
		this.roomNumber = protelGuest.getRoomNumber();
		this.guestName = protelGuest.getGuestName();
		this.additionalInformation = protelGuest.getAdditionalInformation();
	}

	/**
	 * @return the roomNumber
	 */
	public String getRoomNumber() {
		return roomNumber;
	}

	/**
	 * @param roomNumber the roomNumber to set
	 */
	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	/**
	 * @return the guestName
	 */
	public String getGuestName() {
		return guestName;
	}

	/**
	 * @param guestName the guestName to set
	 */
	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	/**
	 * @return the additionalInformation
	 */
	public Byte[] getAdditionalInformation() {
		return additionalInformation;
	}

	/**
	 * @param additionalInformation the additionalInformation to set
	 */
	public void setAdditionalInformation(Byte[] additionalInformation) {
		this.additionalInformation = additionalInformation;
	}

	@Override
	public String getPaymentType() {
		return PaymentType.PROTEL.name();
	}

	@Override
	protected Boolean showActivity() {
		return true;
	}

	/**
	 * Valid only when both room number and guest name pass checkForNulls; additional information
	 * is not checked.
	 */
	@Override
	public Boolean paymentValidation() {
		return checkForNulls(roomNumber, guestName);
	}	
}
