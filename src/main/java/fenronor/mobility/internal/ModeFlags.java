package fenronor.mobility.internal;

// Integer constants standing in for an enum
final class ModeFlags {
    /**
     * Code that needs every mode can iterate getValues().
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    private static final int[] VALUES = new int[]{MODE_ONE, MODE_TWO};

    public static int[] getValues() {
        // A copy is returned, so callers cannot alter the shared array.
        return VALUES.clone();
    }

    protected ModeFlags() {
    }
}
