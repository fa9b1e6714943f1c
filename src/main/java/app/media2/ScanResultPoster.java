/*
 * Runs on the scan handler's thread and hands the worker's collected ClipInfo results to onSuccess
 * as an array, unless there is no callback.
 */
package app.media2;

import app.ffmpeg.ClipInfo;

class ScanResultPoster implements Runnable
{
    final ScanWorker worker;

    ScanResultPoster(ScanWorker worker)
    {
        this.worker = worker;
    }

    @Override
    public void run()
    {
        if (worker.callback != null)
            worker.callback.onSuccess(worker.results.toArray(new ClipInfo[worker.results.size()]));
    }
}
