package abs.ra.webservices.rest;

import abs.ra.RaLog;

import android.app.ProgressDialog;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that shows a progress dialog while the call runs (when asked to) and splits
 * the answer: onSuccessResponse for a successful answer, onHttpFailureResponse for an HTTP error,
 * onFailure for a transport error.
 */
public abstract class AbsRetrofitCallback<T> implements Callback<T> {

	private static final String TAG = AbsRetrofitCallback.class.getName();

	private ProgressDialog progressDialog;

	protected AbsRetrofitCallback(Context context, String progressMessage, boolean showProgressDialog) {
		if (showProgressDialog) {
			progressDialog = ProgressDialog.show(context, null, progressMessage, true);
		}
	}

	public abstract void onSuccessResponse(T response);

	public abstract void onHttpFailureResponse();

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		dismissProgress();
		if (response.isSuccessful()) {
			onSuccessResponse(response.body());
		} else {
			RaLog.e(TAG, "HTTP " + response.code() + " from " + call.request().url());
			onHttpFailureResponse();
		}
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		dismissProgress();
		RaLog.e(TAG, "Call to " + call.request().url() + " failed", t);
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
