/*
 * Wraps a required encoding name as a value object. The only creation path is of, which rejects
 * null with NullPointerException. Equality, hashing and text output all depend on name alone, so
 * two instances with the same name act as the same map key.
 */
package app.tasks2;

public final class Encoding {

    private final String name;

    private Encoding(String name) {
        if (name == null) throw new NullPointerException("name is null");
        this.name = name;
    }

    public static Encoding of(String name) {
        return new Encoding(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof Encoding) {
            Encoding that = (Encoding) o;
            return this.name.equals(that.name);
        }
        return false;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // The result is name.hashCode() XORed with a fixed constant, so equal names always give
        // equal hashes, as equals requires.
        int h = 1000003;
        h ^= name.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Encoding{"
                + "name=\"" + name + "\""
                + "}";
    }

}
