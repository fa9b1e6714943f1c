package app.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * An immutable option identified by a string key, with an optional default value.
 * See also {@link Options}.
 */
@SuppressWarnings({"ConstantConditions", "NullableProblems"})
public final class Option {
    // Shared updater that writes nothing, so options built without an updater never change a
    // digest.
    @NonNull
    private static final CacheKeyUpdater EMPTY_UPDATER = new CacheKeyUpdater() {
        @Override
        public void update(@NonNull byte[] keyBytes,
                           @NonNull Object value,
                           @NonNull MessageDigest messageDigest) {
            // Do nothing.
        }
    };

    @NonNull
    private final String key;
    @Nullable
    private final Object value;
    @NonNull
    private final CacheKeyUpdater updater;

    // Bytes of the key string from key.getBytes(Charset).
    @Nullable
    private volatile byte[] keyBytes;


    private Option(@NonNull String key,
                   @Nullable Object value,
                   @NonNull CacheKeyUpdater updater) {
        // Empty keys are rejected because the key alone defines an option's identity.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }


    /**
     * Creates and returns a new option with the given key and the given default value.
     * <p>
     * <p> The value is not used to uniquely identify this option, it is used only when the value is missing.
     *
     * @param key          The key that uniquely identifies this option.
     * @param defaultValue The default value to be returned when the value does not exist.
     */
    @NonNull
    static public Option of(@NonNull String key,
                            @Nullable Object defaultValue) {
        // Uses the no-op updater, so values of this option never affect a cache key.
        return new Option(key,
                          defaultValue,
                          getEmptyUpdater());
    }

    /**
     * Creates and returns a new option with the given key and the given default value.
     * <p>
     * <p> The value is not used to uniquely identify this option, it is used only when the value is missing.
     *
     * @param key          The key that uniquely identifies this option.
     * @param defaultValue The default value to be returned when the value does not exist.
     * @param updater      A {@link CacheKeyUpdater} to be used to update messages used to uniquely identify this option.
     */
    @NonNull
    static public Option ofUpdated(@NonNull String key,
                                   @Nullable Object defaultValue,
                                   @NonNull CacheKeyUpdater updater) {
        return new Option(key,
                          defaultValue,
                          updater);
    }


    @NonNull
    private byte[] getKeyBytes() {
        // Encoded lazily; concurrent callers may both encode, but they produce equal arrays, and
        // volatile publishes the finished one.
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    /**
     * Creates and returns a new option with the given key and no default value.
     *
     * @param key          The key that uniquely identifies this option.
     */
    @NonNull
    static public Option ofKey(@NonNull String key) {
        // No default, so Options.get returns null until a value is put.
        return new Option(key, null, getEmptyUpdater());
    }

    @NonNull
    private static CacheKeyUpdater getEmptyUpdater() {
        return EMPTY_UPDATER;
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    // Options calls this only for stored entries, so a default value never reaches the updater.
    public void update(@Nullable Object value,
                       @NonNull MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }


    // Identity is the key alone; two options with the same key but different defaults or updaters
    // are equal and share one map slot.
    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option other = (Option) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{"
                + "key='" + key + '\''
                + '}';
    }


    /**
     * An interface for updating digests for cache keys for {@link Option}.
     */
    public interface CacheKeyUpdater {
        /**
         * Updates the given {@link MessageDigest} with the given
         * {@link Object} and key.
         *
         * @param keyBytes      Bytes of the option's key.
         * @param value         The value of the option.
         * @param messageDigest The {@link MessageDigest} to update.
         */
        void update(@NonNull byte[] keyBytes,
                    @NonNull Object value,
                    @NonNull MessageDigest messageDigest);
    }
}
