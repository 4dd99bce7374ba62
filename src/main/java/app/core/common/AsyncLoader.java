package app.core.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread and hands its result to onPostExecute on the main
 * thread. A loader runs once.
 */
public abstract class AsyncLoader<Params, Progress, Result> {
    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private volatile TaskStatus status = TaskStatus.PENDING;

    public TaskStatus getStatus() {
        return status;
    }

    @SafeVarargs
    public final AsyncLoader<Params, Progress, Result> execute(final Params... params) {
        status = TaskStatus.RUNNING;
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            final Result result = doInBackground(params);
            handler.post(() -> {
                onPostExecute(result);
                status = TaskStatus.FINISHED;
            });
        });
        return this;
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onProgressUpdate(Progress... values) {
    }

    public void onPostExecute(Result result) {
    }
}
