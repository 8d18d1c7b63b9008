package abs.ra.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Base of the web-service tasks. {@link #execute} shows the progress (onStartProgress) on the UI
 * thread, runs {@link #performTaskInBackground} on a background thread, then on the main looper hides
 * the progress (onStopProgress) and, when the requester context implements {@link TaskListener},
 * hands it the result or the exception. {@link #get()} waits for the same outcome.
 */
public abstract class AbstractProgressableAsyncTask<P, R> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ws-task");
        t.setDaemon(true);
        return t;
    });

    /** Implemented by a requester context that wants the outcome of its tasks (called on the main thread). */
    public interface TaskListener<R> {
        void onTaskSuccess(String wsMethodName, R result);

        void onTaskFailure(String wsMethodName, Exception e);
    }

    protected String wsMethodName;
    protected Context requesterContext;
    /** Created when progress is to be shown and the context is an Activity; both fields hold the same dialog. */
    protected ProgressDialog progressDialog;
    protected ProgressDialog materialProgressDialog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Future<R> future;

    public AbstractProgressableAsyncTask(String wsMethodName, Context context) {
        this(wsMethodName, context, true);
    }

    public AbstractProgressableAsyncTask(String wsMethodName, Context context, boolean showProgressDialog) {
        this.wsMethodName = wsMethodName;
        this.requesterContext = context;
        if (showProgressDialog && context instanceof Activity) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            materialProgressDialog = progressDialog;
        }
    }

    /** The request of a task without arguments; tasks with arguments declare their own createRequest(...). */
    public P createRequest() throws Exception {
        return null;
    }

    protected abstract R performTaskInBackground(P params) throws Exception;

    public void onStartProgress() {
        if (progressDialog != null) progressDialog.show();
    }

    public void onStopProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /** Sets the progress text; may be called from the background thread. */
    public void setMessage(String message) {
        runOnMain(() -> {
            if (progressDialog != null) progressDialog.setMessage(message);
            if (materialProgressDialog != null && materialProgressDialog != progressDialog) materialProgressDialog.setMessage(message);
        });
    }

    @SafeVarargs
    public final AbstractProgressableAsyncTask<P, R> execute(P... params) {
        final P request = params != null && params.length > 0 ? params[0] : null;
        runOnMain(this::onStartProgress);
        future = EXECUTOR.submit(() -> {
            try {
                R result = performTaskInBackground(request);
                mainHandler.post(() -> finish(result, null));
                return result;
            } catch (Exception e) {
                mainHandler.post(() -> finish(null, e));
                throw e;
            }
        });
        return this;
    }

    /** Waits for the task: its result, or the exception performTaskInBackground threw. */
    public R get() throws Exception {
        if (future == null) throw new IllegalStateException("task not executed");
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    @SuppressWarnings("unchecked")
    private void finish(R result, Exception error) {
        onStopProgress();
        if (requesterContext instanceof TaskListener) {
            TaskListener<R> listener = (TaskListener<R>) requesterContext;
            if (error == null) listener.onTaskSuccess(wsMethodName, result);
            else listener.onTaskFailure(wsMethodName, error);
        }
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mainHandler.post(r);
    }
}
