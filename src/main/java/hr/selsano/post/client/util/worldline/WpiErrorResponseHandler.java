/*
 * Turns a WpiErrorCondition from a payment response into a short English message for display. Each
 * getMessage call rebuilds the full condition-to-text map and looks the condition up in it, so
 * instances hold no state and getInstance can return a fresh object every time.
 */
package hr.selsano.post.client.util.worldline;

import java.util.HashMap;
import java.util.Map;

import static hr.selsano.post.client.util.worldline.WpiErrorCondition.*;

/**
 * Worldline Payment Interface error message handler
 */
public class WpiErrorResponseHandler {

    private WpiErrorResponseHandler() {
    }

    /**
     * Returns a new handler on every call rather than a shared one; since the class has no fields,
     * this costs only the allocation.
     */
    public static WpiErrorResponseHandler getInstance() {
        return new WpiErrorResponseHandler();
    }

    /**
     * Returns null for WPI_ERR_COND_NONE, which has no entry, and for a null argument, because a
     * HashMap lookup with a null key simply finds nothing; callers must handle a null message.
     */
    public String getMessage(WpiErrorCondition errorCondition) {
        return getErrorMessagesMap().get(errorCondition);
    }

    /**
     * Holds an entry for every WpiErrorCondition except WPI_ERR_COND_NONE, 27 of the 28 constants;
     * a constant added to the enum without a matching put here makes getMessage return null for
     * it.
     */
    private Map<WpiErrorCondition, String> getErrorMessagesMap() {
        // A new HashMap is built on each lookup, so edits to the texts take effect with no cache
        // to clear.
        Map<WpiErrorCondition, String> messages = new HashMap<>();
        messages.put(WPI_ERR_COND_SERVICE_NOT_SUPPORTED, "Unsupported service type!");
        messages.put(WPI_ERR_COND_ABORTED, "Abort request sent, accepted and processed!");
        messages.put(WPI_ERR_COND_BUSY, "Service busy. Try later!");
        messages.put(WPI_ERR_COND_CARD_READ_ERR, "Service unable to read card successfully. Try again!");
        messages.put(WPI_ERR_COND_USER_CANCEL, "User aborted transaction!");
        messages.put(WPI_ERR_COND_USER_TIMEOUT, "Waiting for user interaction timed out!");
        messages.put(WPI_ERR_COND_HOST_REFUSAL, "Acquirer/Issuer refused transaction!");
        messages.put(WPI_ERR_COND_NETWORK_ISSUE, "Network issue occurred!");
        messages.put(WPI_ERR_COND_TRANSACTION_TIMEOUT, "Transaction process timed out!");
        messages.put(WPI_ERR_COND_ENCRYPTION_ISSUE, "Encryption of (PAN, PIN, ...) failed!");
        messages.put(WPI_ERR_COND_INVALID_KEY, "Secure component missing a key to perform transaction!");
        messages.put(WPI_ERR_COND_INVALID_TRANSACTION_REQ, "Invalid transaction request received! Check request fields!");
        messages.put(WPI_ERR_COND_INTERNAL, "Internal payment service error!");
        messages.put(WPI_ERR_COND_INVALID_AMOUNT, "Invalid amount entered!");
        messages.put(WPI_ERR_COND_INVALID_CURRENCY, "Invalid currency used!");
        messages.put(WPI_ERR_COND_APP_NOT_SUPPORTED, "Unacceptable EMV NFC/IC chip card applications or brand from ISO/PAN magnetic stripe track!");
        messages.put(WPI_ERR_COND_MISSING_MANDATORY_PARAMETER, "Mandatory parameter missing!");
        messages.put(WPI_ERR_COND_GENERIC, "Generic error!");
        messages.put(WPI_ERR_COND_WPI_VERSION_NOT_SUPPORTED, "Unsupported WPI version used!");
        messages.put(WPI_ERR_COND_SESSION_ID_ALREADY_IN_USE, "SESSION_ID not from last transaction already used!");
        messages.put(WPI_ERR_COND_INVALID_PASSWORD, "Invalid password presented!");
        messages.put(WPI_ERR_COND_RECEIPT_DELEGATION_NOT_SUPPORTED, "Receipt delegation not supported!");
        messages.put(WPI_ERR_COND_MANUAL_PAN_KEY_ENTRY_NOT_SUPPORTED, "Invalid PAN presented!");
        messages.put(WPI_ERR_COND_TIP_NOT_SUPPORTED_BY_PAYMENT_SOLUTION, "Tips not supported!");
        messages.put(WPI_ERR_COND_TIP_NOT_SUPPORTED_BY_SERVICE_TYPE, "Tips not supported for used service!");
        messages.put(WPI_ERR_COND_TIP_NOT_SUPPORTED_BY_BRAND, "Cardholder refuses giving tips!");
        messages.put(WPI_ERR_COND_TIP_AMOUNT_EXCEEDS_MAXIMUM, "Tip amount higher than maximum allowed!");
        return messages;
    }
}
