package callback;

import response.Response;

public interface StringCallback {

	void onSuccess(String result);

	void onFailure(Response response);
}
