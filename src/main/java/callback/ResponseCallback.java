package callback;

import error.ApiError;
import response.Response;

public interface ResponseCallback {

	void onResponse(Response response);

	void onError(ApiError error);
}
