/*
 * Reads class-keyed values through holders that subclasses supply; a missing single-value holder
 * yields null, while getSet casts its holder's value.
 */
package app.lookup;

import app.provider.ValueHolder;

import java.util.Set;

abstract class ClassKeyedCache implements ClassLookup {

    @Override
    public Object getValue(Class key) {
        ValueHolder holder = getProvider(key);
        return holder == null ? null : holder.get();
    }

    @Override
    public Set getSet(Class key) {
        return (Set) getSetProvider(key).get();
    }
}
