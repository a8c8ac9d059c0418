/*
 * Declares one boolean check, prefer, made against a new candidate Rankable.
 */
package fenronor.mobility.internal;

public interface Rankable {

  boolean prefer(Rankable newCandidate);
}
