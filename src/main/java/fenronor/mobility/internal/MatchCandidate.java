/*
 * Contract for testing a Rankable for a match and reporting its own state.
 */
package fenronor.mobility.internal;

public interface MatchCandidate {
  boolean isMatch(Rankable candidate);

  boolean isReady();

  boolean isEmpty();

  String describe();
}
