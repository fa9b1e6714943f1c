/*
 * Factory that builds a CallbackHandler from three injected providers, which supply a Context, a
 * String and an Integer. Each get call asks every provider for a value and constructs a new
 * handler through the static create method. create can also be called directly, without any
 * providers.
 */
package app.provider;

import android.content.Context;

import inject.InstanceProvider;

public final class ContextArgsProvider implements factory.InstanceFactory {
    private final InstanceProvider contextProvider;
    private final InstanceProvider stringProvider;
    private final InstanceProvider intProvider;

    public ContextArgsProvider(InstanceProvider contextProvider, InstanceProvider stringProvider, InstanceProvider intProvider) {
        this.contextProvider = contextProvider;
        this.stringProvider = stringProvider;
        this.intProvider = intProvider;
    }

    public static ContextArgsProvider of(InstanceProvider contextProvider, InstanceProvider stringProvider, InstanceProvider intProvider) {
        return new ContextArgsProvider(contextProvider, stringProvider, intProvider);
    }

    public static CallbackHandler create(Context context, String str, int i) {
        return new CallbackHandler(context, str, i);
    }

    @Override
    public CallbackHandler get() {
        // The Integer is unboxed, so a null from intProvider throws NullPointerException, and each
        // cast throws ClassCastException if its provider yields another type.
        return create((Context) this.contextProvider.get(), (String) this.stringProvider.get(), ((Integer) this.intProvider.get()).intValue());
    }
}
