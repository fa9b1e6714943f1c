/*
 * Drops repeated clicks. onClick forwards to onDebouncedClick only while a static flag is set,
 * clears the flag, and queues a task on the view's message queue that sets it again.
 */
package app.media2;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener
{
    /**
     * This is static, so one accepted click blocks every DebouncedClickListener until the reset
     * task runs.
     */
    static boolean                               clickEnabled     = true;

    private static final Runnable                resetTask        = new Runnable()
                                                                      {
                                                                          @Override
                                                                          public void run()
                                                                          {
                                                                              clickEnabled = true;
                                                                          }
                                                                      };

    @Override
    public final void onClick(View v)
    {
        if (clickEnabled)
        {
            clickEnabled = false;
            // The reset is queued before the callback, so it still happens if onDebouncedClick
            // throws.
            v.post(resetTask);
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
