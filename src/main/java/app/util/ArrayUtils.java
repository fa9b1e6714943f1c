package app.util;

import app.connect.ObjectUtils;

/**
 * Utility class for arrays.
 */
public abstract class ArrayUtils {

  public static boolean containsInt(int[] array, int element) {

    if ((array == null)) {

      return false;
    }

    for (int val : array) {

      if ((val == element)) {

        return true;
      }
    }

    return false;
  }

  /**
   * Returns whether the given array contains the given object.
   *
   * This uses .equals() instead of == to compare objects, which means this can return {@code true}
   * for different instances of an object that are equal to one another.
   *
   * @param array the array to search. An empty or null array will always return false.
   * @param element the element to search for.
   */
  public static boolean containsObject(Object[] array, Object element) {

    // A null array counts as length 0, so the loop never runs and the result is false.
    int length = (array == null) ? 0 : array.length;

    for (int i = 0; i < length; i++) {

      if (ObjectUtils.equal(array[i], element)) {

        return true;
      }
    }

    return false;
  }

}
