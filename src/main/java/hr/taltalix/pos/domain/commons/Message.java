/*
 * Printer message carried as JSON: a Gson-mapped identifier and details with either one content
 * string or a list of print contents, plus flags for styles, QR code and tips. Printing consumes
 * the list from its head, getFirstMessageContent returning the next piece and removePrintedContent
 * dropping it, both synchronized on the message. The piece count is captured on first access, so
 * the original total stays available after pieces are removed. Subclasses decide how to print and
 * what to show.
 */
package hr.taltalix.pos.domain.commons;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.pos.domain.commons.gsonHelper.TypeIdentificator;
import hr.taltalix.pos.domain.commons.messageTypes.MessageStatusOk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.OneToMany;

public abstract class Message {

    public static final String IDENTIFIER_NAME = "identifier";
    public static final String CONTENT_NAME = "content";
    public static final String DETAILS_NAME = "details";
    public static final String CONTENTS_NAME = "printContents";
    public static final String HAS_STYLES_NAME = "hasStyles";
    public static final String CANN_ADD_TIP_NAME = "canAddTip";
    public static final String HAS_QR_CODE_NAME = "hasQrCode";
    /**
     * Static, so never part of the serialized message; both test factories pass it as the QR-code
     * flag.
     */
    private static final transient Boolean TEST_HAS_QR_CODE = false;

    @SerializedName(IDENTIFIER_NAME)
    @TypeIdentificator
    private Integer identifier;

    @SerializedName(CONTENT_NAME)
    private String content;

    @SerializedName(DETAILS_NAME)
    private String details;

    @SerializedName(CONTENTS_NAME)
    @OneToMany(cascade = CascadeType.ALL)
    private  List<String> contents = new ArrayList<String>();

    @SerializedName(HAS_QR_CODE_NAME)
    private Boolean hasQrCode;

    @SerializedName(HAS_STYLES_NAME)
    private Boolean hasStyles;

    @SerializedName(CANN_ADD_TIP_NAME)
    private  Boolean canAddTip;

    /**
     * Transient, so Gson neither writes nor reads these; they hold local print-run state.
     */
    private transient Integer numberOfContents;
    private transient Boolean numberIsSet = Boolean.FALSE;
    private transient Boolean ignorePrintFailures = Boolean.FALSE;
    @SerializedName("tempTotal")
    private BigDecimal tempTotal;
    @SerializedName("loyaltyData")
    private LoyaltyData loyaltyData;
    @SerializedName("idStornoRacuna")
    private Long idStornoRacuna;
    public Message() {
    }

    /**
     * Stores the caller's list itself, so removing printed content also shrinks that list; content
     * stays null.
     */
    public Message(Integer identifier, List<String> contents, String details, Boolean hasQrCode) {
        this.identifier = identifier;
        this.contents = contents;
        this.details = details;
        this.numberIsSet =false;
        this.hasQrCode=hasQrCode;
    }

    public Message(Integer identifier, String content, String details,Boolean hasQrCode) {
        this.identifier = identifier;
        this.content = content;
        this.details = details;
        this.numberIsSet =false;
        this.hasQrCode=hasQrCode;

    }
    /**
     * Builds a one-piece test print with styles on and print failures ignored.
     */
    public static Message createTestPrintMessage(final Integer code, final String printerDetails) {
        List<String> messages = new ArrayList<String>();
        messages.add(printerDetails);
        Message testPrintMessage = new MessageStatusOk(code, messages, "Test printer", TEST_HAS_QR_CODE);
        testPrintMessage.setIgnorePrintFailures(true);
        testPrintMessage.setHasStyles(true);
        return testPrintMessage;
    }

    /**
     * Builds a two-piece test print, the printer details and a copy headed 'DUPLIKAT', with
     * failures ignored; hasStyles is left unset here.
     */
    public static Message createDuplicateTestPrintMessage(final Integer identifier, final String printerDetails) {
        List<String> messages = new ArrayList<String>();
        messages.add(printerDetails);
        messages.add("DUPLIKAT \n\n" + printerDetails);
        Message testPrintMessage = new MessageStatusOk(identifier, messages, "Test printer" , TEST_HAS_QR_CODE);
        testPrintMessage.setIgnorePrintFailures(true);
        return testPrintMessage;
    }

    public void setHasStyles(Boolean hasStyles) {
        this.hasStyles = hasStyles;
    }

    /**
     * Returns the head of the list, or null when empty; the first call that finds content records
     * its size, for example 3 for three pieces, and that count stays 3 after removals.
     */
    public synchronized String getFirstMessageContent() {
        if (contents.isEmpty()) {
            return null;
        }
        if (!Boolean.TRUE.equals(numberIsSet)) {
            numberIsSet = true;
            numberOfContents = contents.size();
        }
        return contents.get(0);
    }

    /**
     * Drops the head after it has printed; an empty list is left as is.
     */
    public synchronized void removePrintedContent(){
        if(contents.isEmpty()){
            return;
        }
        contents.remove(0);
    }


    /**
     * A null flag reads as false.
     */
    public Boolean getIgnorePrintFailures() {
        return Optional.fromNullable(ignorePrintFailures).or(false);
    }

    public void setIgnorePrintFailures(Boolean ignoreFailures) {
        this.ignorePrintFailures = ignoreFailures;
    }

    abstract public Boolean printMessage(Predicate<String> executeOnFinished);

    abstract public String getMsgToShow();

    public Integer getIdentifier() {
        return identifier;
    }

    public String getContent() {
        return content;
    }

    public String getDetails() {
        return details;
    }

    /**
     * These flag getters return the stored Boolean, which is null when never set.
     */
    public Boolean hasQrCode() {
        return hasQrCode;
    }

    public Boolean hasStyles() {
        return hasStyles;
    }

    public Boolean canAddTip(){
        return canAddTip;
    }

    public List<String> getContents() {
        return contents;
    }

    /**
     * Counts the list on the first call unless getFirstMessageContent already did; later calls
     * return that cached count even after removals.
     */
    public Integer getNumberOfContents() {
        if (!numberIsSet) {
            numberOfContents = getContents().size();
            numberIsSet = true;
        }
        return numberOfContents;
    }

    @Override
    public String toString() {
        return "Message{" +
                "identifier=" + identifier +
                ", content='" + content + '\'' +
                ", details='" + details + '\'' +
                '}';
    }

    public LoyaltyData getLoyaltyData() {
        return loyaltyData;
    }

    public BigDecimal getTempTotal() {
        return tempTotal;
    }

    public Long getIdStornoRacuna() {
        return idStornoRacuna;
    }
}
