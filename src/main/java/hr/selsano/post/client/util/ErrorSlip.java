/*
 * Gson-serialized record of a failed request, holding data, a request, a service type and an error
 * message under the keys declared below.
 */
package hr.selsano.post.client.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorSlip {

    private static final String DATA = "data";
    private static final String REQUEST = "request";
    private static final String SERVICE_TYPE = "serviceType";
    private static final String ERROR_MESSAGE = "errorMessage";

    @Expose
    @SerializedName(DATA)
    private String data;

    @Expose
    @SerializedName(REQUEST)
    private String request;

    @Expose
    @SerializedName(SERVICE_TYPE)
    private String serviceType;

    @Expose
    @SerializedName(ERROR_MESSAGE)
    private String errorMessage;

    /**
     * Sets only data; the other three fields stay null.
     */
    public ErrorSlip(String serializedPojo) {
        this.data = serializedPojo;
    }

    public ErrorSlip(final String endPoint, final String errorMesage, final String request, final String errorMessage) {
        this.request = endPoint;
        this.data = errorMesage;
        this.serviceType = request;
        this.errorMessage = errorMessage;
    }

    public String getData() {
        return data;
    }

    public String getRequest() {
        return request;
    }

    public String getServiceType() {
        return serviceType;
    }
}
