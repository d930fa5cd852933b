/*
 * Fluent builder for OperaGuest. create() returns a fresh field builder, and each setter stores
 * its value and returns the same builder so calls can chain. The builder's own create() then
 * copies the four values onto a new OperaGuest, and any field never set stays null.
 */
package hr.taltalix.pos.domain.commons.builder;

import hr.taltalix.pos.domain.commons.OperaGuest;

public class OperaGuestBuilder {

	public static OperaGuestFieldsBuilder create() {
		return new OperaGuestFieldsBuilder();
	}

	public static class OperaGuestFieldsBuilder {
		private String roomNumber;
		private String guestName;
		private Long orderId;
		private Long paymentMethodId;

		public OperaGuestFieldsBuilder setRoomNumber(String roomNumber) {
			this.roomNumber = roomNumber;
			return this;
		}

		public OperaGuestFieldsBuilder setGuestName(String guestName) {
			this.guestName = guestName;
			return this;
		}

		public OperaGuestFieldsBuilder setOrderId(Long orderId) {
			this.orderId = orderId;
			return this;
		}

		public OperaGuestFieldsBuilder setPaymentMethodId(Long paymentMethodId) {
			this.paymentMethodId = paymentMethodId;
			return this;
		}

		/**
		 * Each call makes a new OperaGuest, so one builder can produce several guests carrying the
		 * same values.
		 */
		public OperaGuest create() {
			OperaGuest operaGuest = new OperaGuest();
			operaGuest.setGuestName(this.guestName);
			operaGuest.setRoomNumber(this.roomNumber);
			operaGuest.setOrderId(this.orderId);
			operaGuest.setPaymentMethodId(this.paymentMethodId);
			return operaGuest;
		}

	}

}
