package app.util;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CollectionUtils {
  public static List singletonList(Object o) {
    return Collections.singletonList(o);
  }

  public static List emptyList() {
    return Collections.emptyList();
  }
  /**
   * Returns an unmodifiable list composed of the given elements.
   */
  public static List listOf(Object... array) {
    // 0 and 1 elements use shared JDK instances; larger arrays are wrapped without copying, so
    // later writes to the array show through.
    switch (array.length) {
      case 0:
        return emptyList();
      case 1:
        return singletonList(array[0]);
      default:
        return Collections.unmodifiableList(Arrays.asList(array));
    }
  }
  /**
   * Returns a new mutable set with the given initial capacity; small sizes use a compact set.
   */
  private static Set newSetWithCapacity(int initialCapacity, boolean noDuplicates) {

    // Load factor 1.0 when duplicates are allowed, 0.75 otherwise; it only affects the HashSet
    // branch.
    float f = !noDuplicates ? 1.0f : 0.75f;
    int sliceSize = noDuplicates ? 128 : 256;
    // Up to 128 elements (256 when duplicates are allowed) uses an ArraySet; larger sizes use a
    // HashSet.
    if (initialCapacity <= sliceSize) {
      return new ArraySet(initialCapacity);
    } else {
      return new HashSet(initialCapacity, f);
    }
  }
  /**
   * Returns a new set containing three given elements.
   */
  public static Set setOfThree(Object e1, Object e2, Object e3) {
    // Duplicate arguments collapse, so the result can hold fewer than three elements.
    Set set = newSetWithCapacity(3, false);
    set.add(e1);
    set.add(e2);
    set.add(e3);
    return Collections.unmodifiableSet(set);
  }

  /**
   * Returns an unmodifiable set composed of the given elements.
   */
  public static Set setOf(Object... array) {
    // The small cases avoid varargs copying; duplicates collapse, and every result is
    // unmodifiable.
    switch (array.length) {
      case 0:
        return Collections.emptySet();
      case 1:
        return Collections.singleton(array[0]);
      case 2:
        Set set2 = newSetWithCapacity(2, false);
        set2.add(array[0]);
        set2.add(array[1]);
        return Collections.unmodifiableSet(set2);
      case 3:
        return setOfThree(array[0], array[1], array[2]);
      case 4:
        Set set4 = newSetWithCapacity(4, false);
        set4.add(array[0]);
        set4.add(array[1]);
        set4.add(array[2]);
        set4.add(array[3]);
        return Collections.unmodifiableSet(set4);
      default:
        Set set = newSetWithCapacity(array.length, false);
        Collections.addAll(set, array);
        return Collections.unmodifiableSet(set);
    }
  }

  private static Map newMapWithCapacity(int initialCapacity, boolean noDuplicates) {

    // Up to 256 entries uses an ArrayMap, above that a HashMap with load factor 1.0; noDuplicates
    // is ignored.
    if (initialCapacity <= 256) {
      return new ArrayMap(initialCapacity);
    } else {
      return new HashMap(initialCapacity, 1.0f);
    }
  }
  public static Map mapOfThree(Object k1, Object v1, Object k2, Object v2, Object k3, Object v3) {
    Map map = newMapWithCapacity(3, false);
    // A repeated key keeps the value given last.
    map.put(k1, v1);
    map.put(k2, v2);
    map.put(k3, v3);
    return Collections.unmodifiableMap(map);
  }
  public static Map mapFromArrays(Object[] keys, Object[] values) {
    int keyLength = keys.length;
    int valuesLength = values.length;
    // Lengths must match so each key has exactly one value.
    if (keyLength != valuesLength) {
      throw new IllegalArgumentException(
          "Key and values array lengths not equal: " +
              keyLength + " != " + valuesLength );
    }
    switch (keyLength) {
      case 0:
        return Collections.emptyMap();
      case 1:
        return Collections.singletonMap(keys[0], values[0]);
      default:
        Map map = newMapWithCapacity(keys.length, false);
        for (int i = 0; i < keys.length; i++) {
          // With duplicate keys the later value wins, so the map can be smaller than the arrays.
          map.put(keys[i], values[i]);
        }
        return Collections.unmodifiableMap(map);
    }
  }
}
