package app.lookup;

import app.runtime.RunContext;

import java.util.Map;

/**
 * Hands a single map entry to {@link EntryProcessor} when run.
 */
public final class EntryRemover implements Runnable {

    /**
     * Assigned once in the constructor and readable from outside the class.
     */
    public final Map.Entry entry;

    public EntryRemover(Map.Entry owner, RunContext context) {
        this.entry = owner;
    }

    @Override
    public final void run() {
        EntryProcessor.process(entry, null);
    }
}
