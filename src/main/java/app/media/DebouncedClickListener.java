/*
 * Runs onDebouncedClick at most once per 200 ms. The enabled flag is static, so one accepted click
 * blocks every instance until the runnable posted on the clicked view clears it.
 */
package app.media;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener
{
	private long debounceDelay = 200;
	static boolean enabled = true;
	
	//--------------------------------------------------------------------------
	private static final Runnable reenableClick = new Runnable() {
		@Override public void run() {
			enabled = true;
		}
	};
	//--------------------------------------------------------------------------
	@Override final public void onClick(View view)
	{
		if (enabled)
		{
			// Cleared before the callback runs, so clicks during onDebouncedClick are already
			// ignored.
			enabled = false;
			view.postDelayed(reenableClick, debounceDelay);
			onDebouncedClick(view);
		}
	}
	//--------------------------------------------------------------------------
	public abstract void onDebouncedClick(View view);
	
}
