/*
 * Contract for the terminal's stored settings, extending DisplayPreferences: connection data,
 * identity, licence flags and feature switches, with typed getters and, for editable values,
 * matching setters. Values that may never have been set come back as Guava Optional, so callers
 * check isPresent before get. PostServiceFactory reads getPosAndroidIpAddress to choose the server
 * endpoint. RetrofitDynamicServiceFactory reads getConnectTimeOut as seconds and getAndroidId for
 * a request header.
 */
package hr.selsano.post.client.util;

import com.google.common.base.Optional;

import hr.taltalix.pos.domain.commons.IpAddress;
import hr.taltalix.pos.domain.commons.Pos;
import hr.taltalix.pos.domain.commons.PosParameters;
import hr.selsano.post.client.ui.configuration.Language;
import hr.selsano.post.client.util.print.PrinterWrapper;

import java.util.Map;

public interface PosPreferences extends DisplayPreferences {

    String PREFERENCES = "PREFERENCES";

    Optional<String> getUserAuthHeader();

    String getTerminalName();

    Optional<String> getLanguage();

    /**
     * Sent as the android-id header on each request built by RetrofitDynamicServiceFactory.
     */
    String getAndroidId();

    boolean clearWpiSessionId();

    Boolean getIsSifraKaseUpisana();

    Boolean getIsPrinterLocal();

    Boolean getIsQrcodeScannerEnabled();

    /**
     * An absent value makes PostServiceFactory report an invalid IP address and return no service.
     */
    Optional<String> getPosAndroidIpAddress();

    CardReaderTypes getCardReaderType();

    String getPaymentSolutionReference();

    Boolean isRemarkOnRemoveReceiptMandatory();

    /**
     * Optional here, unlike the plain String taken by checkLicence; setPosIdentifier also takes an
     * Optional, so an absent value can be passed back in.
     */
    Optional<String> getPosIdentifier();

    String getFiscalPassword();

    String getCurrentCurrency();

    /**
     * Used as seconds by RetrofitDynamicServiceFactory; a null value fails there when unboxed.
     */
    Integer getConnectTimeOut();

    Integer getCardReaderReverseChunkSize();

    Boolean isGraphicTables();

    Boolean isTableMandatory();

    Integer getMaxCheckfreeNumberOfGuests();

    Optional<String> getNotificationServiceUrl();

    Boolean isPrepaidLicense();

    Boolean isOperaPaycardLicense();

    Boolean isOperaLoyaltyLicense();

    Boolean isQrScannerLicense();

    Boolean isMorePaymentTypesAllowed();

    Boolean isFlexiPansionEnabled();

    Boolean isOrdersRestrictedModeOn();

    Boolean isNumberOfGuestsMandatory();

    Boolean isHoldModeAllowed();

    Boolean isOperaLicense();

    Boolean isMonriLicense();

    Boolean isWorldlineLicense();

    Boolean isCoursesAllowed();

    Boolean isPsoLicense();

    Boolean isProtelLicense();

    Boolean isPaycardLicense();

    void setPosIdentifier(final Optional<String> posIdentifier);

    void setSelectedPrinter(final PrinterWrapper selectedPrinter);

    Optional<PrinterWrapper> getSelectedPrinter();

    String getSessionId();

    void setLanguage(final Language language);

    Optional<String> getConfAuth();

    Optional<IpAddress> getPosIpAddress();

    /**
     * setPos and removePosConfiguration identify an entry by a POS IP address string.
     */
    Map<String, Pos> getPos();

    void setConfAuth(final String confAuth);

    void setSessionId(String sessionId);

    void setIsSifraKaseUpisana(Boolean isSifraKaseUpisana);

    void setPrinterLocal(Boolean printerLocal);

    void setPosAndroidIpAddress(String posAndroidIpAddress);

    void setIsQrcodeScannerEnabled(Boolean isQrcodeScannerEnabled);

    void setCardReaderType(CardReaderTypes cardReaderType);

    void setPaymentSolutionReference(String paymentSolutionReference);

    void setUserAuthHeader(String userAuthHeader);

    void setTerminalName(String terminalName);

    void setFiscalPassword(String fiscalPassword);

    /**
     * Takes effect the next time RetrofitDynamicServiceFactory builds an adapter, since it reads
     * the timeout at that moment.
     */
    void setConnectTimeOut(Integer connectTimeOut);

    void setPosParamters(PosParameters posParamters);

    void setIpAddress(IpAddress address);

    void setLicenceId(String licenceId);

    void setCardReaderReverseChunkSize(Integer chunkSize);

    void setAndroidId(String androidId);

    void setPos(String posIpAddress, Pos pos);

    Boolean removePosConfiguration(String posIpAddress);

    Boolean checkLicence(String posIdentifier);

    String getLicenceId();

    Boolean isCardReadersLicense();

    Boolean isGantnerLicense();

    Boolean isTableReservationLicense();

    Boolean isChairModeEnabled();

    Boolean isTipItemEnabled();

    Boolean isTipAutoStornoEnabled();

    Boolean isAutorizacijaStornaRacunaEnabled();

    Boolean isTipPrePaymentEnabled();

    Boolean isRemarkOnRemoveOrderMandatory();

    Boolean isPrintPrepaymentAllowed();
}
