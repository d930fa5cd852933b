/*
 * Maps a response through Gson with the same basic fields as the paycard response, but keeps the
 * price lists as plain strings. It has no opera user and no status. Its name, user and title
 * helpers follow the same rules as PaycardInfoDao, except the choice of user, which has no
 * placeholder fallback.
 */
package hr.selsano.post.client.util.paycardinfo;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

public class TableReservationInfoDao {
	
	/**
	 * Each field is filled from the JSON key in its annotation. Keys absent from the response
	 * leave the field null.
	 */
	@SerializedName("discount") 
	private String discount;

	@SerializedName("pricelist1") 
	private String pricelist1;
	@SerializedName("pricelist2") 
	private String pricelist2;
	@SerializedName("firstName") 
	private String firstName;
	@SerializedName("lastName") 
	private String lastName;
	@SerializedName("paycardType") 
	private String paycardType;
	@SerializedName("total") 
	private String total;

	@SerializedName("address") 
	private Adresa address;

	@SerializedName("guest") 
	private Gost guest;

	@SerializedName("agency") 
	private Agencija agency;

	private final static String DISCOUNT_NAME = "discount";
	private final static String PRICELIST_1_NAME = "pricelist1";
	private final static String PRICELIST_2_NAME = "pricelist2";
	private final static String FIRST_NAME_NAME = "firstName";
	private final static String LAST_NAME_NAME = "lastName";
	private final static String PAYCARD_TYPE_NAME = "paycardType";
	private final static String TOTAL_NAME = "total";
	private final static String ADDRESS_NAME = "address";
	private final static String GUEST_NAME = "guest";
	private final static String AGENCY_NAME = "agency";

	public String getDiscount() {
		return discount;
	}
	
	public String getPricelist1() {
		return pricelist1;
	}
	
	public String getPricelist2() {
		return pricelist2;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	/**
	 * "-" counts as no value for each part. For example, "-" and "Kovač" give "Kovač", and a
	 * result that is empty after trimming becomes "-".
	 */
	public String getKorisnikName() {
		StringBuilder stringBuilder = new StringBuilder();
		String name = "-";
		
		if(Optional.fromNullable(getFirstName()).isPresent() && !(getFirstName().equals(name))) {
			stringBuilder.append(getFirstName());
		}
		
		if(Optional.fromNullable(getLastName()).isPresent() && !(getLastName().equals(name))) {
			stringBuilder.append(" ")
					 	 .append(getLastName());
		}
		
		name = stringBuilder.toString().trim();

		return !Strings.isNullOrEmpty(name) ? name : "-";
	}

	public String getLastName() {
		return lastName;
	}
	
	public String getPaycardType() {
		return paycardType;
	}
	
	public String getTotal() {
		return total;
	}
	
	/**
	 * Returns the first present user in the order guest, address, agency. When guest and address
	 * are both absent, the agency is returned as it is, which may be null.
	 */
	public Korisnik getKorisnik() {
		if(Optional.fromNullable(guest).isPresent()) {
			return guest;
		} 
		
		if(Optional.fromNullable(address).isPresent()) {
			return address;
		} 
		
		return agency;
	}

	/**
	 * A total of exactly "-1.00" hides the amount. For example, "80.00" with type "SILVER" gives
	 * "80.00 - SILVER", and "-1.00" gives just "SILVER".
	 */
	public String getDialogTitle(){
		return (getTotal().equals("-1.00") ? "" : getTotal() + " - ") + getPaycardType();
	}
}
