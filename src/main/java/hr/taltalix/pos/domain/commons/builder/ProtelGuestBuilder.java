/*
 * Fluent builder for ProtelGuest. create() returns a fresh field builder, and each setter stores
 * its value and returns the same builder for chaining. The builder's own create() then copies room
 * number, guest name, order id and payment method id onto a new ProtelGuest; unset fields stay
 * null.
 */
package hr.taltalix.pos.domain.commons.builder;

import hr.taltalix.pos.domain.commons.ProtelGuest;

public class ProtelGuestBuilder {

	public static ProtelGuestFiledsBuilder create() {
		return new ProtelGuestFiledsBuilder();
	}

	public static class ProtelGuestFiledsBuilder {
		private String roomNumber;
		private String guestName;
		private Long orderId;
		private Long paymentMethodId;

		public ProtelGuestFiledsBuilder setRoomNumber(String roomNumber) {
			this.roomNumber = roomNumber;
			return this;
		}

		public ProtelGuestFiledsBuilder setGuestName(String guestName) {
			this.guestName = guestName;
			return this;
		}

		public ProtelGuestFiledsBuilder setOrderId(Long orderId) {
			this.orderId = orderId;
			return this;
		}

		public ProtelGuestFiledsBuilder setPaymentMethodId(Long paymentMethodId) {
			this.paymentMethodId = paymentMethodId;
			return this;
		}

		/**
		 * Each call makes a new ProtelGuest from the current values, so the builder can be reused.
		 */
		public ProtelGuest create() {
			ProtelGuest protelGuest = new ProtelGuest();
			protelGuest.setGuestName(this.guestName);
			protelGuest.setRoomNumber(this.roomNumber);
			protelGuest.setOrderId(this.orderId);
			protelGuest.setPaymentMethodId(this.paymentMethodId);
			return protelGuest;
		}
	}
}
