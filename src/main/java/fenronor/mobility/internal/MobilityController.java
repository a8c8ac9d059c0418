/*
 * Creates an EventStore and a SqliteRecordStore, registers both with one shared DatabaseHelper,
 * lets each refresh its counts from that helper, and logs an INFO message. Later, notifyIfChanged
 * hands user states to the EventStore and, only when its store call returns true, posts
 * listener.onUpdated to the main thread. The store names and the log text come from decodeString
 * over the static encodedStrings table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Configured objects for the mobility library
 */
public final class MobilityController {


  /**
   * Receives the controller's notifications
   */
  public interface Listener {
    /**
     * Called when the stored values have changed
     */
    void onUpdated();

    void onCleared();

  }


  public SqliteRecordStore eventLogger;


  /**
   * Just used to forward values to the client.
   */
  Listener listener;


  /**
   * The one that will receive the events that we care about.
   */
  public EventStore sessionTracker;

  public DatabaseHelper dispatcher;

  /**
   * Build a controller whose stores share one dispatcher
   *
   * @param context  environment for everything
   * @param listener just cb if values really changed; a no-op listener is used when null
   */
  public MobilityController(MobilityService context, final Listener listener) {
    // Falling back to the shared no-op listener means later callbacks never need a null check.
    if (listener == null) {
      this.listener = NO_OP_LISTENER;
    } else {
      this.listener = listener;
    }

    sessionTracker = new EventStore(
        decodeString(encodedStrings[57], encodedStrings[50], encodedStrings[28]).intern());
    eventLogger = new SqliteRecordStore(
        decodeString(encodedStrings[57], encodedStrings[14], (byte) 100).intern());

    // Both stores must exist before the DatabaseHelper is built from this list, and refreshCounts
    // can only run once that helper exists.
    final ArrayList storeList = new ArrayList<>();
    storeList.add(sessionTracker);
    storeList.add(eventLogger);

    dispatcher = new DatabaseHelper(context, storeList);

    sessionTracker.refreshCounts(dispatcher);
    eventLogger.refreshCounts(dispatcher);

    byte seed = encodedStrings[28];
    Logger.getInstance().log(EventTypes.EventType.INFO,
        decodeString(seed, seed, (byte) (seed | 0x11)).intern());
  }

  /**
   * store runs on the calling thread; only the listener call is posted, so onUpdated always runs
   * on the main looper whichever thread calls this.
   */
  public void notifyIfChanged(ArrayList mUserStates) {
    if (sessionTracker.store(mUserStates, dispatcher)) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          listener.onUpdated();
        }
      });
    }
  }

  private static final Listener NO_OP_LISTENER = new Listener() {
    @Override
    public void onUpdated() {
    }

    @Override
    public void onCleared() {
    }
  };

  /**
   * The static block below runs after this declaration's null assignment, so the table is filled
   * before any decodeString call. Moving the block above the declaration would leave the table
   * null.
   */
  private static byte[] encodedStrings = null;

  static {
    initStrings();
  }

  private static void initStrings() {
    encodedStrings = new byte[]{
        26, -115, -65, 31, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -42, 2, 37,
        -47, -2, -6, 51, -38, -20, 14, -11, -2, 0, 50, -88, 13, 2, -4, 9, -15, 11, -9, -6,
        69, -60, -10, 2, 3, -10, -7, 20, -22, 10, -5, 7, 68, -42, -6, -7, 14, -3, 1, -14, 49,
        -49, -3, 8, -5, 11, -18, -8, 56, -44, 5, -21, 44, -76, 13, 2, -4, -11, -2, 18, -20,
        14, 68, -53, 14, -20, 3, 42, 0, 42, -48, 12, 3, -20, 14, 68, -52, 1, 4, -30, -12, 14,
        68, -37, 1, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -42, 2, 37, -47, -2, -6,
        51, -38, -20, 14, -11, -2, 0, 50, -77, -4, 11, 1, -20, 10, -7, 0, -6, 19, -15, 11, -9,
        -6, 69, -60, -10, 2, 3, -10, -7, 20, -22, 10, -5, 7, 68, -42, -6, -7, 14, -3, 1, -14,
        49, -49, -3, 8, -5, 11, -18, -8, 56, -44, 5, -21, 44, -65, -4, 11, 1, -20, 10, -7, 0,
        37, -34, -11, -2, 4, -4, -8, 88, -53, 14, -20, 3, 42
    };

  }

  /**
   * Produces 18 + 11 * lengthSeed bytes, so lengthSeed 0 gives 18 and lengthSeed 1 gives 29. The
   * first byte is 111 - charSeed * 44, and each next byte subtracts encodedStrings[index] + 1,
   * reading from 104 - offsetSeed upward.
   */
  private static String decodeString(int charSeed, int lengthSeed, byte offsetSeed) {

    int length = 18 + 11 * lengthSeed;
    int index = 103 - offsetSeed;
    int current = 111 - charSeed * 44;
    int pos = -1;
    byte[] out = new byte[length];
    int last = length - 1;

    while (true) {

      ++pos;
      out[pos] = (byte) current;
      if (pos == last) {
        return new String(out, 0);
      }

      ++index;
      current -= encodedStrings[index] + 1;
    }

  }

}
