/*
 * Runs one HTTP GET off the main thread to look up a location and returns the response text on the
 * main thread. The base URL is HttpClientHelper.poiUrl when that is set, otherwise the configured
 * path. Four query parameters are appended: latitude, longitude, the component's code and the
 * configured host, with parameter names from ConnectionConfig.decodeString.
 */
package fenronor.mobility.internal;

import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

final class LocationFetcher extends AsyncTask
{
  private Location location;
  private ComponentHolder component;
  private LocationResultCallback callback;
  private ConnectionConfig config;

  public LocationFetcher(String url, Location location, ComponentHolder componentHolder, LocationResultCallback resultCallback)
  {
    this.location = location;
    this.component = componentHolder;
    this.callback = resultCallback;

    this.config = new ConnectionConfig(url, componentHolder.third.label);
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    ConnectionConfig addressConfig = this.config;
    double d1 = this.location.getLatitude();
    double d2 = this.location.getLongitude();
    // The code is widened to double, so an int code of 5 is sent as "5.0".
    double d3 = this.component.third.code;

    Uri.Builder builder = Uri.parse(HttpClientHelper.poiUrl != null ? HttpClientHelper.poiUrl : addressConfig.path).buildUpon();
    byte b1 = (byte) (ConnectionConfig.encodedPath[0] - 1);

    byte b2 = (byte)( b1 - 5 );
    byte b3 = (byte)( b2 + 5);

    builder = builder.appendQueryParameter(ConnectionConfig.decodeString(b1, b2, b3).intern(), String.valueOf(d1));

    b1 = (byte) (ConnectionConfig.encodedPath[0] - 1);
    b2 = (byte)( b1 - 4 );
    b3 = (byte)( b2 + 2 );

    builder = builder.appendQueryParameter(ConnectionConfig.decodeString(b1, b2, b3).intern(), String.valueOf(d2));

    b1 = (byte) ConnectionConfig.encodedPath[9];
    b2 = (byte)( b1 - 2 );
    b3 = (byte)( b2 | 0x7 );

    builder = builder.appendQueryParameter(ConnectionConfig.decodeString(b1, b2, b3).intern(), String.valueOf(d3));

    b1 = (byte)0;
    b2 = (byte)0;
    b3 = (byte)0;

    String word = ConnectionConfig.decodeString(b1, b2, b3);
    String str = addressConfig.host;
  
    return HttpClientHelper.httpGetDefault(builder.appendQueryParameter(word.intern(), str).build().toString());
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    String response = (String) result;
    super.onPostExecute(response);

    // The callback gets the response together with the Location and ComponentHolder given to the
    // constructor, so it can match each result to its request.
    this.callback.onResult(response, this.location, this.component);
  }

  public static abstract interface LocationResultCallback
  {
    public abstract void onResult(String response, Location loc, ComponentHolder componentHolder);
  }
}
