package app.lookup;

import java.util.List;

/**
 * Supplies a list of components.
 */
public interface ComponentProvider {
    /**
     * Raw List, so callers must cast each element themselves.
     */
    List getComponents();
}
