package fenronor.mobility.internal;

/**
 * Abstract base class for labels that carry an integer code.
 */
public abstract class CodedLabel {
    /**
     * Fields are package-private and final, so subclasses and same-package code read them
     * directly.
     */
    final int code;
    final String label;

    /**
     * Constructor.
     *
     * @param code The integer code corresponding to the label.
     * @param label Symbolic name of the label.
     */
    protected CodedLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }

}
