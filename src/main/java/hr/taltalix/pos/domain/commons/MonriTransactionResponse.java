/*
 * Parses one pipe-separated transaction reply line into string fields and keeps the raw line for
 * toString. The static get splits and pads the line, picks each field by fixed position and hands
 * them to the private constructor, which also derives eftText from the transaction status. Each
 * field carries a Gson SerializedName key, so the object maps to JSON under those names. No method
 * of this class changes a field after construction; callers read values through the getters.
 */
package hr.taltalix.pos.domain.commons;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class MonriTransactionResponse implements MonriResponse, Serializable {
    /**
     * Key names used only in the SerializedName annotations, so renaming a Java field leaves its
     * JSON key unchanged, while editing a constant changes it.
     */
    private static final String RESPONSE = "response";
    private static final String IDENTIFIER = "identifier";
    private static final String INVOICE_NUMBER = "invoiceNumber";
    private static final String TERMINAL_NAME = "terminalName";
    private static final String TRANSACTION_AMOUNT_1 = "transactionAmount1";
    private static final String TRANSACTION_AMOUNT_2 = "transactionAmount2";
    private static final String TIP_AMOUNT = "tipAmount";
    private static final String PAN_NAME = "PAN";
    private static final String CARD_EXPIRATION_DATE = "cardExpirationDate";
    private static final String APPROVAL_CODE = "approvalCode";
    private static final String AUTHORIZATION_RETURN_CODE = "authorizationReturnCode";
    private static final String AUTHORIZATION_MESSAGE = "authorizationMessage";
    private static final String TRANSACTION_STATUS = "transactionStatus";
    private static final String TRANSACTION_TYPE = "transactionType";
    private static final String AUTHORIZATION_TYPE = "authorizationType";
    private static final String TRANSACTION_DATE = "transactionDate";
    private static final String TRANSACTION_TIME = "transactionTime";
    private static final String CARD_NAME = "cardName";
    private static final String MID = "mid";
    private static final String ACQUIRER_DISPLAY_NAME = "acquirerDisplayName";
    private static final String EFT_TEXT = "eftText";
    /**
     * The only two values the parsing constructor gives eftText: the first when the status equals
     * CARD_PAYMENT_APPROVED, the second otherwise.
     */
    private static final String APPROVED = "ODOBRENO";
    private static final String DECLINED = "ODBIJENO";
    @SerializedName(RESPONSE)
    private String response;
    @SerializedName(IDENTIFIER)
    private String identifier;
    @SerializedName(TERMINAL_NAME)
    private String terminalName;
    @SerializedName(TRANSACTION_AMOUNT_1)
    private String transactionAmount1;
    @SerializedName(TRANSACTION_AMOUNT_2)
    private String transactionAmount2;
    @SerializedName(PAN_NAME)
    private String PAN;
    @SerializedName(INVOICE_NUMBER)
    private String invoiceNumber;
    @SerializedName(CARD_EXPIRATION_DATE)
    private String cardExpirationDate;
    @SerializedName(APPROVAL_CODE)
    private String approvalCode;
    @SerializedName(AUTHORIZATION_RETURN_CODE)
    private String authorizationReturnCode;
    @SerializedName(AUTHORIZATION_MESSAGE)
    private String authorizationMessage;
    @SerializedName(TRANSACTION_STATUS)
    private String transactionStatus;
    @SerializedName(TRANSACTION_TYPE)
    private String transactionType;
    @SerializedName(AUTHORIZATION_TYPE)
    private String authorizationType;
    @SerializedName(TRANSACTION_DATE)
    private String transactionDate;
    @SerializedName(TRANSACTION_TIME)
    private String transactionTime;
    @SerializedName(CARD_NAME)
    private String cardName;
    @SerializedName(MID)
    private String mid;
    @SerializedName(TIP_AMOUNT)
    private String tipAmount;
    @SerializedName(ACQUIRER_DISPLAY_NAME)
    private String acquirerDisplayName;
    /**
     * Not parsed from the line and not a constructor parameter; set only by the constructor from
     * transactionStatus, so it stays null after the no-argument constructor.
     */
    @SerializedName(EFT_TEXT)
    private String eftText;
    /**
     * Only get calls this; it needs transactionStatus to be non-null, which get ensures because
     * padded positions read as empty strings.
     */
    private MonriTransactionResponse(String response,
                                     String identifier,
                                     String terminalName,
                                     String transactionAmount1,
                                     String transactionAmount2,
                                     String PAN,
                                     String invoiceNumber,
                                     String cardExpirationDate,
                                     String approvalCode,
                                     String authorizationReturnCode,
                                     String authorizationMessage,
                                     String transactionStatus,
                                     String transactionType,
                                     String authorizationType,
                                     String transactionDate,
                                     String transactionTime,
                                     String cardName,
                                     String mid,
                                     String tipAmount,
                                     String acquirerDisplayName) {
        this.response = response;
        this.identifier = identifier;
        this.terminalName = terminalName;
        this.transactionAmount1 = transactionAmount1;
        this.transactionAmount2 = transactionAmount2;
        this.PAN = PAN;
        this.invoiceNumber = invoiceNumber;
        this.cardExpirationDate = cardExpirationDate;
        this.approvalCode = approvalCode;
        this.authorizationReturnCode = authorizationReturnCode;
        this.authorizationMessage = authorizationMessage;
        this.transactionStatus = transactionStatus;
        this.transactionType = transactionType;
        this.authorizationType = authorizationType;
        this.transactionDate = transactionDate;
        this.transactionTime = transactionTime;
        this.cardName = cardName;
        this.mid = mid;
        this.tipAmount = tipAmount;
        this.acquirerDisplayName = acquirerDisplayName;
        // Example: status "1" gives APPROVED, while "01", "0" or an empty status from a short line
        // all give DECLINED, since the match is exact string equality.
        eftText = transactionStatus.equals(CARD_PAYMENT_APPROVED) ? APPROVED : DECLINED;
    }

    /**
     * Leaves every field null, including response and eftText, so toString on such an instance
     * returns an empty string.
     */
    public MonriTransactionResponse(){}
    /**
     * Parses one pipe-separated reply line by fixed field position; a field the line does not
     * reach reads as an empty string.
     */
    public static MonriTransactionResponse get(String responseLine) {
        // The pipe is escaped because split takes a regex; the -1 limit keeps trailing empty fields.
        String[] fields = responseLine.split("\\|", -1);
        // Pads the array to at least 93 entries so index 92, the highest position read below,
        // always exists; a 20-field line becomes 93 entries, while a 100-field line keeps its
        // length and entries past 92 are ignored.
        String[] responseArray = Arrays.copyOf(fields, Math.max(fields.length, 93));
        // copyOf fills the added slots with null; this turns them into empty strings so no parsed
        // field is null. When the line already has 93 or more fields the range is empty and
        // nothing changes. An empty line splits into one empty field, so every field reads as an
        // empty string.
        Arrays.fill(responseArray, fields.length, responseArray.length, "");
        // Positions are fixed and zero-based, and several (4, 5, 17, 19 to 24 and others) are
        // never read; a line with one extra field before position 12 would shift the status and
        // every later value.
        String identifier = responseArray[0];
        String terminalName = responseArray[1];
        String amount1 = responseArray[2];
        String amount2 = responseArray[3];
        String PAN = responseArray[6];
        String invoice = responseArray[7];
        String cardExpirationDate = responseArray[8];
        String approvalCode = responseArray[9];
        String authorizationReturnCode = responseArray[10];
        String authorizationMessage = responseArray[11];
        // Index 12 is the value the constructor compares with CARD_PAYMENT_APPROVED to choose
        // eftText.
        String transactionStatus = responseArray[12];
        String transType = responseArray[13];
        String authorizationType = responseArray[14];
        String transactionDate = responseArray[15];
        String transactionTime = responseArray[16];
        String cardName = responseArray[18];
        String mid = responseArray[25];
        // The two far positions; 92 is the largest index read and sets the 93-entry padding above.
        String tipAmount = responseArray[86];
        String acquirerDisplayName = responseArray[92];
        // The first argument is the original unsplit line, stored as response; every parameter is
        // a String, so two arguments swapped out of order would still compile.
        return new MonriTransactionResponse(
                responseLine,
                identifier,
                terminalName,
                amount1,
                amount2,
                PAN,
                invoice,
                cardExpirationDate,
                approvalCode,
                authorizationReturnCode,
                authorizationMessage,
                transactionStatus,
                transType,
                authorizationType,
                transactionDate,
                transactionTime,
                cardName,
                mid,
                tipAmount,
                acquirerDisplayName);
    }

    /**
     * Getters return the parsed text as is, with no trimming or number conversion; amounts stay
     * strings, a position the line did not reach returns an empty string, and an instance from the
     * no-argument constructor returns null.
     */
    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getCardName() {
        return cardName;
    }

    public String getTransactionAmount1() {
        return transactionAmount1;
    }

    public String getTransactionAmount2() {
        return transactionAmount2;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getPAN() {
        return PAN;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getAuthorizationReturnCode() {
        return authorizationReturnCode;
    }

    public String getAuthorizationMessage() {
        return authorizationMessage;
    }

    public String getAuthorizationType() {
        return authorizationType;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public String getMid() {
        return mid;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public String getAcquirerDisplayName() {
        return acquirerDisplayName;
    }

    public String getEftText() {
        // Either APPROVED or DECLINED for a parsed line; null for an instance built with the
        // no-argument constructor.
        return eftText;
    }

    /**
     * Returns false for every instance without reading any field.
     */
    public boolean isWaitingConfirmation(){
        return false;
    }

    @Override
    public String toString() {
        // Gives back the raw reply line, or an empty string when response is null, as after the
        // no-argument constructor.
        return response == null ? "" : response;
    }
}
