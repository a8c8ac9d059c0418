package fenronor.pd.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class NoParkingMessage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		AlertDialog ad;

		ad = adb.create();
		// Seeds are derived from table entries, so editing encodedStrings shifts both the seeds
		// and the decoded text.
		ad.setTitle(decode(encodedStrings[14], (byte) (encodedStrings[75] - 1), (short) 184).intern());
		ad.setMessage(decode((byte) (encodedStrings[14] - 1), (byte) (encodedStrings[14] - 1), encodedStrings[20]).intern());
		// The dialog has one button, and it closes the activity, so no state outlives this screen.
		ad.setButton(decode(encodedStrings[78], (byte) (encodedStrings[78] | 0x39), (short) 183).intern(), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				NoParkingMessage.this.finish();
			}
		});
		ad.show();
	} // end of method

	
	private static final byte[] encodedStrings = {107, -27, 83, 50, -30, -17, 82, -76, -3, 12, 2, -19, 11, -6, 1, 78, -73, -10, 83,
			-78, -1, -5, 84, -65, -21, 21, -8, -3, 11, -1, -10, 7, 69, 19, 3, -63, -37, 78, -79, -3, 14, -1, -13, 82,
			-84, 5, 79, -69, -9, 13, -1, -10, 7, 69, -65, -20, 1, 5, 2, 12, -19, 11, 6, 67, -67, 2, -17, 82, -70, -3,
			-5, 10, -5, -5, 7, 59, 12, -80, 4, 7, 4, -18, 14, 69, -77, 12, -10, 6, 69, -83, -2, 3, 13, 69, -39, -9, -3,
			51, -65, -13, 10, 68, -46, -23, -15, -3, 8, -3, 7, 75, -76, -3, 12, 2, -19, 11, -6, 1, 78, -65, -17, 13, 69,
			-69, -9, 13, -1, -10, 7, 1, 54, 33, 3, -70, -28, 7, 4, -18, 14, 69, -84, 2, -7, 89, -65, -6, 6, -8, -5, 78,
			-65, -5, -14, 15, -13, 82, -84, 12, 3, 69, -78, 9, -19, 4, 84, -84, 11, -4, 8, 69, -89, 10, -6, 85, -80, 15,
			-17, 7, 75, -89, 10, -6, 3, 82, -67, 2, -17, 68, -28, -35, -5, 10, 68, -45, -44, 89, -35, -30, -17};

	// decodes a string from encodedStrings; the seeds select start value, length and offset
	private static String decode(byte valueSeed, int lengthSeed, short offsetSeed) {
		int i = offsetSeed + 4;
		byte[] data = encodedStrings;
		int retVal = valueSeed * 3 + 67;
		final int length = 185 - lengthSeed * 3;
		int b = -1;
		byte[] bs = new byte[length];
		int last = length - 1;
		for (;;) {
			b++;
			i++;
			bs[b] = (byte) retVal;
			if (b == last) {
				return new String(bs, 0);
			}
			retVal -= data[i];
		}
	}
}
