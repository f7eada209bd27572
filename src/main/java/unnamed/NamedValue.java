package unnamed;

/**
 * Wrapper class for pairing a String name with a long value.
 */
public class NamedValue {
    public String name;
    /**
     * Boxed so equals and hashCode tolerate a null value; the constructors always set one.
     */
    public Long value;

    /**
     * Constructs a {@link NamedValue} using a name/value pair; true is stored as 1, false as 0.
     */
    public NamedValue(String name, boolean value) {
        this(name, value ? 1 : 0);
    }

    /**
     * Constructs a {@link NamedValue} using a name/value pair.
     */
    public NamedValue(String name, long value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NamedValue)) return false;
        NamedValue other = (NamedValue) o;
        // name is dereferenced directly, so a null name throws here and in hashCode.
        if (!this.name.equals(other.name)) return false;
        return this.value != null ? this.value.equals(other.value) : other.value == null;
    }

    @Override
    public int hashCode() {
        int hashCode = this.name.hashCode() * 31;
        return hashCode + (this.value != null ? this.value.hashCode() : 0);
    }
}
