/*
 * Declares a final class with no fields or methods.
 */
package fenronor.mobility.internal;

public final class EmptyHolder2 {
}
