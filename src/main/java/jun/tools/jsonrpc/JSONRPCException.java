package jun.tools.jsonrpc;

/**
 * Thrown by JSONRPCClient when a request can't be built, sent or read.
 */
public class JSONRPCException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
