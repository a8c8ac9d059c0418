package fenronor.pd.service.destination;

import fenronor.pd.service.persistency.DestinationPersistency;
import fenronor.pd.service.util.Point;
import fenronor.pd.service.util.PointAndOrig;
import fenronor.pd.service.util.PredictedCluster;

import android.content.Context;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Grades the stored parking places for a given time from their weekly histograms: parkings in the
 * same hour of the week (and the hours beside it) first, then in the same part of the day on
 * weekdays, then on weekdays at all, then in the whole week.
 */
class DestinationPrediction {
	private static final int HOURS_IN_WEEK = 7 * 24;
	private static final int MORNING_START = 5;
	private static final int MORNING_END = 11;
	private static final int EVENING_START = 15;
	private static final int EVENING_END = 21;
	/** The histogram's weekdays are days 0 to 4 (Timestamp.getDay: 0 is Sunday). */
	private static final int LAST_WEEKDAY = 4;
	private static final long TOO_OLD_MILLIS = 30L * 24 * 60 * 60 * 1000;

	/**
	 * The places where the user parked in this hour of the week (or the hour before or after),
	 * whose latest parking is recent, best first.
	 */
	static List<PointAndOrig> getClosePredictedDestination(Timestamp timeStamp, Context context) {
		List<PointAndOrig> result = new ArrayList<PointAndOrig>();
		for (PredictedCluster cluster : getAllPredictedDestinations(timeStamp, context)) {
			if (cluster.getType() == PredictedCluster.POPULAR_IN_SPOT && !cluster.isTooOld()) {
				result.add(new PointAndOrig(cluster.getPoint().getLat(), cluster.getPoint().getLon()));
			}
		}
		return result;
	}

	/**
	 * Every stored place with its grade and type for the given time, best first.
	 */
	static List<PredictedCluster> getAllPredictedDestinations(Timestamp timeStamp, Context context) {
		List<PredictedCluster> result = new ArrayList<PredictedCluster>();
		int hour = timeStamp.getHours();
		int day = timeStamp.getDay();
		int index = day * 24 + hour;
		for (DestinationHistogram h : DestinationPersistency.getInstance(context).getAllDestinationHistograms()) {
			int type = PredictedCluster.CANDIDATE;
			int grade = h.histogramSum((index + HOURS_IN_WEEK - 1) % HOURS_IN_WEEK, index, (index + 1) % HOURS_IN_WEEK);
			if (grade > 0) {
				type = PredictedCluster.POPULAR_IN_SPOT;
			} else if (day <= LAST_WEEKDAY && hour >= MORNING_START && hour <= MORNING_END
					&& (grade = h.histogramWeekDaySum(MORNING_START, MORNING_END)) > 0) {
				type = PredictedCluster.POPULAR_IN_MORNING;
			} else if (day <= LAST_WEEKDAY && hour >= EVENING_START && hour <= EVENING_END
					&& (grade = h.histogramWeekDaySum(EVENING_START, EVENING_END)) > 0) {
				type = PredictedCluster.POPULAR_IN_EVENING;
			} else if (day <= LAST_WEEKDAY && (grade = h.histogramWeekDaySum(0, 23)) > 0) {
				type = PredictedCluster.POPULAR_IN_WEKKDAYS;
			} else if ((grade = h.histogramSum()) > 0) {
				type = PredictedCluster.POPULAR_IN_WEEK;
			}
			Timestamp recent = h.getRecentParkingEvent();
			boolean tooOld = recent == null || timeStamp.getTime() - recent.getTime() > TOO_OLD_MILLIS;
			result.add(new PredictedCluster(new Point(h.getLat(), h.getLon()), grade, type, tooOld, recent, h.getAddress()));
		}
		Collections.sort(result, new Comparator<PredictedCluster>() {
			@Override
			public int compare(PredictedCluster a, PredictedCluster b) {
				int rankA = a.getType() == PredictedCluster.CANDIDATE ? Integer.MAX_VALUE : a.getType();
				int rankB = b.getType() == PredictedCluster.CANDIDATE ? Integer.MAX_VALUE : b.getType();
				if (rankA != rankB) {
					return rankA < rankB ? -1 : 1;
				}
				return Integer.compare(b.getGrade(), a.getGrade());
			}
		});
		return result;
	}
}
