package error;

/**
 * A request that got no answer; the cause is the exception the connection raised.
 */
public class ApiError extends Exception {

	public ApiError(Throwable cause) {
		super(cause);
	}
}
