package callback;

import org.json.JSONObject;

import response.Response;

public interface JsonCallback {

	void onSuccess(JSONObject result);

	void onFailure(Response response);
}
