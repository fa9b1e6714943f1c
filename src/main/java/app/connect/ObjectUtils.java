/*
 * Supplies null-aware equality, varargs hashing and a small builder for toString text of the form
 * ClassName{name=value, ...}.
 */
package app.connect;

import androidx.core.util.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ObjectUtils {
    public static ToStringHelper toStringHelper(Object object){
        return new ToStringHelper(object);
    }

    public static boolean equal(Object obj, Object obj2){
        // Two nulls compare equal, while a null and a non-null do not; obj2 may be null without
        // throwing.
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    public static int hash(Object... objects){
        // Argument order matters, and a call with no arguments hashes an empty array to 1.
        return Arrays.hashCode(objects);
    }

    public static final class ToStringHelper {
        private final Object object;
        private final List values;

         /**
          * A null object throws at once instead of failing later in toString.
          */
         ToStringHelper(Object object) {
            Preconditions.checkNotNull(object);
            this.object = object;
            this.values = new ArrayList();


        }

        public ToStringHelper addValue(String name, Object value){
            Preconditions.checkNotNull(name);
            // String.valueOf turns a null value into the text null instead of throwing.
            String valueOf = String.valueOf(value);
            // The capacity is the exact length of name=value, so the builder never grows.
            StringBuilder builder = new StringBuilder(name.length() + 1 + valueOf.length());
            builder.append(name);
            builder.append("=");
            builder.append(valueOf);



             this.values.add(builder.toString());
            return this;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(100);
            // For a Point with addValue("x", 1) and addValue("y", null), this yields Point{x=1,
            // y=null}; with no values it yields Point{}.
            builder.append(this.object.getClass().getSimpleName());
            builder.append('{');
            int size = this.values.size();
            for (int i = 0; i < size; i++) {
                builder.append((String) this.values.get(i));
                if (i < size - 1) {
                    builder.append(", ");
                }
            }
            builder.append('}');
            return builder.toString();
        }
    }
}
