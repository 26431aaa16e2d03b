package sdk.innoslate.db;

/**
 * Thrown when the server answers a request with an error status.
 */
public class APIException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** The HTTP status code */
    private final int code;

    /**
     * Constructs an APIException.
     *
     * @param code The HTTP status code
     * @param body The body of the answer
     */
    public APIException(int code, String body) {
        // The message carries both the status and the server's body, so a log line alone shows why
        // the request failed.
        super("HTTP " + code + ": " + body);
        this.code = code;
    }

    /**
     * @return The HTTP status code
     */
    public int getCode() {
        return code;
    }
}
