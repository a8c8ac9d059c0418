/*
 * Sends Android broadcasts through the MobilityService that carry user-state objects from the
 * UserStateProvider. broadcastPayloads sends the provider's whole list under one extra, and
 * broadcastEntry sends the single state the provider returns for one WeightedSample. Both methods
 * build the intent action and the extra name at call time with decodeString, which reads step
 * values from the static encodedKeys table. For each of the two strings, both methods pass the
 * same first seed but different length and offset seeds.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;

public final class BroadcastSender {


  UserStateThresholds source;
  private UserStateProvider payloadProvider;
  MobilityService service;


  public BroadcastSender(MobilityService service, UserStateThresholds updater,
                         UserStateProvider provider) {
    this.service = service;
    this.source = updater;
    this.payloadProvider = provider;
  }


  public final void broadcastPayloads() {
    Intent intent = new Intent();
    intent.setAction(decodeString((byte) encodedKeys[16], (byte) -encodedKeys[153],
     (short) (mask & '\u015f')));
    // The list is a raw ArrayList, so the compiler accepts it for the parcelable-list extra; each
    // element must still be Parcelable when the intent is written out.
    ArrayList statParcelable = this.payloadProvider.getUserStates();
    intent.putParcelableArrayListExtra(decodeString((byte) encodedKeys[171], (byte) encodedKeys[43],
     (short) encodedKeys[15]), statParcelable);
    this.service.sendBroadcast(intent);
  }

  public final void broadcastEntry(WeightedSample sample) {
    Intent intent = new Intent();
    byte lengthSeed = (byte) (mask & '<');
    intent.setAction(decodeString((byte) encodedKeys[16], lengthSeed,
     (short) (lengthSeed & 0xe8)));
    // The cast throws ClassCastException if the provider returns something that is not Parcelable.
    Parcelable statParcelable = (Parcelable) this.payloadProvider.getUserState(sample);
    intent.putExtra(decodeString((byte) encodedKeys[171], (byte) (encodedKeys[9] + 1), 216),
     statParcelable);
    this.service.sendBroadcast(intent);
  }

  final static byte[] encodedKeys = new byte[]{
      88, -109, -126, -89, -30, 14, -13, 31, -33, 19, -19, 15, 34, -50, 3, 0, 13,
      -9, -6, -30, 14, -13, 31, -33, 19, -19, 15, 34, -37, 7, -13, 7, 2, -37, 9,
      11, -13, 13, -6, -8, 8, 57, -66, 12, 54, -69, 14, -13, -4, 13, 6, -2, 55,
      -59, -5, -6, 15, -9, -6, 70, -37, 3, 11, 2, -6, 3, -3, 6, -28, 28, -18, 3,
      0, 13, -9, -6, -11, 10, 2, 14, -13, -13, 12, -1, 19, -19, 15, -13, 13, -6,
      -8, 8, 57, -66, 12, 54, -69, 14, -13, -4, 13, 6, -2, 55, -59, -5, -6, 15,
      -9, -6, 70, -21, -18, 3, 0, 13, -9, -6, -11, 10, 2, 14, -13, -13, 12, -1,
      19, -19, 15, -13, 13, -6, -8, 8, 57, -66, 12, 54, -69, 14, -13, -4, 13, 6,
      -2, 55, -59, -5, -6, 15, -9, -6, 70, -39, 2, 14, -13, -13, 12, -1, 19, -19,
      15, -26, 19, -3, 12, 2, -19, 11, -6, 1, -17, 11, -5, 9, 11, -13, 13, -6,
      -8, 8, 57, -66, 12, 54, -69, 14, -13, -4, 13, 6, -2, 55, -59, -5, -6, 15,
      -9, -6, 70, -39, 2, 14, -13, -13, 12, -1, 19, -19, 15, -26, 30, -2, -17,
      11, -13, 13, -11, -5, -30, 14, -13, 31, -33, 19, -19, 15, 34, -50, 3, 0,
      13, -9, -6, 33, -29, 11, 2, -6, 3, -3, 6
  };
  private static int mask = 243;
  static int revision = 1;

  /**
   * Builds a string of lengthSeed + 4 bytes, each wrapped to 8 bits, and interns it. The first
   * byte is 84 + charSeed, and each next byte subtracts keys[index], with index starting at
   * offsetSeed + 4 and rising by one. For lengthSeed 2 it writes six bytes and reads entries
   * offsetSeed + 4 through offsetSeed + 8, so those indices must lie inside encodedKeys.
   */
  static String decodeString(short charSeed, byte lengthSeed, int offsetSeed) {

    int length = lengthSeed + 4;
    byte[] keys = encodedKeys;
    int index = offsetSeed + 4;
    int current = 84 + charSeed;
    byte[] out = new byte[length];
    int pos = 0;

    while (true) {
      int next = pos + 1;
      out[pos] = (byte) current;
      if (next == length) {
        return (new String(out, 0)).intern();
      }

      byte step = keys[index];
      if ((revision + 85) % 2 == 0) {
        ++index;
        current -= step;
        pos = next;
      } else {
        ++index;
        current -= step;
        pos = next;
      }
    }
  }

}
