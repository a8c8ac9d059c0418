/*
 * Tracks Rankable values keyed by object alongside a StoragePolicy of active keys, and keeps one
 * current pick. put asks the RecordSelector for the worst of the stored values plus the new one;
 * remove asks it for the best. When current.prefer(candidate) is true, the reporter's isMatch
 * decides whether the candidate takes over. Each step is logged through Logger with labels built
 * by decode.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.HashMap;

/**
 * Keeps one Rankable per key and a current pick chosen by the RecordSelector; the reporter is
 * told of each change of pick.
 */
public final class ResultCache<T>
{
    private static final byte[] ENCODED = { 23, -45, 121, -28, 0, -15, 13, -11, 23, -17, 13, -4, 3, 80, -80, 15, -10, -2, 18,
            -12, 1, 17, 3, 1, 6, 0, -15, 13, -11, 23, -17, 13, -4, 3, 80, -80, 15, -10, -2, 18, -12, 1, 17, 3, -21, 2,
            3, 70, -82, 7, 81, -80, 15, 6, 0, -15, 13, -11, 23, -17, 17, 71, -68, -10, 5, 4, 7 };
    private static int branchCounter = 0;
    private static int branchSeed = 1;
    /**
     * Keys are added here and to activeSet together in put, so the two hold the same keys.
     */
    private final HashMap<T, Rankable> entries;
    private final AbstractEventReporter reporter;

    /**
     * Null until a put succeeds. It is reset to null when removeAndReportLast returns true.
     */
    private Rankable current;
    private final StoragePolicy<T> activeSet;
    private RecordSelector strategy;

    public ResultCache(AbstractEventReporter tracker, StoragePolicy set, RecordSelector strategy)
    {
        super();
        this.entries = new HashMap();
        this.reporter = tracker;
        this.activeSet = set;
        this.strategy = strategy;
    }

    /**
     * The string is 23 - lengthOffset bytes long. The first byte is 116 - valueBase, and each next
     * byte subtracts ENCODED[index] - 2, reading from indexBase + 4. For example, the first remove
     * label has lengthOffset 1 and indexBase 19, giving 22 bytes read from index 23.
     */
    private static String decode(int lengthOffset, byte indexBase, byte valueBase)
    {
        byte[] data = ResultCache.ENCODED;
        int length = 23 - lengthOffset;
        byte[] chars = new byte[length];
        int last = length - 1;
        int index = indexBase + 4;
        int value = 116 - valueBase;
        int position = 0;
        while(true)
        {
            chars[position] = ((byte) value);
            if(position == last)
            {
                break;
            }

            ++position;
            value = value - data[index] + 2;
            ++index;
        }

        return new String(chars, 0x0);
    }

    /**
     * Returns false only when the reporter refuses the new pick; the entry is then dropped and the
     * current pick stays as it was.
     */
    public final boolean remove(@NonNull T obj)
    {
        Logger.getInstance().log(EventTypes.EventType.INFO, new Object[] { this.reporter.describe(),
                ResultCache.decode(ENCODED[20], (byte) (ENCODED[20] | 0x12), (byte) ((ENCODED[20] | 0x12) - 3)).intern() });
        // Fetched before anything changes, because this value is handed to selectBest as the one
        // leaving.
        Rankable rankable = this.entries.get(obj);
        if(!this.activeSet.removeAndReportLast(obj))
        {
            // With no current pick there is nothing to reselect, so only the entry is dropped.
            if(this.current == null)
            {
                this.entries.remove(obj);
                int next = ResultCache.branchCounter + 77;
                ResultCache.branchSeed = next % 128;
                return true;
            }

            // obj's entry is still in entries here; it is removed only after the new pick is
            // settled.
            Rankable candidate = this.strategy.selectBest(this.entries.values(), rankable);
            // When current does not prefer the candidate, the candidate replaces it without asking
            // the reporter.
            if(!this.current.prefer(candidate))
            {
                this.current = candidate;
                this.entries.remove(obj);
                return true;
            }
            else
            {
                Logger.getInstance().log(EventTypes.EventType.INFO, new Object[] { this.reporter.describe(),
                        ResultCache.decode(ENCODED[4], (byte) (ENCODED[4] | 0x28), (byte) ((ENCODED[4] | 0x28) - 2)).intern(),
                        this.current, ResultCache.decode((byte) -ENCODED[44], (byte) 62, ENCODED[4]).intern(), candidate });
                if(this.reporter.isMatch(candidate))
                {
                    this.current = candidate;
                    this.entries.remove(obj);
                    return true;
                }
                else
                {
                    this.entries.remove(obj);
                    int next = ResultCache.branchSeed + 111;
                    ResultCache.branchCounter = next % 128;
                    return false;
                }
            }
        }
        else
        {
            // A true report resets the whole cache, and the outcome is left to reporter.isEmpty().
            this.current = null;
            this.entries.clear();
            return this.reporter.isEmpty();
        }
    }

    public final boolean put(@NonNull T obj, Rankable rankable)
    {
        int hasEntries;
        Logger.getInstance().log(EventTypes.EventType.INFO, new Object[] { this.reporter.describe(),
                ResultCache.decode(ENCODED[12], ENCODED[4], (byte) (ENCODED[4] | 0x13)).intern(), rankable });
        // The candidate is computed before the size check, so it exists on the first insert too.
        Rankable candidate = this.strategy.selectWorst(this.entries.values(), rankable);
        // With an empty active set, current may be null, so current.prefer is skipped and only
        // reporter.isMatch can admit the candidate.
        if(this.activeSet.size() != 0)
        {
            hasEntries = 1;
        }
        else
        {
            int next = ResultCache.branchSeed + 45;
            ResultCache.branchCounter = next % 128;
            hasEntries = 0;
        }

        if(hasEntries != 0)
        {
            // Relies on current being non-null whenever activeSet is non-empty.
            if(this.current.prefer(candidate))
            {
                Logger.getInstance().log(EventTypes.EventType.INFO, new Object[] { this.reporter.describe(),
                        ResultCache.decode(ENCODED[4], (byte) (ENCODED[4] | 0x28), (byte) ((ENCODED[4] | 0x28) - 2)).intern(),
                        this.current, ResultCache.decode((byte) -ENCODED[44], (byte) 62, ENCODED[4]).intern(), candidate });
                if(this.reporter.isMatch(candidate))
                {
                    this.current = candidate;
                    this.activeSet.addAndReportFirst(obj);
                    this.entries.put(obj, rankable);
                    return true;
                }

                // On refusal, entries, activeSet and current are all left untouched.
                return false;
            }
        }
        else if(!this.reporter.isMatch(candidate))
        {
            int next = ResultCache.branchCounter + 25;
            ResultCache.branchSeed = next % 128;
            return false;
        }

        // Reached when current does not prefer the candidate, or when the set is empty and the
        // reporter approves. The candidate becomes current, and obj is registered in both
        // activeSet and entries.
        this.current = candidate;
        this.activeSet.addAndReportFirst(obj);
        this.entries.put(obj, rankable);
        return true;
    }
}
