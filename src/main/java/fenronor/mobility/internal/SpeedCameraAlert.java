/*
 * Warns the driver when a location update shows them heading towards a nearby speed camera faster
 * than that camera's limit. onLocationUpdate scans the GeofenceChecker's pointArray for the first
 * point within baseRadius whose cellCode is within 45 degrees of the travel bearing, that lies
 * ahead, and whose networkCode is below the speed; the match comes back as Options with its index
 * in count. Repeats of one index are held back for a minute, a toast with a limit-specific sign
 * shows at most every four seconds, and a sound plays through a MediaPlayer shared by all
 * instances.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public final class SpeedCameraAlert
{
  public int alertState = 0;

  /**
   * Built in the constructor from fileName; onLocationUpdate reads its pointArray and reset
   * reloads its points from its fileNames.
   */
  private GeofenceChecker     store;
  /**
   * Uptime in milliseconds of the last toast; starting at 0 lets the first alert show one.
   */
  private long                lastToastTime      = 0;
  /**
   * Index into pointArray of the last alerted camera, with -1 meaning none, since no real index is
   * negative.
   */
  private int                 lastAlertIndex     = -1;
  /**
   * Uptime in milliseconds of the last alert, used for the one-minute cooloff.
   */
  private long                lastAlertTime      = 0;
  private MobilityService     mobilityService    = null;

  /**
   * Default sound suffix that playDefaultSound appends to a resource name prefix; setSoundName
   * replaces it.
   */
  public String               soundName          = decodeString((short) 123, stringTable[2], stringTable[143]);

  /**
   * Static, so one player and one playing flag are shared by every instance and by playSound and
   * playDefaultSound; playing is true from start until the completion listener or releasePlayer
   * clears it.
   */
  private static MediaPlayer player             = null;
  private static boolean     playing            = false;

  public SpeedCameraAlert(MobilityService mobilityService, String fileName)
  {
    this.mobilityService = mobilityService;

    this.store = new GeofenceChecker(this.mobilityService, fileName);
  }

  //-------------------------------------------------------------------
  public final void setSoundName(String soundName)
  //-------------------------------------------------------------------
  {
    this.soundName = soundName;
  }

  //-------------------------------------------------------------------
  public final void reset()
  //-------------------------------------------------------------------
  {
    GeofenceChecker checker = this.store;
    if (checker.points != null) {
      checker.points.clear();
    }
    // Clears the loaded points when present, then loads them again from the checker's own file
    // names.
    checker.loadPoints(checker.fileNames);
  }

  //-------------------------------------------------------------------
  public final boolean checkLocation(double longitude, double latitude, double accuracy)
  //-------------------------------------------------------------------
  {
    // Delegates the proximity test to the checker, with accuracy passed through.
    return this.store.isNearAnyPoint(longitude, latitude, accuracy);
  }

  //-------------------------------------------------------------------
  public final boolean onLocationUpdate(MobilityService mobilityService, double longitude, double latitude,
      int velocityIn, final int bearingIn, final boolean increaseRadius)
  //-------------------------------------------------------------------
  {
    // The integer input drops fractions of a metre per second before conversion; for example 25
    // m/s becomes 90 km/h.
    double velocity = 3.6 * velocityIn; // The velocityIn is in m/sec - convert to km/hr

    // Find the first nearby speed camera the user is heading towards faster than its limit.
    GeofenceChecker.Options options;
    // Every path through this block assigns options, either through the break at a match or
    // through the default at the end.
    evaluate: {
      if (this.store.pointArray != null) {
        for (int index = 0; index < this.store.pointArray.length; index++) {
          boolean approaching;
          // Only cameras closer than GeofenceChecker.baseRadius are candidates. Any camera
          // farther away is never approaching.
          if (GeofenceChecker.distanceMeters(this.store.new LatLng(latitude, longitude),
              this.store.new LatLng(this.store.pointArray[index].latitude, this.store.pointArray[index].longitude))
              < GeofenceChecker.baseRadius) {
            // Bearings near north wrap: bearing 350 and cellCode 10 give a difference of 340,
            // which is at least 315 and so counts as approaching, while bearing 100 against 10
            // gives 90 and does not.
            int bearingDiff = Math.abs(bearingIn - this.store.pointArray[index].cellCode);
            approaching = !(bearingDiff > 45 && bearingDiff < 315);
            // Deltas are in degrees. The test below takes the dot product of the heading (cos for
            // north, sin for east) with the direction to the camera; below 0.8 means more than
            // about 37 degrees off the heading. If the user stands exactly on the camera both
            // deltas are 0, the quotient is NaN, the comparison is false and approaching keeps its
            // bearing result.
            double deltaLat = this.store.pointArray[index].latitude - latitude;
            double deltaLon = this.store.pointArray[index].longitude - longitude;
            // The camera must lie ahead within the direction of travel
            if ((Math.cos(bearingIn * Math.PI / 180.0) * deltaLat
                + Math.sin(bearingIn * Math.PI / 180.0) * deltaLon)
                / Math.sqrt(deltaLat * deltaLat + deltaLon * deltaLon) < 0.8) {
              approaching = false;
            }
          } else {
            approaching = false;
          }
          // networkCode serves as the limit in km/h; with increaseRadius the threshold rises by
          // 10%, so a limit of 50 alerts only above 55.
          if (approaching && velocity > (increaseRadius ? this.store.pointArray[index].networkCode * 1.1
              : this.store.pointArray[index].networkCode)) {
            // The first matching camera in array order wins and its index is stored in count.
            options = this.store.new Options(true, this.store.pointArray[index].networkCode, index);
            break evaluate;
          }
        }
      }
      // The default is disabled, so its radius and count are never read: the method returns at the
      // enabled check.
      options = this.store.new Options(false, 90.0, 0);
    }

    // If the cooloff time (one minute) has passed then reset lastAlertIndex
    if (this.lastAlertTime + 60000L < SystemClock.elapsedRealtime()) {
      // After the cooloff the same camera may alert again.
      this.lastAlertIndex = -1;
    }

    // Do not do anything if the user is not approaching or near any speed cameras.
    if (options.enabled == false) {
      return options.enabled;
    }

    // It could be that the user would be in the alert range after the alert had been
    // generated. This would cause the user to be spammed by the same alert. The lastAlertIndex
    // field is to make sure that the user is not spammed with the same alert.
    if (options.count == this.lastAlertIndex) {
      // Returns true without toast, sound or log, since enabled is known to be true here.
      return options.enabled;
    }

    // The matched camera's networkCode, used as the speed limit for choosing the sign.
    double radius = options.radius;

    // Show the alert toast at most once every four seconds.
    if (this.lastToastTime + 4000L <= SystemClock.elapsedRealtime()) {

      // Update the last alert toast shown time.
      this.lastToastTime = SystemClock.elapsedRealtime();

      // The toast shows a custom view: a vertical layout holding only the sign image.
      Toast alertToast = new Toast(mobilityService);
      LinearLayout layout = new LinearLayout(mobilityService);
      layout.setOrientation(LinearLayout.VERTICAL);

      ImageView speedSignImage = new ImageView(mobilityService);

      // Only the exact values 50 to 110 in steps of 10 have their own sign resource; any other
      // limit, such as 55, gets a generic sign. Each branch looks up the image id by package name,
      // a resource type and a resource name.
      if ((radius != 50) && (radius != 60) && (radius != 70) && (radius != 80) && (radius != 90)
          && (radius != 100) && (radius != 110)) {
        speedSignImage.setImageResource(MobilityService.getResourceId(mobilityService.getApplicationContext()
            .getPackageName(), decodeString((short) 118, stringTable[109], stringTable[41]),
            decodeString((short) 192, stringTable[40], stringTable[109])));
        rotationIndex = (cursor + 27) % 128;
      } else if (radius == 50) {
        rotationIndex = (cursor + 31) % 128;
        speedSignImage.setImageResource(MobilityService.getResourceId(mobilityService.getApplicationContext()
            .getPackageName(), decodeString((short) 118, stringTable[109], stringTable[41]),
            decodeString((short) 148, stringTable[143], (byte) (stringTable[143] | 0x14))));
        cursor = (rotationIndex + 59) % 128;
      } else if (radius == 60) {
        cursor = (rotationIndex + 35) % 128;
        speedSignImage.setImageResource(MobilityService.getResourceId(mobilityService.getApplicationContext()
            .getPackageName(), decodeString((short) 118, stringTable[109], stringTable[41]),
            decodeString((short) 173, stringTable[143], (byte) (stringTable[143] | 0x14))));
      } else if (radius == 70) {
        rotationIndex = (cursor + 61) % 128;
        speedSignImage.setImageResource(MobilityService.getResourceId(mobilityService.getApplicationContext()
            .getPackageName(), decodeString((short) 118, stringTable[109], stringTable[41]),
            decodeString((short) stringTable[40], stringTable[143], (byte) (stringTable[143] | 0x14))));
        cursor = (rotationIndex + 81) % 128;
      } else if (radius == 80) {
        rotationIndex = (cursor + 3) % 128;
        speedSignImage.setImageResource(MobilityService.getResourceId(mobilityService.getApplicationContext()
            .getPackageName(), decodeString((short) 118, stringTable[109], stringTable[41]),
            decodeString((short) (mask & 0x59), stringTable[143], (byte) (stringTable[143] | 0x14))));
      } else if (radius == 90) {
        rotationIndex = (cursor + 55) % 128;
        speedSignImage.setImageResource(MobilityService.getResourceId(mobilityService.getApplicationContext()
            .getPackageName(), decodeString((short) 118, stringTable[109], stringTable[41]),
            decodeString((short) (mask & 0xf2), stringTable[143], (byte) (stringTable[143] | 0x14))));
        cursor = (rotationIndex + 13) % 128;
      } else if (radius == 100) {
        rotationIndex = (cursor + 41) % 128;
        speedSignImage.setImageResource(MobilityService.getResourceId(mobilityService.getApplicationContext()
            .getPackageName(), decodeString((short) 118, stringTable[109], stringTable[41]),
            decodeString((short) 107, stringTable[143], (byte) -stringTable[105])));
        rotationIndex = (cursor + 43) % 128;
      } else if (radius == 110) {
        cursor = (rotationIndex + 61) % 128;
        speedSignImage.setImageResource(MobilityService.getResourceId(mobilityService.getApplicationContext()
            .getPackageName(), decodeString((short) 118, stringTable[109], stringTable[41]),
            decodeString((short) 76, stringTable[143], (byte) -stringTable[105])));
      }
      // The animation is looked up the same way, by package name, type and name.
      int animationId = MobilityService.getResourceId(
          mobilityService.getApplicationContext().getPackageName(),
          decodeString((short) 214, stringTable[50], stringTable[44]),
          decodeString((short) -stringTable[1], stringTable[0], stringTable[143]));
      // Without the animation resource (id 0) the sign is shown without it.
      if (animationId != 0) {
        speedSignImage.setAnimation(AnimationUtils.loadAnimation(mobilityService, animationId));
      }

      layout.addView(speedSignImage);

      alertToast.setView(layout);
      alertToast.setDuration(Toast.LENGTH_LONG);
      alertToast.show();
    }

    // Play the sound immediately.
    this.playDefaultSound(mobilityService);

    // Recording the index and time drives the repeat check and the one-minute cooloff on later
    // updates.
    this.lastAlertIndex = options.count;
    this.lastAlertTime = SystemClock.elapsedRealtime();
    // Logs latitude, longitude and the raw velocityIn in metres per second.
    MobilityService.logMessage(decodeString((short) 205, (byte) (mask & 0xe0), stringTable[2]) + latitude
        + decodeString((short) 111, (byte) (mask & 0xf8), stringTable[8]) + longitude
        + decodeString((short) 211, (byte) (mask & 0xf8), (byte) -stringTable[34]) + velocityIn);

    return options.enabled;
  }

  //-------------------------------------------------------------------
  private void playDefaultSound(MobilityService mobilityService)
  //-------------------------------------------------------------------
  {
    // While a previous sound is still playing, a new one is not started; once the flag is false a
    // fresh player replaces the old reference.
    if (player != null) {
      rotationIndex = (cursor + 77) % 128;
      if (playing) {
        return;
      }
    }
    try {
      // MediaPlayer.create returns null when the player cannot be created, which the check below
      // handles. The resource name is a fixed prefix followed by soundName.
      player = MediaPlayer.create(mobilityService, MobilityService.getResourceId(mobilityService
          .getApplicationContext().getPackageName(), decodeString((short) 216, stringTable[44], stringTable[40]),
          decodeString((short) 175, stringTable[40], stringTable[40]) + soundName));

      // Make sure that the media player is not null
      if (player != null) {
        player.setScreenOnWhilePlaying(true);
        // Set before start so that an overlapping call sees the sound as busy.
        playing = true;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
          @Override
          public final void onCompletion(MediaPlayer mp)
          //-------------------------------------------------------------------
          {
            playing = false;
            // Releases whatever player the static field holds when this one finishes, and the
            // cleared flag lets the next call create a new one.
            player.release();
          }
        });
        player.start();
      }
    } catch (Exception e) {
      // Catch all exceptions
    }
  }

  //-------------------------------------------------------------------
  public final void playSound(MobilityService mobilityService, String soundToPlay)
  //-------------------------------------------------------------------
  {
    // Same flow as playDefaultSound except that the caller chooses the sound; both share the one
    // player and flag, so neither overlaps the other.
    if (player != null) {
      rotationIndex = (cursor + 87) % 128;
      if (playing) {
        return;
      }
    }
    try {
      player = MediaPlayer.create(mobilityService, MobilityService.getResourceId(mobilityService
          .getApplicationContext().getPackageName(), decodeString((short) 216, stringTable[44], stringTable[40]),
          decodeString((short) 175, stringTable[40], stringTable[40]) + soundToPlay));

      // Make sure that the media player is not null
      if (player != null) {
        player.setScreenOnWhilePlaying(true);
        playing = true;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
          @Override
          public final void onCompletion(MediaPlayer mp)
          //-------------------------------------------------------------------
          {
            playing = false;
            player.release();
          }
        });
        player.start();
      }
    } catch (Exception e) {
      // Catch all exceptions
    }
  }

  //-------------------------------------------------------------------
  public static void releasePlayer()
  //-------------------------------------------------------------------
  {
    // Releases only while playing; a finished player was already released by its completion
    // listener. The field stays set, and the next play call creates a new player because playing
    // is false.
    if (player != null && playing) {
      playing = false;
      player.release();
    }
  }

  // Builds a string from the running sums of the byte table.
  private static String decodeString(short offset, int seed, byte length) {
    byte[] table = stringTable;
    // The result has length+3 characters. The first is 115-seed, and each next one is the previous
    // value plus the next table entry plus 2, reading from index 220-offset; for example offset
    // 118 starts at index 102. Offset and length must keep every index read inside stringTable.
    int size = length + 3;
    byte[] byteString = new byte[size];
    int last = size - 1;
    int value = 115 - seed;
    int tableIndex = 220 - offset;
    int currentIndex = 0;
    while (true) {
      byteString[currentIndex] = (byte) value;
      if (currentIndex == last) {
        return new String(byteString, 0).intern();
      }
      value = table[tableIndex] + value + 2;
      tableIndex++;
      cursor = (rotationIndex + 39) % 128;
      currentIndex++;
    }
  }

  private static void initStringTable() {
    stringTable = new byte[] {
      13, -81, 11, -31, -19, 20, 11, -7, 2, 54, 
      -5, -13, -2, -3, -41, 27, -13, -2, -3, -35, 
      28, 10, -53, -28, 42, 19, 17, -57, -5, -13, 
      -2, -3, -7, 2, -4, 10, -10, 11, -19, -4, 
      0, 5, -5, -6, 1, -18, -6, -3, -8, -12, 
      18, -5, -13, -2, -3, -3, -4, 10, -10, 11, 
      -19, -4, -45, -6, -2, 70, -70, -6, -2, 45, 
      -43, -8, -3, -8, -12, 18, -5, -13, -2, -3, 
      -3, -4, 10, -10, 11, -19, -4, -45, -6, -2, 
      70, -70, -6, -2, 45, -44, -7, -5, -5, 14, 
      -15, 16, 12, -19, 20, -24, -1, 8, -9, 15, 
      33, -3, -51, -3, -8, -12, 18, -5, -13, -2, 
      -3, -3, -4, 10, -10, 11, -19, -4, -45, -6, 
      -2, 70, -70, -6, -2, 45, -48, -3, -2, -7, 
      1, -1, 2, 3, -3, -8, -12, 18, -5, -13, 
      -2, -3, -3, -4, 10, -10, 11, -19, -4, -45, 
      -6, -2, 70, -70, -6, -2, 45, -48, -2, -3, 
      -3, -8, -12, 18, -5, -13, -2, -3, -3, -4, 
      10, -10, 11, -19, -4, -45, -6, -2, 70, -70, 
      -6, -2, 45, -40, -11, -3, -8, -12, 18, -5, 
      -13, -2, -3, -3, -4, 10, -10, 11, -19, -4, 
      -45, -6, -2, 70, -70, -6, -2, 45, -41, -10, 
      -3, -8, -12, 18, -5, -13, -2, -3, -3, -4, 
      10, -10, 11, -19, -4, -45, -6, -2, 70, -70, 
      -6, -2, 45, -42, -9
    };
    // Set together with the table because several call sites build decodeString arguments from
    // mask.
    mask = 63;
  }

  private static int mask;
  private static int rotationIndex;
  private static int cursor;
  private static byte[] stringTable;
  static {
    // Runs at class initialization, before any instance field initializer such as soundName calls
    // decodeString.
    initStringTable();
    rotationIndex = 0;
    cursor = 1;
  }
}
