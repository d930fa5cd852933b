/*
 * Describes a price list with a unique identifier, a name, a remark and a remark-required flag,
 * plus the payment links to it. Fields carry Gson keys for JSON and JPA and bean-validation
 * annotations for storage. A copy constructor clones a list while swapping in a new remark, and
 * equality rests on identifier and name only.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class PriceList extends AbstractPersistentObject {
	public static final String IDENTIFIER = "IDENTIFIER";
	public static final String IDENTIFIER_NAME = "identifier";
	public static final String NAME = "NAME";
	public static final String NAME_NAME = "name";
	
	public static final String REMARK_NAME = "napomena";
	public static final String REMARK_REQUIRED_NAME = "napomenaRequired";
	public static final String RECEIPTS_ID = "RECEIPTS_ID";
	public static final String RECEIPTS_ID_NAME = "RECEIPTS_ID";
	public static final String ORDERS_ID = "ORDERS_ID";
	public static final String ORDERS_ID_NAME = "ORDERS_ID";
	public static final String PRICE_LIST_ID = "PRICE_LIST_ID";
	public static final String PRICE_LIST_ID_NAME = "PRICE_LIST_ID";
	
	
	/**
	 * Must be non-null, at least two characters long and unique in the IDENTIFIER column; equals
	 * relies on it being set.
	 */
	@SerializedName(IDENTIFIER_NAME)
	@Basic
	@NotNull
	@Size(min = 2)
	@Column(name = IDENTIFIER, nullable=false, unique=true)	
	private String identifier;
	
	@SerializedName(NAME_NAME)
	@Basic
	@NotNull
	@Size(min = 2)
	@Column(name = NAME, nullable=false)
	private String name;
	
	/**
	 * Primitive, so it reads false when the napomenaRequired key is absent.
	 */
	@SerializedName(REMARK_REQUIRED_NAME)
	private boolean remarkRequired;
	
	@SerializedName(REMARK_NAME)
	private String remark;
	
	@OneToMany
	private List<PaymentPriceList> paymentPriceLists;
	
	/**
	 * Creates a new instance of class {@link PriceList}.
	 */
	public PriceList() {
	}

	/**
	 * Creates a new instance of class {@link PriceList}.
	 * @param priceList
	 * @param remark
	 */
	public PriceList(PriceList priceList, String remark) {
		// Copies the id, identifier, name and remarkRequired from the source but not its
		// paymentPriceLists, which stay null, and takes the remark argument in place of the
		// source's remark.
		setId(priceList.getId());
		this.identifier = priceList.getIdentifier();
		this.name = priceList.getName();
		this.remarkRequired = priceList.isRemarkRequired();
		this.remark = remark;
	}

	/**
	 * @return the identifier
	 */
	public String getIdentifier() {
		return identifier;
	}

	/**
	 * @param identifier the identifier to set
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the paymentPriceLists
	 */
	public List<PaymentPriceList> getPaymentPriceLists() {
		return paymentPriceLists;
	}

	/**
	 * @param paymentPriceLists the paymentPriceLists to set
	 */
	public void setPaymentPriceLists(List<PaymentPriceList> paymentPriceLists) {
		this.paymentPriceLists = paymentPriceLists;
	}
	
	/**
	 * @return whether a remark is required
	 */
	public boolean isRemarkRequired() {
		return remarkRequired;
	}
	
	@Override
	public String toString() {
		// Shows the name, which is null for a list built by the no-argument constructor until
		// setName is called.
		return name;
	}
	
	/**
	 * Two lists are equal when both identifier and name match; id, remark and payments are
	 * ignored, so a copy made by the two-argument constructor equals its source.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		final PriceList that = (PriceList) object;
		return this.identifier.equals(that.getIdentifier()) && this.name.equals(that.getName());
	}
}
