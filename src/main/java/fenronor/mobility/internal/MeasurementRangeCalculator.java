/*
 * Merges scored, timestamped records into one record holding the earliest timestamp and the lowest
 * score found, which may come from different records.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Iterator;

public final class MeasurementRangeCalculator
  implements RecordSelector
{
  @Override
  public final Rankable selectBest(@NonNull Collection<Rankable> measuredRangs, @NonNull Rankable previousScore)
  {
    // Starts at Float.MAX_VALUE and Long.MAX_VALUE, so an empty collection, or one holding only
    // previousScore, yields those two values.
    float minScore = 3.4028235E+38F;
    long minAge = 9223372036854775807L;
    long age=0;
    Iterator<Rankable> scoreIterator = measuredRangs.iterator();
    while (scoreIterator.hasNext()) {
      Rankable next = scoreIterator.next();
      // previousScore is skipped by reference, not by equality, and every other element must be a
      // TimestampedScore or the cast throws. For (t=5, s=2.0) and (t=3, s=4.0) the result is (3,
      // 2.0).
      if (next != previousScore)
      {
        TimestampedScore score = (TimestampedScore)next;
    	age = score.timestamp;
        float thisScore = score.score;
        if (minAge > age) {
          minAge = age;
        }
        // A NaN score fails the comparison and is never taken.
        if (!(minScore > thisScore)) {
        	continue;
        }
        minScore = thisScore;
      }
    }
    TimestampedScore result = new TimestampedScore(minAge, minScore);
    return result;
  }
  
  @Override
  public final Rankable selectWorst(@NonNull Collection<Rankable> measuredRangs, @NonNull Rankable previousScore)
  {
    float minScore = 3.4028235E+38F;
    long minAge = 9223372036854775807L;
    long age=0;
    Iterator<Rankable> scoreIterator = measuredRangs.iterator();
    while (scoreIterator.hasNext()) {
      TimestampedScore score = (TimestampedScore)scoreIterator.next();
      {
    	age = score.timestamp;
        float thisScore = score.score;
        if (minAge > age) {
          minAge = age;
        }
        if (!(minScore > thisScore)) {
        	continue;
        }
        minScore = thisScore;
      }
    }
    // Unlike in selectBest, previousScore is folded in after the loop, so an empty collection
    // returns previousScore's own values.
    if (minScore > ((TimestampedScore)previousScore).score) {
     minScore = ((TimestampedScore)previousScore).score;
    }
    if (minAge > ((TimestampedScore)previousScore).timestamp) {
       minAge = ((TimestampedScore)previousScore).timestamp;
     }
    TimestampedScore result = new TimestampedScore(minAge, minScore);
    return result;
  }
}
