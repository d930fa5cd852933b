/*
 * Reply from the payment app, created by Gson from the WPI_RESPONSE JSON in
 * WpiProtocol.parseResponse and then given the session id and raw JSON through its two setters.
 */
package hr.selsano.post.client.util.worldline;

/**
 * Worldline Payment Interface service response
 */
public class WpiResponse {

    /**
     * Gson maps these enums by constant name; a value that matches no constant is left null.
     */
    private WpiResponseStatus result;
    private WpiErrorCondition errorCondition;
    private String applicationIdentifier;
    private String applicationLabel;
    private String paymentSolutionReference;
    private Long tipAmount;
    private Long authorizedAmount;
    private WpiTransactionReceipt formattedReceipt;
    private String json;
    /**
     * Transient, so Gson skips it when parsing; it is only ever set through setSessionId.
     */
    private transient String sessionId;

    /**
     * Gson uses this no-argument constructor when it builds the object.
     */
    public WpiResponse() {

    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public WpiResponseStatus getResult() {
        return result;
    }

    public WpiErrorCondition getErrorCondition() {
        return errorCondition;
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public String getPaymentSolutionReference() {
        return paymentSolutionReference;
    }

    public Long getTipAmount() {
        return tipAmount;
    }

    public Long getAuthorizedAmount() {
        return authorizedAmount;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public WpiTransactionReceipt getFormattedReceipt() {
        return formattedReceipt;
    }

    public String getAsJson() {
        return json;
    }
}
