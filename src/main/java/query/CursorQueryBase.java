package query;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader of one cursor, made off the main thread by loadCursor(); like the platform's
 * CursorLoader, it keeps the last cursor, closes the one it replaces, and reloads when the
 * content changes.
 */
public abstract class CursorQueryBase extends AsyncTaskLoader<Cursor> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    public CursorQueryBase(Context context) {
        super(context);
    }

    /** The application context the query runs in. */
    protected Context getRealContext() {
        return getContext();
    }

    /** Runs the query; null when there is nothing to show. */
    public abstract Cursor loadCursor();

    @Override
    public Cursor loadInBackground() {
        Cursor result = loadCursor();
        if (result != null) {
            // Counting fills the cursor's window on this background thread, so the first read on
            // the main thread does not run the query.
            result.getCount();
            // A content change then triggers a reload while the loader is started.
            result.registerContentObserver(observer);
        }
        return result;
    }

    @Override
    public void deliverResult(Cursor data) {
        // After a reset nobody reads results, so a late cursor is closed here.
        if (isReset()) {
            if (data != null) data.close();
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) super.deliverResult(data);
        // The old cursor closes only after the new one is delivered, so the UI never holds a
        // closed cursor. A redelivered cursor stays open.
        if (old != null && old != data && !old.isClosed()) old.close();
    }

    @Override
    protected void onStartLoading() {
        // A cached cursor shows at once. A new query runs only if content changed while stopped or
        // nothing is cached.
        if (cursor != null) deliverResult(cursor);
        if (takeContentChanged() || cursor == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        // A canceled load is never delivered, so its cursor is closed here.
        if (data != null && !data.isClosed()) data.close();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) cursor.close();
        // Cleared so that the next start queries again.
        cursor = null;
    }
}
