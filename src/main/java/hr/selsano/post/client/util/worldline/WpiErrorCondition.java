package hr.selsano.post.client.util.worldline;

/**
 * Values are read from the response JSON by Gson, which matches them by constant name. Renaming a
 * constant breaks parsing of that value, and Gson turns a name it does not know into a null
 * errorCondition.
 */
@SuppressWarnings("unused")
public enum WpiErrorCondition {
    /** There is no error linked to this field */
    WPI_ERR_COND_NONE,
    /** The service type is not supported by the current transaction service */
    WPI_ERR_COND_SERVICE_NOT_SUPPORTED,
    /** Acknowledge Abort Service request finished: Transaction was successfully aborted */
    WPI_ERR_COND_ABORTED,
    /** Transaction service failed due to busy state */
    WPI_ERR_COND_BUSY,
    /** Failed to read card/invalid data on terminal */
    WPI_ERR_COND_CARD_READ_ERR,
    /** Payment Process: User canceled operation on secure component */
    WPI_ERR_COND_USER_CANCEL,
    /** No input from User or card has not been read/removed in the given time */
    WPI_ERR_COND_USER_TIMEOUT,
    /** Call to Host reached it, but Call was refused due to business using. */
    WPI_ERR_COND_HOST_REFUSAL,
    /** No connection to host possible/Call of Host failed. */
    WPI_ERR_COND_NETWORK_ISSUE,
    /** Time out while waiting for host response(s). */
    WPI_ERR_COND_TRANSACTION_TIMEOUT,
    /** PIN encryption/message authentication through secure component failed. */
    WPI_ERR_COND_ENCRYPTION_ISSUE,
    /** Necessary KEY-set is not in place (Encryption-Decryption-Transformation) */
    WPI_ERR_COND_INVALID_KEY,
    /** Invalid data transaction request in which the necessary for the request
     * details were included */
    WPI_ERR_COND_INVALID_TRANSACTION_REQ,
    /** Internal error (Transaction Service Provider error) */
    WPI_ERR_COND_INTERNAL,
    /** Amount has incorrect format (non-numeric, insufficient digits) */
    WPI_ERR_COND_INVALID_AMOUNT,
    /** Currency identifier is invalid (not in the list given by the ISO 4217)
     * or the terminal does not support given currency */
    WPI_ERR_COND_INVALID_CURRENCY,
    /** One or more EMV NFC/IC chip card applications or brand from ISO/PAN magnetic
     * stripe track are not acceptable to service */
    WPI_ERR_COND_APP_NOT_SUPPORTED,
    /** Missing Mandatory parameter */
    WPI_ERR_COND_MISSING_MANDATORY_PARAMETER,
    /** Generic usage */
    WPI_ERR_COND_GENERIC,
    /** WPI version of application is not supported */
    WPI_ERR_COND_WPI_VERSION_NOT_SUPPORTED,
    /** SESSION_ID is not different than previous used SESSION_ID */
    WPI_ERR_COND_SESSION_ID_ALREADY_IN_USE,
    /** A password check was required and failed or was not provided when it was required within the service */
    WPI_ERR_COND_INVALID_PASSWORD,
    /** Issuer authority required the printing of the receipt on the cash-register printer */
    WPI_ERR_COND_RECEIPT_DELEGATION_NOT_SUPPORTED,
    /** Manual PAN Key entry is not supported */
    WPI_ERR_COND_MANUAL_PAN_KEY_ENTRY_NOT_SUPPORTED,
    /** Payment solution does not support tip.
     * If this occurs you should try another payment solution */
    WPI_ERR_COND_TIP_NOT_SUPPORTED_BY_PAYMENT_SOLUTION,
    /** Tip is not supported by the service type */
    WPI_ERR_COND_TIP_NOT_SUPPORTED_BY_SERVICE_TYPE,
    /** Payment brand does not allow tip. */
    WPI_ERR_COND_TIP_NOT_SUPPORTED_BY_BRAND,
    /** All or part of the tip amount is exceeding the maximum allowed transaction amount */
    WPI_ERR_COND_TIP_AMOUNT_EXCEEDS_MAXIMUM
}
