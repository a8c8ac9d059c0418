/*
 * Loads geographic points from named files in app storage and answers whether a position lies near
 * any of them. The constructor clears the list and loads the given files. A file is parsed only
 * when MobilityService.enabledFeatures has a bit of debugFlag2 set, and each parse rebuilds
 * pointArray from the whole accumulated list, sorted by longitude. isNearAnyPoint scans
 * pointArray, so it reports false until at least one file has been parsed.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Context;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class GeofenceChecker {
	public static double baseRadius = 500.0;
	private static double searchRadius = 4000.0;
	private Context context;
	ArrayList<GeoPoint> points = new ArrayList();
	GeoPoint[] pointArray = null;
	String[] fileNames;
	private boolean loaded = false;
	private boolean ready = false;
	private int[] indices = null;
	private boolean enabled = false;

	public GeofenceChecker(MobilityService mobilityService,
			String... names) {
		this.context = mobilityService;

		this.fileNames = names;
		if (this.points != null)
			this.points.clear();

		loadPoints(this.fileNames);
	}

	/**
	 * Points accumulate across calls because the list is not cleared here, so loading the same
	 * file twice stores its points twice.
	 */
	public final ArrayList<GeoPoint> loadPoints(String... names) {
		for (String name : names) {
			byte[] content = readFile(name);
			if (content != null
					&& (MobilityService.enabledFeatures & MobilityService.debugFlag2) > 0)
				parsePoints(new String(content));
		}

		return this.points;
	}

	private void parsePoints(String content) {
		// Lines are split on the newline character, byte 10.
		String[] lines = content.split(new String(
				new byte[] { 10 }, 0).intern());

		for (int k = 0; k < lines.length; k++) {
			// Lines shorter than 10 characters are skipped
			if (lines[k].length() < 10)
				continue;
			GeoPoint point = new GeoPoint(lines[k]);
			// Points at the origin are dropped
			if (Math.abs(0.0D - point.longitude) > GeoPoint.searchRange
					|| Math.abs(0.0D - point.latitude) > GeoPoint.searchRange)
				this.points.add(point);
		}

		this.pointArray = new GeoPoint[this.points.size()];
		this.points.toArray(this.pointArray);

		Arrays.sort(this.pointArray, new Comparator() {
			@Override
			public final int compare(Object first,
					Object second) {
				GeoPoint firstPoint = (GeoPoint) first;
				GeoPoint secondPoint = (GeoPoint) second;

				return firstPoint.longitude < secondPoint.longitude ? -1 : secondPoint.longitude < firstPoint.longitude ? 1
						: 0;
			}
		});
	}

	private byte[] readFile(String name) {
		byte[] bytes = null;
		try {
			FileInputStream is;
			// Inside the host app its own files directory is read. Otherwise the host package's
			// context is opened by name; any exception there or while reading leaves null or a
			// partly filled array.
			if (MobilityService.isHostApp)
				is = this.context.openFileInput(name);
			else {
				is = this.context.createPackageContext(MobilityService.hostPackageName, 0)
						.openFileInput(name);
			}

			bytes = new byte[is.available()];
			is.read(bytes);
		} catch (Exception e) {
		}
		return bytes;
	}

	public static double distanceMeters(LatLng latLng1, LatLng latLng2) {
		double dlat1 = latLng1.latitude / 180.0D * 3.141592653589793D;
		double dlat2 = latLng2.latitude / 180.0D * 3.141592653589793D;
		double dlong1 = latLng1.longitude / 180.0D * 3.141592653589793D;
		double dlong2 = latLng2.longitude / 180.0D * 3.141592653589793D;

		// Spherical law of cosines on a sphere of radius 6,371,000 m: two equator points one
		// degree of longitude apart give about 111,195 m.
		return StrictMath.abs(6371000.0D
				* Math.acos(Math.sin(dlat1) * Math.sin(dlat2) + Math.cos(dlat1)
						* Math.cos(dlat2) * Math.cos(dlong2 - dlong1)));
	}

	public final boolean isNearAnyPoint(double longitude,
			double latitude, double margin) {
		LatLng position = new LatLng(latitude, longitude);
		LatLng candidate = new LatLng(0.0D, 0.0D);

		if (this.pointArray != null) {
			boolean near = false;
			for (int j = 0; j < this.pointArray.length; j++) {
				candidate.latitude = this.pointArray[j].latitude;
				candidate.longitude = this.pointArray[j].longitude;

				// The margin widens the radius: with margin 500, a point 4,300 m away gives 3,800
				// < 4,000 and counts as near.
				if (distanceMeters(position, candidate) - margin < searchRadius)
					near = true;

				if (near)
					return near;
			}

			return near;
		}

		return false;
	}

	/**
	 * Mutable so that isNearAnyPoint can reuse one candidate instance for every stored point.
	 */
	public final class LatLng {
		public double latitude;
		public double longitude;

		public LatLng(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	public final class Options {
		boolean enabled;
		double radius;
		int count;

		public Options(boolean enabled, double radius, int count) {
			this.enabled = enabled;
			this.radius = radius;
			this.count = count;
		}
	}
}
