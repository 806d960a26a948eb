package lib.core.e;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/** A task run off the main thread that reports back on it, on the app's shared executor. */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
}
