package fenronor.mobility.internal;

/**
 * The two kinds of location source whose places are tracked apart.
 */
public enum ProviderType {
    PRIMARY,
    SECONDARY
}
