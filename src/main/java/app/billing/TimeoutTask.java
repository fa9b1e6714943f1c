/*
 * When run, cancels its future if the future has not finished yet, interrupting its thread, then
 * logs and calls the optional onTimeout callback.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.e_2;

import java.util.concurrent.Future;

public final class TimeoutTask implements Runnable{

	public final Future<?> future;
	public final Runnable onTimeout;

	public TimeoutTask(Future<?> future, Runnable onTimeout) {
		this.future = future;
		this.onTimeout = onTimeout;
	}

	@Override
	public final void run() {
		Future<?> myFuture = this.future;
		Runnable myOnTimeout = this.onTimeout;
		// A future that already completed or was cancelled is left alone, and onTimeout is not
		// called.
		if (!myFuture.isDone() && !myFuture.isCancelled()) {
			myFuture.cancel(true);
			e_2.case__2("BillingClient", "Async task is taking too long, cancel it!");
			if (myOnTimeout != null) {
				myOnTimeout.run();
			}
		}
	}

}
