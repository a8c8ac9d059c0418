package fenronor.mobility.internal;

/**
 * Decides whether an element is accepted.
 */
public interface Filter {
  /**
   * Returns true when the element is accepted.
   */
  boolean accept(FilterCandidate element);
}
