package app.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/**
 * Equality, hashing and the digest depend only on explicitly stored values, never on option
 * defaults.
 */
public final class Options implements Key {
    private final SimpleArrayMap values = new CachedHashCodeArrayMap();


    private static void applyEntry(@NonNull Option option,
                                   @NonNull Object o,
                                   @NonNull MessageDigest messageDigest) {
        option.update(o, messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /**
     * Copies all values from the given {@link Options} into this one.
     */
    public void putAll(@NonNull Options options) {
        values.putAll(options.values);
    }


    /**
     * Returns the current value for the given {@link Option}.
     *
     * @param option The option to retrieve the current value of.
     * @return The current value of the given option, or its default value if
     * none is contained in this set of options.
     * @see #put(Option, Object)
     */
    @Nullable
    public Object get(@NonNull Option option) {
        // Unset options fall back to the option's default, which may be null; defaults are never
        // stored, so they don't affect equality or the digest.
        return values.containsKey(option)
                ? values.get(option)
                : option.getValue();
    }

    /**
     * Sets and overrides any current value for the given
     * {@link Option}.
     *
     * @param option The option to set a new value for.
     * @param value  The new value of the option.
     * @return This same {@link Options} object.
     * @see #get(Option)
     */
    @NonNull
    public Options put(@NonNull Option option, @NonNull Object value) {
        values.put(option, value);
        return this;
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        // Only stored entries are written, in the map's index order; each option's updater decides
        // which bytes it contributes.
        for (int i = 0; i < values.size(); i++) {
            Option option = (Option) values.keyAt(i);
            Object value = values.valueAt(i);
            applyEntry(option, value, messageDigest);
        }
    }

    @Override
    public String toString() {
        return "Options{"
                + "values=" + values
                + '}';
    }
}
