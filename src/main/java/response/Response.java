package response;

/**
 * An HTTP answer: its status code (-1 when there was no answer) and its body as text (null when none).
 */
public class Response {

	public final int code;
	public final String body;

	public Response(int code, String body) {
		this.code = code;
		this.body = body;
	}

	public boolean isSuccessful() {
		return code >= 200 && code < 300;
	}
}
