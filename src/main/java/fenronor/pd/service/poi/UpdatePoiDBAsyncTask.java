package fenronor.pd.service.poi;

import android.location.Location;
import android.os.AsyncTask;

/**
 * AsyncTask that handle fetching the POI data according to the provided location and scale.
 * The result is delivered by the {@link Callback} interface
 */
class UpdatePoiDBAsyncTask extends AsyncTask<Void,Void,String>{
	/**
	 * Each task makes its own client.
	 */
	private PoiClient client;
	private Callback callback;
	private Location location;
	private double scale;
	public interface Callback{
		void onSuccess(String response,Location location);
	}

	public UpdatePoiDBAsyncTask(Location location, double scale, Callback callback) {
		this.location = location;
		this.scale = scale;
		this.callback = callback;
		this.client = new PoiClient();
	}

	@Override
	protected String doInBackground(Void... params) {
		// Runs off the main thread; a null return reaches the callback as a failed update.
		return client.getPoiFromServer(location.getLatitude(), location.getLongitude(), scale);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		callback.onSuccess(result,location);
	}
}
