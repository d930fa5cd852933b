/*
 * Turns one TableReservation into the DataInfo for a dialog titled "Reservation Data". The dialog
 * has two groups in fixed order. The first holds reservation details: table, time span, waiter and
 * remark. The second holds guest details: name and number of guests. Instances come from create,
 * and each build call reads the reservation's current values into new groups.
 */
package hr.selsano.post.client.util.paycardinfo;

import hr.taltalix.pos.domain.commons.TableReservation;
import hr.taltalix.pos.domain.commons.utilities.DateUtilities;
import hr.selsano.post.client.R;

import java.util.Arrays;
import java.util.List;

public class TableReservationInfoBuilder {
	
	private TableReservation reservationData;
	
	public static TableReservationInfoBuilder create(TableReservation reservationData) {
		return new TableReservationInfoBuilder(reservationData);
	}
	
	private TableReservationInfoBuilder(TableReservation reservationData) {
		this.reservationData = reservationData;
	}

	/**
	 * Prints only hours and minutes for both ends, so the date is dropped. A 19:00 to 21:30
	 * booking shows "19:00 - 21:30", and one that runs past midnight shows something like "23:00 -
	 * 01:00".
	 */
	private String getTimeDataFormated(TableReservation reservation) {
		
		String dateTimeFormat = "HH:mm";
		
		return DateUtilities.getFormatted(reservation.getDatumIvrijemeOd(), dateTimeFormat) 
				+ " - " 
				+ DateUtilities.getFormatted(reservation.getDatumIvrijemeDo(), dateTimeFormat);
	}
	
	/**
	 * The reservation group is always placed before the guest group, whatever the content.
	 */
	public DataInfo build() {
		InfoDataGroup reservationDetailsGroup = getReservationDetailsGroup();
		InfoDataGroup guestDetailsGroup = getGuestsDetailsGroup();
		
		return new DataInfo("Reservation Data", Arrays.asList(reservationDetailsGroup, guestDetailsGroup));
	}
	
	private InfoDataGroup getReservationDetailsGroup() {
		InfoDataGroup reservationDetailsGroup = new InfoDataGroup();
		
		reservationDetailsGroup.setTitle(
				InfoDataGroupTitle.create(
						R.string.table_reservation_info_dialog_reservation_details_title)
						);
		reservationDetailsGroup.setData(
				getReservationDetailsGroupItems()
				);
		
		return reservationDetailsGroup;
	}
	
	private List<InfoDataItem> getReservationDetailsGroupItems() {
		// The order of this list is the order of the rows in the dialog. The table number is a
		// non-string value, so it is turned into text with toString.
		return Arrays.asList(
				new InfoDataItem(R.string.table_number_label, reservationData.getBrojStola().toString()),
				new InfoDataItem(R.string.label_time, getTimeDataFormated(reservationData)),
				new InfoDataItem(R.string.label_reserved_by, reservationData.getKonobarNaziv()),
				new InfoDataItem(R.string.label_remark, reservationData.getNapomena())
				);
	}
	
	private InfoDataGroup getGuestsDetailsGroup() {
		InfoDataGroup guestsDetailsGroup = new InfoDataGroup();
		
		guestsDetailsGroup.setTitle(
				InfoDataGroupTitle.create(
						R.string.table_reservation_info_dialog_guest_details_title)
						);
		guestsDetailsGroup.setData(
				getGuestsDetailsGroupItems()
				);
		
		return guestsDetailsGroup;
	}
	
	/**
	 * The guest count is turned into text with toString, as the table number is above.
	 */
	private List<InfoDataItem> getGuestsDetailsGroupItems() {
		return Arrays.asList(
				new InfoDataItem(R.string.foreign_pms_guest_name_label, reservationData.getImeIPrezime()),
				new InfoDataItem(R.string.number_of_guests_dialog_title, reservationData.getBrojOsoba().toString())
				);
	}
}
