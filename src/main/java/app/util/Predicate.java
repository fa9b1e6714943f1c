package app.util;

public interface Predicate {
  /**
   * Returns the result of applying this predicate to {@code input}.
   */
  boolean apply(Object input);

}
