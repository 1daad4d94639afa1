package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs runInBackground() on a worker thread; onStart() and onResult() run on the UI thread, and
 * status is FINISHED once the result is delivered.
 */
public abstract class BackgroundTask {
	public enum Status { PENDING, RUNNING, FINISHED }

	public volatile Status status = Status.PENDING;

	public final void execute() {
		status = Status.RUNNING;
		onStart();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = runInBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						onResult(result);
						status = Status.FINISHED;
					}
				});
			}
		}).start();
	}

	protected abstract void onStart();

	protected abstract Object runInBackground();

	protected abstract void onResult(Object result);

	protected abstract void onCancelled();
}
