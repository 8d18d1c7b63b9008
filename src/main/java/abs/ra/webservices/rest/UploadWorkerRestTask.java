package abs.ra.webservices.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Builds a REST request off the UI thread, then sends it from the UI thread.
 */
public class UploadWorkerRestTask {

	/** The two steps of a REST upload, as the process that owns the request implements them. */
	public interface UploadRequest {
		void onCreateRequest();

		void onFinishRequest();
	}

	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	private final Context context;
	private final boolean showProgressDialog;
	private final UploadRequest request;

	public UploadWorkerRestTask(Context context, boolean showProgressDialog, UploadRequest request) {
		this.context = context;
		this.showProgressDialog = showProgressDialog;
		this.request = request;
	}

	public void execute() {
		Handler mainThread = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			request.onCreateRequest();
			mainThread.post(request::onFinishRequest);
		});
	}
}
