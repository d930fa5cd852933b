/*
 * Builds Android Intents asking the Worldline payment app to run a purchase, reversal, refund or
 * last-transaction query, and turns the app's reply Intent back into a WpiResponse. The three
 * transaction requests go through formatRequest, which serialises the request object to JSON with
 * Gson and sends it under the PROCESS_TRANSACTION action; the last-transaction query uses
 * PROCESS_INFORMATION and has no JSON body. The only instance state is a text summary of the last
 * formatted request, returned by toString.
 */
package hr.selsano.post.client.util.worldline;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WpiProtocol {

    public static final String WPI = "WPI";
    public static final String JSON = "JSON";

    // Messaging Service
    public static final String WPI_RESPONSE = "WPI_RESPONSE";
    /**
     * Extra keys; WPI_SESSION_ID is set on every outgoing Intent and read back from the reply in
     * parseResponse.
     */
    public static final String WPI_SERVICE_TYPE = "WPI_SERVICE_TYPE";
    public static final String WPI_SESSION_ID = "WPI_SESSION_ID";
    private static final String WPI_REQUEST = "WPI_REQUEST";
    /**
     * Sent as the WPI_VERSION extra on every request, the last-transaction query included.
     */
    private static final String WPI_API_VERSION = "2.2";
    private static final String WPI_VERSION = "WPI_VERSION";

    private static final String WPI_INFORMATION = "com.worldline.payment.action.PROCESS_INFORMATION";
    private static final String WPI_ACTION = "com.worldline.payment.action.PROCESS_TRANSACTION";

    // Services
    private static final String WPI_SVC_PAYMENT = "WPI_SVC_PAYMENT";
    private static final String WPI_SVC_LAST_TRANSACTION = "WPI_SVC_LAST_TRANSACTION";
    private static final String WPI_SVC_CANCEL_PAYMENT = "WPI_SVC_CANCEL_PAYMENT";
    private static final String WPI_SVC_REFUND = "WPI_SVC_REFUND";

    private final Logger logger = LoggerFactory.getLogger(getClass().toString());
    /**
     * Empty until formatRequest runs, and overwritten by each later transaction request; the
     * last-transaction query never changes it.
     */
    private String intentRequest = "";

    private WpiProtocol() {
    }

    /**
     * Each call yields a separate instance, so toString reports only requests built by that same
     * instance.
     */
    public static WpiProtocol getInstance() {
        return new WpiProtocol();
    }

    /**
     * Creates a last transaction request.
     *
     * @param sessionId id of the last received transaction.
     * @return an intent suitable for last transaction request.
     */
    public Intent formatLastTransactionRequest(String sessionId) {
        Intent intent = new Intent(WPI_INFORMATION);
        intent.putExtra(WPI_SERVICE_TYPE, WPI_SVC_LAST_TRANSACTION);
        intent.putExtra(WPI_VERSION, WPI_API_VERSION);
        intent.putExtra(WPI_SESSION_ID, sessionId);
        return intent;
    }

    /**
     * Creates a purchase request
     *
     * @param wpiPurchaseRequest a WpiPurchaseRequest.
     * @param sessionId          transaction session id
     * @return an intent suitable for purchase request.
     */
    public Intent formatPurchaseRequest(WpiPurchaseRequest wpiPurchaseRequest, String sessionId) {
        return formatRequest(WPI_SVC_PAYMENT, wpiPurchaseRequest, sessionId);
    }

    /**
     * Creates a reversal request
     *
     * @param wpiReversalRequest a WpiReversalRequest.
     * @param sessionId          transaction session id
     * @return an intent suitable for reversal request.
     */
    public Intent formatReversalRequest(WpiReversalRequest wpiReversalRequest, String sessionId) {
        return formatRequest(WPI_SVC_CANCEL_PAYMENT, wpiReversalRequest, sessionId);
    }

    /**
     * Creates a refund request
     *
     * @param wpiRefundRequest a WpiRefundRequest.
     * @param sessionId        transaction session id
     * @return an intent suitable for refund request.
     */
    public Intent formatRefundRequest(WpiRefundRequest wpiRefundRequest, String sessionId) {
        return formatRequest(WPI_SVC_REFUND, wpiRefundRequest, sessionId);
    }

    /**
     * Parses intent and creates response object
     *
     * @param intent an Intent
     * @return {@link WpiResponse}
     */
    public WpiResponse parseResponse(Intent intent) {
        // Both missing-data cases throw an unchecked RuntimeException instead of returning null,
        // so callers must be ready to catch it.
        if (intent == null) {
            throw new RuntimeException("Received intent without bundled data");
        } else {
            Gson gson = new GsonBuilder().create();
            String wpiResponse = intent.getStringExtra(WPI_RESPONSE);
            if (wpiResponse == null) {
                throw new RuntimeException("Missing WPI_RESPONSE in intent extras!");
            } else {
                logger.info("WPI ------>   Json response: " + wpiResponse);
                // Gson fills WpiResponse by matching JSON keys to its field names; keys without a
                // matching field are ignored.
                WpiResponse response = gson.fromJson(wpiResponse, WpiResponse.class);
                logger.info("WPI  ----->  Parsed response: " + response);
                // sessionId is transient, so Gson never reads it from the JSON; it is taken from
                // the reply's WPI_SESSION_ID extra instead.
                response.setSessionId(intent.getStringExtra(WPI_SESSION_ID));
                response.setJson(wpiResponse);
                return response;
            }
        }
    }

    private Intent formatRequest(String type, WpiRequest wpiRequest, String sessionId) {
        // The request's field names become JSON keys, and Gson drops null fields, so a purchase
        // without a reference sends no reference key.
        String jsonRequest = new GsonBuilder().create().toJson(wpiRequest);
        Intent intent = new Intent(WPI_ACTION);
        // Brings an already running instance of the target activity to the front rather than
        // starting another.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(WPI_SERVICE_TYPE, type);
        intent.putExtra(WPI_REQUEST, jsonRequest);
        intent.putExtra(WPI_VERSION, WPI_API_VERSION);
        intent.putExtra(WPI_SESSION_ID, sessionId);
        logger.info("WPI ----->  Formatted request: " + jsonRequest);
        logger.info("WPI ----->  Starting transaction: " + intent);
        logger.info("WPI ----->  Starting transaction: " + intent.getExtras());
        intentRequest = saveIntentRequest(type, sessionId, jsonRequest);
        logger.info("WPI ----->  Request summary: " + intentRequest);
        return intent;
    }

    private String saveIntentRequest(String type, String sessionId, String jsonRequest) {
        return "WPI_ACTION: " + WPI_ACTION + ", " + "SERVICE_TYPE: " + type + ", " + "JSON: " + jsonRequest + ", " + "WPI_VERSION: " + WPI_API_VERSION + ", " + "WPI_SESSION_ID: " + sessionId;
    }

    @Override
    public String toString() {
        return intentRequest;
    }
}
