package fenronor.mobility.internal;

public final class EmptyState extends TimestampedBase {

}
