/*
 * Holds one Opera paycard user, filled by Gson from the JSON keys named in the annotations, and
 * acts as a Korisnik so it can appear beside the other card users. The three amounts are kept as
 * BigDecimal and turned into two-decimal strings on request. getBuiltItem turns this user into one
 * dialog group that shows only the remaining balance. PaycardInfoBuilder adds that group only when
 * getStatus equals "OK", ignoring case.
 */
package hr.selsano.post.client.util.paycardinfo;

import com.google.gson.annotations.SerializedName;

import hr.selsano.post.client.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;

public class OperaInfoDao implements Korisnik {

	@SerializedName("firstName")
	private String firstName;
	@SerializedName("lastName")
	private String lastName;
	@SerializedName("room")
	private String roomNumber;
	
	/**
	 * The JSON key "total" lands in init, which is the starting amount that
	 * getInicialnoStanjeString formats.
	 */
	@SerializedName("total")
	private BigDecimal init;
	@SerializedName("balance")
	private BigDecimal balance;
	@SerializedName("used")
	private BigDecimal used;
	@SerializedName("resvNameID")
	private String reservationId;
	@SerializedName("status")
	private String status;
	@SerializedName("paycardId")
	private String paycardId;
	
	private final String FIRST_NAME_NAME = "firstName";
	private final String LAST_NAME_NAME = "lastName";
	private final String ROOM_NAME = "room";
	private final String TOTAL_NAME = "total";
	private final String BALANCE_NAME = "balance";
	private final String USED_NAME = "used";
	private final String RESERVATION_NAME = "resvNameID";
	private final String STATUS_NAME = "status";
	private final String PAYCARD_NAME = "paycardId";
	

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public BigDecimal getInit() {
		return init;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public BigDecimal getUsed() {
		return used;
	}
	
	/**
	 * Rounds half-up to two decimals before printing, so 12.345 becomes "12.35" and 5 becomes
	 * "5.00"; the other two string getters apply the same rule to balance and used.
	 */
	public String getInicialnoStanjeString() {
		return init.setScale(2, RoundingMode.HALF_UP).toString();
	}

	public String getPreostaloStanjeString() {
		return balance.setScale(2, RoundingMode.HALF_UP).toString();
	}

	public String getIskoristenostString() {
		return used.setScale(2, RoundingMode.HALF_UP).toString();
	}

	public String getReservationId() {
		return reservationId;
	}

	@Override
	public String getStatus() {
		return status;
	}

	public String getPaycardId() {
		return paycardId;
	}

	/**
	 * Shows only the remaining balance, read through getPreostaloStanjeString, so balance must be
	 * set when this runs. The title pairs the guest title resource with the fixed text "OPERA" to
	 * set this group apart from the card's other user groups.
	 */
	@Override
	public InfoDataGroup getBuiltItem() {
		
		InfoDataItem infoDataItem1 = new InfoDataItem(R.string.opera_paycard_info_label_preostalo, getPreostaloStanjeString());
		
		InfoDataGroup infoDataGroup = new InfoDataGroup();
		infoDataGroup.setTitle(
				InfoDataGroupTitle.create(
						R.string.paycard_info_title_guest,
						"OPERA")
				);
		infoDataGroup.setData(Collections.singletonList(infoDataItem1));
		return infoDataGroup;
	}

}
