/*
 * Stores and reads this terminal's settings in the private SharedPreferences file named
 * PREFERENCES, and also reports display metrics and device identity. Simple values sit under one
 * key each. Known terminals sit together as one Gson-encoded map from identifier to Pos under the
 * POS key, and the current terminal is the separate POS_IDENTIFIER entry that indexes into that
 * map. Terminal-wide flags come from a PosParameters JSON blob that setPosParamters writes and
 * that is decoded again on every query, falling back to false, empty or -1 when nothing is stored.
 */
package hr.selsano.post.client.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.google.inject.Provider;

import hr.taltalix.pos.domain.commons.IpAddress;
import hr.taltalix.pos.domain.commons.Pos;
import hr.taltalix.pos.domain.commons.PosParameters;
import hr.selsano.post.client.ui.configuration.Language;
import hr.selsano.post.client.util.print.PrinterWrapper;
import hr.selsano.post.client.util.userFeedback.cardReaders.AbstractCardReader;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class AndroidPosPreferences implements PosPreferences {

	protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

	@Inject
	private Context context;

	@Inject
	private Pos pos;

	@Inject
	private IpAddress ipAddress;

	/**
	 * Consulted only by isHfReaderAvailable; each get() yields a reader that is asked whether NFC
	 * is present.
	 */
	@Inject
	private Provider<AbstractCardReader> abstractCardReaderProvider;

	/**
	 * Key of the whole JSON map of identifier to Pos, so every terminal change rewrites the full
	 * map.
	 */
	private static final String POS = "POS";
	private static final String TERMINAL_NAME = "TERMINAL_NAME";

	private static final String GRAPHIC_TABLES = "GRAPHIC_TABLES";

	private static final String CARD_READER_TYPE = "CARD_READER_TYPE";

	public static final String ANDROID_ID = "ANDROID_ID";
	public static final String LICENCE_ID = "LICENCE_ID";
	public static final String POS_IDENTIFIER = "POS_IDENTIFIER";
	public static final String ANDROID_POS_IP_ADDRESS = "POS_IP";
	public static final String POS_ANDROID_IP_ADDRESS = "POS_ANDROID_IP_ADDRESS";
	public static final String FISCAL_PASSWORD = "FISCAL_PASSWORD";
	public static final String UPISANA_SIFRA_KASE = "UPISANA_SIFRA_KASE";
	public static final String USER_LOGIN = "USER_LOGIN";
	public static final String USER_AUTH_HEADER = "USER_AUTH_HEADER";
	public static final String LANGUAGE = "LANGUAGE";
	public static final String PRINT_LOCAL = "PRINT_LOCAL";
	/**
	 * The stored key text differs from the constant name; changing the string would make existing
	 * installs lose the saved scanner flag.
	 */
	public static final String QRCODESCANNER = "MSR_IS_PASSTHROUGH";
	private static final String CONF_AUTH = "CONF_AUTH";

	private static final String PAYMENT_SOLUTION_REFERENCE = "PAYMENT_SOLUTION_REFERENCE";
	private static final String SESSION_ID = "SESSION_ID";

	private static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";
	private static final String SELECTED_PRINTER = "SELECTED_PRINTER";

	private static final String TABLE_MANDATORY = "TABLE_MANDATORY";

	private static final String POS_PARAMTERS = "POS_PARAMETERS";

	private static final String CARD_READER_REVERSE_CHUNK_SIZE = "CARD_READER_REVERSE_CHUNK_SIZE";

	@Inject
	private ExternalConfiguraionLoader extConfLoader;

	private Optional<ExternalConfiguraionLoader> optLoader;

	@Override
	public void setAndroidId(String androidId) {
		setStringPreference(ANDROID_ID, androidId);
	}

	@Override
	public void setLicenceId(String code) {
		setStringPreference(LICENCE_ID, code);
	}

	@Override
	public void setPosIdentifier(Optional<String> posIdentifier) {
		// An absent identifier is stored as an empty string, which getPosIdentifier reads back as
		// absent.
		if (posIdentifier.isPresent())
			setStringPreference(POS_IDENTIFIER, posIdentifier.get());
		else
			setStringPreference(POS_IDENTIFIER, "");
	}

	@Override
	public void setIsSifraKaseUpisana(Boolean enabled) {
		// commit writes synchronously and blocks until the value is on disk, whereas the other
		// setters use apply, which updates memory at once and writes in the background.
		SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(UPISANA_SIFRA_KASE, enabled);
		editor.commit();
	}

	@Override
	public void setFiscalPassword(String password) {
		setStringPreference(FISCAL_PASSWORD, password);
	}


	@Override
	public void setPosAndroidIpAddress(String selectedIpAddress) {
		setStringPreference(POS_ANDROID_IP_ADDRESS, selectedIpAddress);
	}

	@Override
	public void setUserAuthHeader(String userAuthHeader) {
		setStringPreference(USER_AUTH_HEADER, userAuthHeader);
	}

	@Override
	public void setPrinterLocal(Boolean printLocal) {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(PRINT_LOCAL, printLocal);
		editor.apply();
	}

	@Override
	public void setIsQrcodeScannerEnabled(Boolean enabled) {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(QRCODESCANNER, enabled);
		editor.apply();
	}

	@Override
	public void setLanguage(Language language) {
		// Stores the enum constant's name; getLanguage returns that raw string, so renaming a
		// Language constant leaves old stored values unmatched.
		setStringPreference(LANGUAGE, language.name());

	}

	@Override
	public void setTerminalName(String terminalName) {
		setStringPreference(TERMINAL_NAME, terminalName);
	}

	@Override
	public String getTerminalName() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		return preferences.getString(TERMINAL_NAME, "");
	}

	@Override
	public void setSessionId(String sessionId) {
		setStringPreference(SESSION_ID, sessionId);
	}

	@Override
	public String getSessionId() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		return preferences.getString(SESSION_ID, "");
	}

	@Override
	public void setPaymentSolutionReference(String reference) {
		setStringPreference(PAYMENT_SOLUTION_REFERENCE, reference);
	}

	@Override
	public String getPaymentSolutionReference() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		return preferences.getString(PAYMENT_SOLUTION_REFERENCE, "");
	}

	@Override
	public Boolean isGraphicTables() {

		// Decodes the stored parameters twice per call and yields false when none were ever saved.
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getGraphicTablesEnabled() : false;
	}

	@Override
	public String getAndroidId() {
		TelephonyManager m_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid;
		// Without READ_PHONE_STATE the literal "id" is returned, and Secure.ANDROID_ID is not
		// consulted, so checkLicence then hashes "id" for this branch.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "id";
		}
		deviceid = m_telephonyManager.getDeviceId();
		String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		// Preference order is the telephony device id, then Secure.ANDROID_ID, then the literal
		// "UNDEFINED?".
		return Optional.fromNullable(deviceid).or(Optional.fromNullable(androidId).or("UNDEFINED?"));

	}

	/**
	 * Skips the telephony id and the permission check; checkLicence uses it as the second identity
	 * a licence may be bound to.
	 */
	private String getAndrId() {
		String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		return Optional.fromNullable(androidId).or("UNDEFINED?");
	}

	@Override
	public String getLicenceId() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		// Null when no licence was ever stored.
		return preferences.getString(LICENCE_ID, null);
	}

	@Override
	public Optional<String> getPosIdentifier() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		String identifier = preferences.getString(POS_IDENTIFIER, "");
		// The empty string doubles as the "no terminal selected" marker, matching what
		// setPosIdentifier writes for absent.
		if (identifier.equals(""))
			return Optional.<String> absent();
		else return Optional.fromNullable(identifier);
	}

	@Override
	public Boolean getIsSifraKaseUpisana() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		return preferences.getBoolean(UPISANA_SIFRA_KASE, false);
	}

	@Override
	public String getFiscalPassword() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		return preferences.getString(FISCAL_PASSWORD, null);
	}

	@Override
	public Optional<String> getPosAndroidIpAddress() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		String posIp = preferences.getString(ANDROID_POS_IP_ADDRESS, null);
		Map<String, Pos> posList = new HashMap<>();

		// The default is the JSON of an empty map, so on first run the decode gives an empty map
		// rather than null.
		String posJson = preferences.getString(POS, new Gson().toJson(posList));
		posList = new Gson().fromJson(posJson, new TypeToken<Map<String, Pos>>() {
		}.getType());
		String posIdentifier = getPosIdentifier().or("");

		// With no current identifier the lookup key is "", which normally matches no terminal and
		// gives absent.
		if (posList.containsKey(posIdentifier))
			return Optional.fromNullable(posList.get(posIdentifier).getIpAddress().getIpAdress());
		return Optional.absent();
	}

	@Override
	public Optional<String> getUserAuthHeader() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		return Optional.fromNullable(preferences.getString(USER_AUTH_HEADER, null));
	}

	@Override
	public Optional<String> getLanguage() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		return Optional.fromNullable(preferences.getString(LANGUAGE, null));
	}

	@Override
	public Boolean getIsPrinterLocal() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		return preferences.getBoolean(PRINT_LOCAL, true);
	}

	@Override
	public Boolean getIsQrcodeScannerEnabled() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		return preferences.getBoolean(QRCODESCANNER, false);
	}

	/**
	 * Shared by the string setters; apply makes the value visible to later reads in this process
	 * at once and persists asynchronously.
	 */
	private void setStringPreference(String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	@Override
	public Integer getDensity() {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	@Override
	public Integer getWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public Integer getHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public void setIpAddress(IpAddress ipAddress) {
		Editor editor = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE).edit();
		editor.apply();
	}

	@Override
	public Optional<IpAddress> getPosIpAddress() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		Map<String, Pos> ipAddressList = new HashMap<>();

		String ipAddressesJson = preferences.getString(POS, new Gson().toJson(ipAddressList));
		ipAddressList = new Gson().fromJson(ipAddressesJson, new TypeToken<Map<String, Pos>>() {
		}.getType());

		// An absent identifier becomes "", the map returns null for it, and the method answers
		// absent.
		Pos selectedPos = ipAddressList.get(getPosIdentifier().or(""));
		if (selectedPos == null)
			return Optional.absent();
		return Optional.fromNullable(selectedPos.getIpAddress());

	}

	@Override
	public Map<String, Pos> getPos() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Map<String, Pos> posList = new HashMap<>();

		// Falls back to an empty map when nothing is stored, so callers get a mutable map they can
		// edit and pass back.
		String posJson = preferences.getString(POS, new Gson().toJson(posList));
		posList = new Gson().fromJson(posJson, new TypeToken<Map<String, Pos>>() {
		}.getType());

		return posList;
	}

	@Override
	public void setPos(String posIdentifier, Pos pos) {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		// Example: setPos("A", pos whose id is "B") removes entry A, stores the terminal under B,
		// and then makes B the current terminal. pos.getPosId() must be present, or Guava's get()
		// throws IllegalStateException.
		Map<String, Pos> posList = getPos();
		posList.remove(posIdentifier);
		posList.put(pos.getPosId().get(), pos);

		// The whole edited map is written back under the single POS key.
		editor.putString(POS, getSerializedPosMap(Optional.fromNullable(posList)));
		editor.apply();

		// The selection is switched only after the map holding the new terminal has been written.
		setPosIdentifier(Optional.fromNullable(pos.getPosId().get()));
	}

	@Override
	public Boolean removePosConfiguration(String identifier) {

		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		String posJson = preferences.getString(POS, null);
		Map<String, Pos> posList = new Gson().fromJson(posJson, new TypeToken<Map<String, Pos>>() {
		}.getType());

		// Only a known identifier is removed, and removing any terminal clears the current
		// selection, even when another terminal was the selected one.
		if (posList.containsKey(identifier)) {
			posList.remove(identifier);
			editor.putString(POS, getSerializedPosMap(Optional.fromNullable(posList)));
			editor.apply();
			setPosIdentifier(Optional.<String> absent());
			return true;
		}

		return false;
	}

	/**
	 * An absent map serialises as an empty JSON object, so the POS key always holds decodable
	 * JSON.
	 */
	private String getSerializedPosMap(Optional<Map<String, Pos>> posList) {
		String serializedPosList;

		if (posList.isPresent()) {
			Gson gson = new Gson();
			serializedPosList = gson.toJson(posList.get());

		} else {
			Map<String, Pos> posListClean = new HashMap<>();
			serializedPosList = new Gson().toJson(posListClean);
		}

		return serializedPosList;
	}

	@Override
	public Boolean checkLicence(String licence) {
		// A fixed suffix is appended to the device identity before hashing, and the SHA-1 of the
		// result must equal the licence string.
		String licenceMatchRegex = "iiitrojanci";
		// Null or empty licences never match.
		if (Strings.isNullOrEmpty(licence))
			return false;

		else if (HashConverter.sha1Hash(getAndroidId() + licenceMatchRegex).equals(licence))
			return true;

		else if (HashConverter.sha1Hash(getAndrId() + licenceMatchRegex).equals(licence)) {
			// After a match on the ANDROID_ID-based hash, the stored licence id is set to the hash
			// built from getAndroidId. That hash can differ when getAndroidId returns the
			// telephony id or "id".
			setLicenceId(HashConverter.sha1Hash(getAndroidId() + licenceMatchRegex));
			return true;
		} else
			return false;
	}

	@Override
	public Optional<String> getConfAuth() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		return Optional.fromNullable(preferences.getString(CONF_AUTH, null));
	}

	@Override
	public void setConfAuth(String authKey) {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(CONF_AUTH, authKey);
		editor.apply();

	}

	@Override
	public Optional<PrinterWrapper> getSelectedPrinter() {

		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		// The empty default makes Gson return null, so a printer that was never chosen gives
		// absent.
		String printerJson = preferences.getString(SELECTED_PRINTER, "");

		PrinterWrapper printerWrapper;

		try {
			printerWrapper = new Gson().fromJson(printerJson, new TypeToken<PrinterWrapper>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			// Malformed stored JSON is logged and reported as absent instead of propagating the
			// exception.
			logger.error("Printer deserialization error, trying to deserialize --> " + printerJson);
			return Optional.<PrinterWrapper> absent();
		}

		return Optional.fromNullable(printerWrapper);
	}

	@Override
	public void setSelectedPrinter(PrinterWrapper selectedPrinter) {

		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		// Passing null stores the JSON text "null", which decodes back to null and so reads as
		// absent.
		editor.putString(SELECTED_PRINTER, new Gson().toJson(selectedPrinter));
		editor.apply();
	}

	@Override
	public void setPosParamters(PosParameters params) {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		// Replaces the whole parameter blob, and every flag getter below reads from it.
		editor.putString(POS_PARAMTERS, new Gson().toJson(params));
		editor.apply();

	}

	@Override
	public Boolean isPaycardLicense() {
		return true;
	}

	@Override
	public Boolean isPrepaidLicense() {
		return true;
	}

	@Override
	public Boolean isCardReadersLicense() {
		return true;
	}

	@Override
	public Boolean isQrScannerLicense() {
		return true;
	}

	@Override
	public Boolean isMonriLicense() {
		return true;
	}

	@Override
	public Boolean isWorldlineLicense() {
		return true;
	}

	@Override
	public Boolean isGantnerLicense() {
		return true;
	}

	@Override
	public Boolean isOperaLicense() {
		return true;
	}

	@Override
	public Boolean isOperaPaycardLicense() {
		return true;
	}

	@Override
	public Boolean isOperaLoyaltyLicense() {
		return true;
	}

	@Override
	public Boolean isProtelLicense() {
		return true;
	}

	@Override
	public Boolean isPsoLicense() {
		return true;
	}

	@Override
	public Boolean isTableReservationLicense() {
		return true;
	}

	@Override
	public Boolean isTableMandatory() {

		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getTableMandatory() : false;
	}

	@Override
	public Boolean isNumberOfGuestsMandatory() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getNumberOfGuestsMandatory() : false;
	}

	@Override
	public Boolean isOrdersRestrictedModeOn() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getRestrictedOrdersMode() : false;
	}

	@Override
	public Boolean isPrintPrepaymentAllowed() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getPrintPrepaymentAllowed() : false;
	}

	@Override
	public String getCurrentCurrency() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getCurrency() : "";
	}

	@Override
	public Boolean isChairModeEnabled() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getChairModeEnabled() : false;
	}

	@Override
	public Integer getMaxCheckfreeNumberOfGuests() {
		// -1 means no parameters are stored.
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getMaxCheckfreeNumberOfGuests() : -1;
	}

	@Override
	public Boolean isMorePaymentTypesAllowed() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().isMorePaymentsTypeAllowed() : false;
	}

	@Override
	public Boolean isRemarkOnRemoveReceiptMandatory() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getRemarkOnReciptCancelMandatory() : false;
	}

	@Override
	public Boolean isRemarkOnRemoveOrderMandatory() {

		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getRemarkOnOrderCancelMandatory() : false;
	}

	@Override
	public Optional<String> getNotificationServiceUrl() {
		// Absent both when no parameters are stored and when the stored URL is null.
		return deserializePosParameters().isPresent() ? Optional.fromNullable(deserializePosParameters().get().getNotificationServiceUrl()) : Optional.<String> absent();
	}

	/**
	 * Decodes on each call with no caching. An empty or missing value makes Gson return null,
	 * which gives absent. Malformed JSON throws JsonSyntaxException to the flag getters, because
	 * nothing here catches it.
	 */
	private Optional<PosParameters> deserializePosParameters() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		String paramJson = preferences.getString(POS_PARAMTERS, "");

		PosParameters posParameters = new Gson().fromJson(paramJson, new TypeToken<PosParameters>() {
		}.getType());
		return Optional.fromNullable(posParameters);
	}

	@Override
	public void setConnectTimeOut(Integer timeOut) {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		// Negative values are clamped to zero, so -5 is stored as 0 and 30 as 30.
		// getConnectTimeOut returns 3 when nothing was stored.
		editor.putInt(CONNECT_TIMEOUT, timeOut > 0 ? timeOut : 0);
		editor.apply();
	}

	@Override
	public Integer getConnectTimeOut() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		return preferences.getInt(CONNECT_TIMEOUT, 3);
	}

	@Override
	public void setCardReaderReverseChunkSize(Integer size) {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		// Negative values are clamped to zero in the same way, and 0 is also the default when
		// unset.
		editor.putInt(CARD_READER_REVERSE_CHUNK_SIZE, size > 0 ? size : 0);
		editor.apply();
	}

	@Override
	public Integer getCardReaderReverseChunkSize() {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		return preferences.getInt(CARD_READER_REVERSE_CHUNK_SIZE, 0);
	}

	@Override
	public Boolean isCoursesAllowed() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getCoursesAllowed() : false;
	}

	@Override
	public Boolean isHoldModeAllowed() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getHoldModeAllowed() : false;

	}

	@Override
	public Boolean isFlexiPansionEnabled() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getFlexiPaymentEnabled() : false;
	}

	@Override
	public Boolean isTipItemEnabled() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getTipItemEnabled() : false;
	}

	@Override
	public Boolean isTipAutoStornoEnabled() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getTipAutoStornoEnabled() : false;
	}

	@Override
	public Boolean isTipPrePaymentEnabled() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getTipPrePaymentEnabled() : false;
	}

	@Override
	public Boolean isAutorizacijaStornaRacunaEnabled() {
		return deserializePosParameters().isPresent() ? deserializePosParameters().get().getAutorizacijaStornaRacunaEnabled() : false;
	}

	@Override
	public void setCardReaderType(CardReaderTypes cardReaderType) {
		SharedPreferences preferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();

		// Only the boolean is kept, and CLASSIC and NFC both map to false, so the two cannot be
		// told apart once stored.
		editor.putBoolean(CARD_READER_TYPE, cardReaderType.getBooleanValue());

		editor.apply();

	}

	@Override
	public CardReaderTypes getCardReaderType() {

		// Without an HF reader the answer is always CLASSIC, whatever is stored.
		if (!isHfReaderAvailable())
			return CardReaderTypes.CLASSIC;

		SharedPreferences preferences
		= context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

		// A stored false (also the default) reads as NFC and a stored true reads as RFID, so a
		// saved CLASSIC comes back as NFC when the HF reader is present.
		return (preferences.getBoolean(CARD_READER_TYPE, false) == CardReaderTypes.NFC.getBooleanValue()) ? CardReaderTypes.NFC : CardReaderTypes.RFID;
	}

	@Override
	public boolean clearWpiSessionId() {
		// Logs the old id, then blanks both the session id and the payment reference. It always
		// reports true.
		logger.info("WPI session id to be cleared ------> " + getSessionId());
		setSessionId("");
		setPaymentSolutionReference("");
		return true;
	}

	// The HF reader counts as available only without NFC and when the native "devapi" library loads
	private boolean isHfReaderAvailable() {

		// Each call gets a fresh reader from the provider and tries the library load again, so the
		// result is not cached.
		if (abstractCardReaderProvider.get().isNfcAvailable()) {
			return false;
		} else {
			try {
				System.loadLibrary("devapi");

				return true;
			} catch (UnsatisfiedLinkError e) {

				return false;
			}
		}

	}
}
