/*
 * Maps the paycard lookup response through Gson: discount, price lists, name, type, total, status,
 * and the nested users guest, address, agency and opera, any of which may be missing. Besides
 * plain getters, it derives display values. These are a customer name, a dialog title, the first
 * present user, and the list of all users that PaycardInfoBuilder walks.
 */
package hr.selsano.post.client.util.paycardinfo;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class PaycardInfoDao {

	@SerializedName("discount")
	private String discount;

	@SerializedName("pricelist1")
	private CardPricelistObjectDao pricelist1;
	@SerializedName("pricelist2")
	private CardPricelistObjectDao pricelist2;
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

	@SerializedName("opera")
	private OperaInfoDao operaInfoDao;

	@SerializedName("status")
	private String status;

	private final String DISCOUNT_NAME = "discount";
	private final String PRICELIST_1_NAME = "pricelist1";
	private final String PRICELIST_2_NAME = "pricelist2";
	private final String FIRST_NAME_NAME = "firstName";
	private final String LAST_NAME_NAME = "lastName";
	private final String PAYCARD_TYPE_NAME = "paycardType";
	private final String TOTAL_NAME = "total";
	private final String ADDRESS_NAME = "address";
	private final String GUEST_NAME = "guest";
	private final String AGENCY_NAME = "agency";
	private final String OPERA_NAME = "opera";
	private final String STATUS_NAME = "status";

	public String getDiscount() {
		return discount;
	}

	public CardPricelistObjectDao getPricelist1() {
		return pricelist1;
	}

	public CardPricelistObjectDao getPricelist2() {
		return pricelist2;
	}

	public String getFirstName() {
		return firstName;
	}

	/**
	 * Treats "-" as no value for each name part. For example, "Ana" and "-" give "Ana", and null
	 * and "Horvat" give " Horvat", which trim turns into "Horvat". When neither part is usable,
	 * the empty result is replaced by "-".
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
	 * Picks the first present user in the order guest, address, agency. It falls back to a
	 * NullKorisnik, so the result is not null. The opera user is not part of this choice.
	 */
	public Korisnik getKorisnik() {
		Korisnik korisnik;

		if(Optional.fromNullable(guest).isPresent()) {
			korisnik = guest;
		} else {
			if (Optional.fromNullable(address).isPresent()) {
				korisnik = address;
			} else {
				if (Optional.fromNullable(agency).isPresent()) {
					korisnik = agency;
				} else {
					korisnik = new NullKorisnik();
				}
			}
		}

		return korisnik;
	}

	/**
	 * Always gives four entries in a fixed order, with null for any user missing from the
	 * response. Arrays.asList returns a fixed-size list, so callers may read it but not add or
	 * remove entries.
	 */
	public List<Korisnik> getKorisniciPaycarda() {
		return Arrays.asList(guest, address, agency, operaInfoDao);
	}



	/**
	 * A total of exactly "-1.00" means no amount is shown. For example, "150.00" with type "GOLD"
	 * gives "150.00 - GOLD", and "-1.00" gives just "GOLD". The check compares text, so only that
	 * exact string drops the amount.
	 */
	public String getDialogTitle() {
		return (getTotal().equals("-1.00") ? "" : getTotal() + " - ") + getPaycardType();
	}

	public String getStatus() {
		return status;
	}
}
