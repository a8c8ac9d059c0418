/*
 * Rankable whose prefer returns false for every argument, null included.
 */
package fenronor.mobility.internal;

public final class NullSample implements Rankable {
   @Override
   public final boolean prefer(Rankable other) {
      return false;
   }
}
