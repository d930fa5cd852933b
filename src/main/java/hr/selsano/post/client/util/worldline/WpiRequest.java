package hr.selsano.post.client.util.worldline;

/**
 * Worldline Payment Interface service request
 */
public interface WpiRequest {

}
