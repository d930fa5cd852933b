/*
 * Holds the outcome of a purchase as status, error condition, application identity, service type,
 * solution reference, formatted receipt and the raw JSON text. Only the session id, service type
 * and JSON text have setters; the other fields have getters alone and stay null unless filled some
 * other way.
 */
package hr.selsano.post.client.util.worldline;

public class WpiPurchaseResponse {

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(final String sessionId) {
    this.sessionId = sessionId;
  }

  public WpiResponseStatus getResult() {
    return this.result;
  }

  public WpiErrorCondition getErrorCondition() {
    return this.errorCondition;
  }

  public String getApplicationIdentifier() {
    return this.applicationIdentifier;
  }

  public String getApplicationLabel() {
    return this.applicationLabel;
  }

  public void setServiceType(String serviceType) {
    this.serviceType = serviceType;
  }

  public String getServiceType() {
    return serviceType;
  }

  /**
   * PSR: Provides traceability for the transaction performed
   */
  public String getPaymentSolutionReference() {
    return paymentSolutionReference;
  }

  public void setJson(final String json) {
    this.json = json;
  }

  public WpiTransactionReceipt getFormattedReceipt(){
    return formattedReceipt;
  }

  // the full JSON result for a given transaction
  public String getAsJson() {
    return this.json;
  }

  /**
   * Marked transient, so Java serialization skips it and a deserialized copy holds null here.
   */
  private transient String sessionId;

  private WpiResponseStatus result;



  private WpiErrorCondition errorCondition;

  private String applicationIdentifier;
  private String applicationLabel;

  private String serviceType;

  private String paymentSolutionReference;
  private WpiTransactionReceipt formattedReceipt;

  /**
   * Raw JSON text kept beside the typed fields; null until setJson is called.
   */
  private String json;
}
