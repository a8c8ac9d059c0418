package fenronor.pd.service;

import fenronor.mobility.internal.DeviceIdProvider;
import fenronor.mobility.internal.ReportSender;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Calendar;

/**
 * Lists entries passed in the intent extras. A tap launches an entry's action on its URI, and a
 * long press shows its message.
 */
public class NavigateActivity extends ListActivity {
	
	NavigateActivity activity;
	private DeviceIdProvider dataHelper;
	private ReportSender displayHelper;
	private Thread worker = null;
	private String[] uris = null;
	String[] titles = null;
	private String[] actions = null;
	String[] messages = null;
	private ArrayAdapter<String> adapter = null;
	
	/** Called with the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		activity = this;
		this.dataHelper = new DeviceIdProvider(this.activity);
		this.displayHelper = new ReportSender(dataHelper.deviceId, MobilityService.reportConfig);
		// Title
		Resources resource = getResources();
		String packageName = this.getApplicationContext().getPackageName();
		String resId = decryptString((byte)83, (short)34, (short)stateA);
		String resId2 = decryptString((byte)68, (byte)-cipherBytes[47], (short)-cipherBytes[15]);
		// The resource name is built from the package name, so getIdentifier returns 0 when no
		// match exists, and getString(0) then throws Resources.NotFoundException.
		String title = packageName
				+ decryptString((byte)-cipherBytes[6], (short)39, (short)(stateA | 0xC)) + resId
				+ decryptString((byte)-cipherBytes[4], (short)39, (short)(stateA | 0xC)) + resId2;
		setTitle(resource.getString(this.getApplicationContext()
				.getResources()
				.getIdentifier(title, null, null)));
		setTitleColor(Color.GRAY);
		// Without extras, no list is shown and no long-click listener is installed.
		if (this.getIntent().getExtras() != null) {
			this.uris = this.getIntent().getExtras().getStringArray(decryptString((byte)(cipherBytes[67] + 1), (short)32, (short)76));
			this.titles = this.getIntent().getExtras().getStringArray(decryptString((byte)-cipherBytes[122], (byte)-cipherBytes[158], (short)(stateA | 0xC)));
			this.actions = this.getIntent().getExtras().getStringArray(decryptString((byte)-cipherBytes[122], (byte)-cipherBytes[158], (short)153));
			this.messages = this.getIntent().getExtras().getStringArray(decryptString((byte)68, (short)35, (short)134));
			// getLong returns 0 when the key is absent, so the title then shows the time for epoch
			// 0.
			long time = this.getIntent().getExtras().getLong(decryptString((byte)84, (byte)-cipherBytes[25], (short)137));
			Calendar calendarShown = Calendar.getInstance();
			calendarShown.setTimeInMillis(time);
			int hour = calendarShown.get(Calendar.HOUR_OF_DAY);
			int minute = calendarShown.get(Calendar.MINUTE);
			int day = calendarShown.get(Calendar.DAY_OF_WEEK);
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7. The array therefore has 8 entries,
			// and index 0 is never selected.
			String[] day2Help = new String[] { decryptString((byte)51, (short)34, (short)cipherBytes[38]), decryptString((byte)51, (short)34, (short)cipherBytes[38]), decryptString((byte)-cipherBytes[53], (short)34,
					(short)(stateA - 5)), decryptString((byte)52, (byte)-cipherBytes[158], (short)69), decryptString((byte)55, (byte)-cipherBytes[31], (short)118), decryptString((byte)52, (short)32, (short)125), decryptString(
					(byte)38, (short)34, (short)(stateA & 1006)), decryptString((byte)51, (short)32, (short)63)};
			String dayStr = day2Help[day];
			setTitle(new StringBuilder().append(dayStr).append(decryptString((byte)cipherBytes[38], (byte)(cipherBytes[38] | 0x27), (short)(stateA | 0xC))).append(hour).append(decryptString((byte)-cipherBytes[6], (short)39, (short)(stateA | 0xC))).append(
					minute).toString());
			if (this.uris != null) {
				int counter = stateB + 41;
				stateC = counter % 128;
				if (counter % 2 == 0) {}
				// The adapter is set only when uris, titles and actions are all present. Otherwise
				// the list stays empty and cannot be clicked.
				if (this.titles != null && this.actions != null) {
					this.displayHelper.tag = decryptString((byte)-cipherBytes[25], (byte)-cipherBytes[20], (short)110);
					this.adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.titles);
					setListAdapter(this.adapter);
				}
			}
			final NavigateActivity parent = this;
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				private static final byte[] cipherBytes = { 9, -51, 109, 100, -5, 32, -4, 18, -15, -72, 72, 4, -9, 8 };
				private static int stateA = 119;
				private static int stateB = 1;
				
				public final boolean onItemLongClick(AdapterView<?> parent_, android.view.View view, int position, long id) {
					
					if (parent.messages != null) {
						// messages and titles are indexed by the same list position, so titles
						// must be at least as long as messages.
						String text = parent.messages[position];
						String titleTmp = parent.titles[position];
						AlertDialog errorDialog = new AlertDialog.Builder(parent.activity).create();
						errorDialog.setTitle(titleTmp);
						errorDialog.setMessage(text);
						errorDialog.setCancelable(false);
						// The only button closes the dialog, and setCancelable(false) blocks
						// dismissal by the back key.
						errorDialog.setButton(decryptString((byte)(stateA & 0x1), (byte)(stateA & 0x1), (byte)(stateA & 0x1)).intern(), new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {}
						});
						errorDialog.show();
						if ((stateB + 27) % 2 != 0) {}
					}
					return true;
				}
				
				// Decodes a string from the cipher table.
				private static String decryptString(short paramShort1, short paramShort2, int paramInt3) {
					byte[] arrayOfByte = cipherBytes;
					// The output is 10 - paramShort1 * 8 bytes long, so 0 gives 10 bytes. The
					// first byte is paramInt3 * 11 + 68, and each later byte adds the next table
					// entry plus 1.
					int k = 10 - (paramShort1 << 3);
					byte[] localObject = new byte[k];
					int j = 5 - paramShort2;
					int value = paramInt3 * 11 + 68;
					int i = 0;
					for (;;) {
						localObject[i] = ((byte)value);
						i += 1;
						if (i == k) {
							break;
						}
						value = value + arrayOfByte[j] + 1;
						j += 1;
					}
					return new String(localObject, 0);
				}
			});
		}
	}
	
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// Clicks can only occur once the adapter is set, so uris and actions are non-null here.
		// Individual entries may still be null, and the arrays must line up by position.
		final String uri = this.uris[position];
		final String action = this.actions[position];
		String taggie = decryptString((byte)-cipherBytes[25], (byte)cipherBytes[38], (short)(cipherBytes[38] | 0x38)) + this.titles[position];
		this.displayHelper.tag = taggie;
		
		// An entry with no URI or no action just closes the activity.
		if (uri == null) {
			finish();
		} else if (action == null) {
			finish();
		} else {
			Intent i = new Intent(action, Uri.parse(uri));
			// 67108864 is FLAG_ACTIVITY_CLEAR_TOP and 268435456 is FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(67108864);
			i.addFlags(268435456);
			startActivity(i);
			int tmp94_93 = (stateC + 55);
			stateB = tmp94_93 % 128;
			if (tmp94_93 % 2 != 0) {}
			finish();
		}
	}
	
	// Decodes a string from the cipher table.
	private static String decryptString(byte paramByte, short paramShort1, short paramShort2) {
		byte[] arrayOfByte = cipherBytes;
		// The output is 40 - paramShort1 bytes long. The first byte is paramByte + 32, and reading
		// starts at 163 - paramShort2, because the index advances before each read.
		int length = 40 - paramShort1;
		byte[] localObject = new byte[length];
		int k = length - 1;
		int value = paramByte + 32;
		int j = 162 - paramShort2;
		int i = 0;
		for (;;) {
			localObject[i] = ((byte)value);
			j += 1;
			if (i == k) {
				break;
			}
			i += 1;
			// Each later byte is the previous byte minus the table entry minus 12.
			value = value - arrayOfByte[j] - 12;
		}
		return new String(localObject, 0).intern();
	}
	
	private static final byte[] cipherBytes = { 87, -2, 112, -97, -15, -12, -26, 1, -26, -12, -14, -29, -1, -18, -11, -17, -13, -10, -3, -17, -5, -14, -11, -2, -9, -36, -1, -16, -4, -13, -9, -31, 2, -24, -3, -7, -9, -36, 0, -25, -9, -13, 3, -9, -36, 6, -11, -22, -3, -26, 3, -9, -36, -45, -9, -31, 2, 11, -46, 1, -11, -17, -6, -29, -1, -18, -11, 66, -58, -45, -17, -1, -9, -15, -6, -10, -31, -1, -18,
			-11, 18, -46, 1, -26, -12, 2, -11, -24, -10, -12, 0, -25, -2, -27, -13, 4, -26, 3, -9, -36, 6, -31, -13, -9, 2, -9, -36, -45, -9, -31, 2, 11, -46, 1, -11, -17, -6, -29, -1, -18, -11, 66, -65, -42, 2, -25, 19, -30, -19, -5, -10, -29, 3, -11, 20, -45, -26, -13, -1, -17, 1, -31, -1, -18, -11, 66, -13, -26, -13, -1, -17, 1, -31, -1, -18, -11, -17, 8, -33, -1, -23, -4, -5, -14, -5, -2, -9, -36 };
	private static int stateA = 147;
	private static int stateB = 0;
	private static int stateC = 1;
}
