package fenronor.mobility.internal;

/**
 * Decides whether an element is accepted.
 */
public interface Filter<T> {
  /**
   * Returns true when the element is accepted.
   */
  boolean accept(T element);
}
