/*
 * Carries point-of-sale settings and license switches that Gson fills from JSON, each private
 * field bound to the key named in its @SerializedName annotation. Gson builds the object through
 * its implicit no-argument constructor, so the field initializers run first and JSON values then
 * overwrite only the fields whose keys are present. Most Boolean fields are initialized from the
 * field declared just before them, in a chain that starts at paycardLicense = false, so each of
 * them is false unless its own key is in the JSON. chairModeEnabled starts at true and
 * maxCheckfreeNumberOfGuests at -1. There are no setters, so callers only read the result through
 * the getters.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

public class PosParameters {

	private static final String NOTIFICATION_SERVICE_URL_NAME = "notificationServiceUrl";
	private static final String DOMESTIC_CURRENCY_NAME = "domesticCurrency";
	private static final String MONRI_LICENSE = "monri";
	private static final String WORLDLINE_LICENSE = "worldline";
	private static final String PAYCARD_LICENSE = "paycard";
	private static final String PREPAID_LICENSE = "prepaid";
	private static final String CARD_READER_LICENSE = "cardReaders";
	private static final String QR_SCANNER_LICENSE = "qr";
	private static final String GANTNER_LICENSE = "gantner";
	private static final String OPERA_LICENSE = "opera";
	private static final String OPERA_PAYCARD_LICENSE = "operaPaycard";
	private static final String OPERA_LOYALTY_LICENSE = "operaLoyalty";
	private static final String PROTEL_LICENSE = "protel";
	private static final String PSO_LICENSE = "pso";
	private static final String PSO_ENABLED= "psoEnabled";
	/**
	 * TABLE_RESERVATIONS_LICENSE and the two constants below map to keys with non-English names,
	 * which Gson matches exactly, case included.
	 */
	private static final String TABLE_RESERVATIONS_LICENSE = "rezervacijeStolova";
	private static final String TABLE_MANDATORY_NAME = "obavezanUnosStola";
	private static final String NUMBER_OF_GUESTS_MANDATORY_NAME = "obavezanUnosBrojaGostiju";
	private static final String RESTRICTED_ORDERS_MODE_NAME = "restrictedOrdersMode";
	private static final String CHAIR_MODE_ENABLED_NAME = "omogucenRadSaStolicama";
	private static final String MAX_CHECKFREE_NUMBER_OF_GUESTS_NAME = "checkBrojGostiju";
	private static final String MORE_PAYMENTS_TYPE_ALLOWER_NAME = "morePaymentsTypeAllowed";
	private static final String PRINT_PREPAYMENT_ALLOWEd_NAME = "printPrepaymentAllowed";
	private static final String REMARK_ON_RECEIPT_CANCEL_MANDATORY_NAME = "obavezanUnosNapomeneKodStornaRacuna";
	private static final String REMARK_ON_ORDER_CANCEL_MANDATORY_NAME = "obavezanUnosNapomeneKodStornaNarudzbi";
	private static final String HOLD_ITEMS_ALLOWED_NAME = "holdItemsAllowed";
	private static final String COURSES_ALLOWED_NAME = "coursesAllowed";

	private static final String FLEXI_PANSION_ENABLED = "flexiPaymentEnabled";
	private static final String TIP_ITEM_ENABLED = "tipItemEnabled";
	private static final String TIP_AUTO_STORNO_ENABLED = "tipAutoStornoEnabled";
	private static final String TIP_PRE_PAYMENT_ENABLED = "tipPrePaymentEnabled";
	private static final String AUTORIZACIJA_STORNA_RACUNA_ENABLED = "autorizacijaStornaRacunaEnabled";
	private static final String GRAPHIC_TABLES_ENABLED = "graphicTablesEnabled";

	/**
	 * Head of the default chain: every Boolean below that is initialized from another field traces
	 * back to this false.
	 */
	@SerializedName(PAYCARD_LICENSE)
	private Boolean paycardLicense = false;

	/**
	 * The initializer copies the value paycardLicense holds at construction time, so
	 * prepaidLicense starts false and does not follow a later JSON value for paycard; Java rejects
	 * reading a field before its declaration, so reordering these fields can break compilation.
	 */
	@SerializedName(PREPAID_LICENSE)
	private Boolean prepaidLicense = paycardLicense;

	@SerializedName(CARD_READER_LICENSE)
	private Boolean cardReadersLicense = prepaidLicense;

	@SerializedName(QR_SCANNER_LICENSE)
	private Boolean qrScannerLicense = cardReadersLicense;

	@SerializedName(MONRI_LICENSE)
	private Boolean monriLicense = qrScannerLicense;

	@SerializedName(WORLDLINE_LICENSE)
	private Boolean worldlineLicense = monriLicense;

	@SerializedName(GANTNER_LICENSE)
	private Boolean gantnerLicense = worldlineLicense;

	@SerializedName(OPERA_LICENSE)
	private Boolean operaLicense = gantnerLicense;

	@SerializedName(OPERA_PAYCARD_LICENSE)
	private Boolean operaPaycardLicense = operaLicense;

	@SerializedName(OPERA_LOYALTY_LICENSE)
	private Boolean operaLoyaltyLicense = operaPaycardLicense;

	@SerializedName(PROTEL_LICENSE)
	private Boolean protelLicense = operaLoyaltyLicense;

	@SerializedName(PSO_LICENSE)
	private Boolean psoLicense = protelLicense;

	@SerializedName(PSO_ENABLED)
	private Boolean psoEnabled = psoLicense;
	
	@SerializedName(TABLE_RESERVATIONS_LICENSE)
	private Boolean tableReservationLicense = psoEnabled;
	
	@SerializedName(TABLE_MANDATORY_NAME)
	private Boolean tableMandatory = tableReservationLicense;
	
	@SerializedName(NUMBER_OF_GUESTS_MANDATORY_NAME)
	private Boolean numberOfGuestsMandatory = tableMandatory;
	
	@SerializedName(RESTRICTED_ORDERS_MODE_NAME)
	private Boolean restrictedOrdersMode = numberOfGuestsMandatory;
	
	/**
	 * Not part of the chain: this defaults to true when the JSON lacks the key.
	 */
	@SerializedName(CHAIR_MODE_ENABLED_NAME)
	private Boolean chairModeEnabled = true;
	
	/**
	 * Defaults to -1 when the JSON lacks the key, and the getter returns it unchanged.
	 */
	@SerializedName(MAX_CHECKFREE_NUMBER_OF_GUESTS_NAME)
	private Integer maxCheckfreeNumberOfGuests = -1;
	
	/**
	 * Skips the two fields above and copies restrictedOrdersMode, so it still starts false.
	 */
	@SerializedName(MORE_PAYMENTS_TYPE_ALLOWER_NAME)
	private Boolean morePaymentsTypeAllowed = restrictedOrdersMode;
	
	@SerializedName(PRINT_PREPAYMENT_ALLOWEd_NAME)
	private Boolean printPrepaymentAllowed = morePaymentsTypeAllowed;
	
	@SerializedName(REMARK_ON_RECEIPT_CANCEL_MANDATORY_NAME)
	private Boolean remarkOnReciptCancelMandatory = printPrepaymentAllowed;
	
	@SerializedName(REMARK_ON_ORDER_CANCEL_MANDATORY_NAME)
	private Boolean remarkOnOrderCancelMandatory = remarkOnReciptCancelMandatory;	
	
	/**
	 * No initializer, so this field and notificationServiceUrl stay null when their keys are
	 * missing.
	 */
	@SerializedName(DOMESTIC_CURRENCY_NAME)
	private String currency;
	
	@SerializedName(NOTIFICATION_SERVICE_URL_NAME)
	private String notificationServiceUrl;
	
	/**
	 * Read from the holdItemsAllowed key; the chain continues across the two String fields above,
	 * so this starts false.
	 */
	@SerializedName(HOLD_ITEMS_ALLOWED_NAME)
	private Boolean holdModeAllowed = remarkOnOrderCancelMandatory;
	
	@SerializedName(COURSES_ALLOWED_NAME)
	private Boolean coursesAllowed = holdModeAllowed;

	/**
	 * Gson reads this field from the flexiPaymentEnabled key, which is the value of
	 * FLEXI_PANSION_ENABLED.
	 */
	@SerializedName(FLEXI_PANSION_ENABLED)
	private Boolean flexiPaymentEnabled = coursesAllowed;

	@SerializedName(TIP_ITEM_ENABLED)
	private Boolean tipItemEnabled = flexiPaymentEnabled;

	@SerializedName(TIP_AUTO_STORNO_ENABLED)
	private Boolean tipAutoStornoEnabled = tipItemEnabled;

	@SerializedName(TIP_PRE_PAYMENT_ENABLED)
	private Boolean tipPrePaymentEnabled = tipAutoStornoEnabled;
	
	@SerializedName(AUTORIZACIJA_STORNA_RACUNA_ENABLED)
	private Boolean autorizacijaStornaRacunaEnabled = tipPrePaymentEnabled;

	/**
	 * Last link of the chain; like the rest, it starts false unless the JSON sets
	 * graphicTablesEnabled.
	 */
	@SerializedName(GRAPHIC_TABLES_ENABLED)
	private Boolean graphicTablesEnabled = autorizacijaStornaRacunaEnabled;

	/**
	 * Getters return the boxed fields as stored, with no defaults or null checks of their own.
	 */
	public Boolean getTableMandatory() {
		return tableMandatory;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public Boolean getNumberOfGuestsMandatory() {
		return numberOfGuestsMandatory;
	}
	
	public Boolean getRestrictedOrdersMode() {
		return restrictedOrdersMode;
	}
	
	public Boolean getChairModeEnabled() {
		return chairModeEnabled;
	}
	
	public Integer getMaxCheckfreeNumberOfGuests() {
		return maxCheckfreeNumberOfGuests;
	}
	
	public Boolean isMorePaymentsTypeAllowed() {
		return morePaymentsTypeAllowed;
	}
	
	public Boolean getPrintPrepaymentAllowed() {
		return printPrepaymentAllowed;
	}
	
	public Boolean getRemarkOnReciptCancelMandatory() {
		return remarkOnReciptCancelMandatory;
	}
	
	public Boolean getRemarkOnOrderCancelMandatory() {
		return remarkOnOrderCancelMandatory;
	}
	
	public String getNotificationServiceUrl() {
		return notificationServiceUrl;
	}
	
	public Boolean getHoldModeAllowed() {
		return holdModeAllowed;
	}
	
	public Boolean getCoursesAllowed() {
		return coursesAllowed;
	}

	public Boolean getFlexiPaymentEnabled() {
		return flexiPaymentEnabled;
	}

	public Boolean getTipItemEnabled() {
		return tipItemEnabled;
	}

	public Boolean getTipAutoStornoEnabled() {
		return tipAutoStornoEnabled;
	}

	public Boolean getTipPrePaymentEnabled() {
		return tipPrePaymentEnabled;
	}
	
	public Boolean getAutorizacijaStornaRacunaEnabled() {
		return autorizacijaStornaRacunaEnabled;
	}

	public Boolean getGraphicTablesEnabled() {
		return graphicTablesEnabled;
	}

	/**
	 * License getters follow the same rule: false by default, otherwise whatever value Gson wrote.
	 */
	public Boolean getPaycardLicense() {
		return paycardLicense;
	}

	public Boolean getPrepaidLicense() {
		return prepaidLicense;
	}

	public Boolean getCardReadersLicense() {
		return cardReadersLicense;
	}

	public Boolean getQrScannerLicense() {
		return qrScannerLicense;
	}

	public Boolean getMonriLicense() {
		return monriLicense;
	}

	public Boolean getWorldlineLicense() {
		return worldlineLicense;
	}
	
	public Boolean getGantnerLicense() {
		return gantnerLicense;
	}

	public Boolean getOperaLicense() {
		return operaLicense;
	}

	public Boolean getOperaPaycardLicense() {
		return operaPaycardLicense;
	}

	public Boolean getOperaLoyaltyLicense() {
		return operaLoyaltyLicense;
	}

	public Boolean getProtelLicense() {
		return protelLicense;
	}
	
	public Boolean getPsoLicense() {
		return psoLicense;
	}

	public Boolean getPsoEnabled() {
		return psoEnabled;
	}
	
	public Boolean getTableReservationLicense() {
		return tableReservationLicense;
	}
}
