package hr.selsano.post.client.util.worldline;

/**
 * Worldline Payment Interface response status
 */
@SuppressWarnings("unused")
public enum WpiResponseStatus {
    /** Service request finished and the requested action was
     * accomplished successfully. */
    WPI_RESULT_SUCCESS,
    /** Service request finished and either the requested action was not
     * accomplished or request has unsupported parameters. */
    WPI_RESULT_FAILURE;
}
