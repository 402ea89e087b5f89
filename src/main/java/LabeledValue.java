/**
 * A label paired with an integer value.
 */
final class LabeledValue {
    /**
     * Public fields with no checks; the second constructor stores name as given.
     */
    public String name;
    public int value;

    public LabeledValue() {
        this.name = "";
        this.value = 0;
    }

    public LabeledValue(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
