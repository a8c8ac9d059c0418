/*
 * Sends HTTP requests from static methods that share one set of server-address fields and one
 * table that decodeString reads. The static block first fills cipherBytes and seed, then builds
 * every default address with decodeString. The setters replace those addresses later, and some of
 * them wrap the given host in a decoded prefix and suffix. Each request method forms a URL from an
 * address and a sub-address, runs a GET or POST through Apache HttpClient and returns the response
 * body. Several of them go through executeRequest, which also sets the timeout and user agent and
 * leaves a result code in the shared mExceptionCode field.
 */
package fenronor.pd.service.util;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Holds no instance state. Every field and method is static, so the addresses and mExceptionCode
 * are shared by all callers in the process, and mExceptionCode reflects only the most recent
 * executeRequest call.
 */
public class ServerClient {

	//===========================================================================
	/**	Result of the last {@link #executeRequest(HttpClient, HttpRequestBase, int)}:
	 *	0 on success, otherwise an internal error code or the HTTP status code of the response. */
	public static int mExceptionCode;

	//===========================================================================
	// SERVERS (default)
	public static String PARKING_SERVER_ADDR					= null;
	/**
	 * These explicit null initializers run before the static block, because the block appears
	 * later in the class, so the block's decoded values are the ones that remain; moving the block
	 * above these declarations would let the nulls overwrite them.
	 */
	public static String TEST_SERVER_ADDR						= null;
	public static String HYPERLOCAL_SERVER_ADDR					= null;
	public static String PARKING_LOTS_SERVER 					= null;
	public static String YOURS_SERVER_ADDR      				= null;
	public static String KEEP_ALIVE_ADDR						= null;
	public static String TRAFFIC_SERVER_ADDR     				= null;
	public static String WIFI_STATIONARY_ADDR   				= null;
	public static String LOCATION_HISTORY_SERVER_ADDR 			= null;
	public static String CALENDAR_LOCATION_SERVER_ADDR 			= null;
	public static String ACCELEROMETER_LABELING_SERVER_ADDR 	= null;
	public static String WIFI_HISTORY_SERVER_ADDR 				= null;
	public static String USER_APPS_DATA_SERVER_ADDR 			= null;

	// SERVERS (common sub-addresses)
	public static final String PARKING_SERVER_DEFAULT_ENPOINT				= null;
	public static final String KEEP_ALIVE_DEFAULT_ENDPOINT					= null;
	public static final String TRAFFIC_DEFAULT_ENDPOINT						= null;
	public static final String WIFI_STATIONARY_DEFAULT_ENDPOINT				= null;
	public static final String LOCATION_HISTORY_DEFAULT_ENDPOINT			= null;
	public static final String CALENDAR_LOCATION_DEFAULT_ENDPOINT			= null;
	public static final String ACCELEROMETER_LABELING_DEFAULT_ENDPOINT		= null;
	public static final String WIFI_HISTORY_DEFAULT_ENDPOINT				= null;
	public static final String USER_APPS_DATA_DEFAULT_ENDPOINT				= null;

	//===========================================================================
	private static byte[]			cipherBytes;
	private static final String		unusedKey		= null;
	private static int 				rotateIndex = 0, rotateCount = 1;
	/**
	 * Set only by initCipherTable; the static block, postDataToServer and getRouteFromYOURS derive
	 * decodeString arguments from it, for example seed+1 is 32 while seed is 31.
	 */
	private static int 				seed;

	//===========================================================================
	//**	  STATIC INITIALIZERS
	//===========================================================================
	static{
		// Must come first, because every decodeString call below reads cipherBytes and seed, and
		// both are filled only here.
		initCipherTable();
		// Each call passes, in order, the last character index, the table offset and the
		// first-character key; the byte casts widen to the short and int parameters of
		// decodeString.
		PARKING_SERVER_ADDR = decodeString( (byte)-cipherBytes[607], (short)559, (byte)cipherBytes[5]);
		TEST_SERVER_ADDR		 	= decodeString( (byte)-cipherBytes[20], (short)cipherBytes[36], (byte)cipherBytes[5]);
		KEEP_ALIVE_ADDR				= decodeString( (byte)-cipherBytes[607], (short)cipherBytes[19], (byte)cipherBytes[5]);
		PARKING_LOTS_SERVER 	 	= decodeString( (byte)(cipherBytes[328]+1), (short)(cipherBytes[186]-1), (byte)cipherBytes[5]);
		HYPERLOCAL_SERVER_ADDR	 	= decodeString( (byte)-cipherBytes[20], (short)260, (byte)cipherBytes[5]);
		// With seed at 31 this key is 32, so the traffic address has 33 characters, and OR-ing 32
		// into 0x14f gives the table offset 0x16f, that is 367.
		byte vTrafficKey = (byte)(seed+1);
		TRAFFIC_SERVER_ADDR      	= decodeString( vTrafficKey, (short)(vTrafficKey | 0x14f), (byte)cipherBytes[5]);
		YOURS_SERVER_ADDR     	 	= decodeString( (byte)cipherBytes[12], (short)429, (byte)cipherBytes[5]);
		WIFI_STATIONARY_ADDR 	 	= decodeString( (byte)-cipherBytes[607], (short)399, (byte)cipherBytes[5]);
		LOCATION_HISTORY_SERVER_ADDR= decodeString( (byte)(seed+1), (short)280, (byte)cipherBytes[5]);
		// Same pattern: key 32 gives 33 characters read after offset 116, which is 32 | 0x54.
		byte vCalendarKey = (byte)(seed+1);
		CALENDAR_LOCATION_SERVER_ADDR= decodeString( vCalendarKey, (short)(vCalendarKey | 0x54), (byte)cipherBytes[5]);
		ACCELEROMETER_LABELING_SERVER_ADDR= decodeString( (byte)(seed+1), (short)589, (byte)cipherBytes[5]);
		WIFI_HISTORY_SERVER_ADDR	= decodeString( (byte)(seed+1), (short)727, (byte)cipherBytes[5]);
		// Key 32 again, with offset 32 | 0x1c7, which is 0x1e7 or 487.
		byte vUserAppsKey = (byte)(seed+1);
		USER_APPS_DATA_SERVER_ADDR	= decodeString( vUserAppsKey, (short)(vUserAppsKey | 0x1c7), (byte)cipherBytes[5]);
	}

	/**
	 * Stores the value as given, with no prefix or suffix, unlike setTEST_SERVER_ADDR.
	 */
	public static void setPARKING_SERVER_ADDR(String parkingSeverAddr) {
		// Sets the server address - typically called to overwrite the server
		// address found in library resources
		PARKING_SERVER_ADDR = parkingSeverAddr;
	}
	/**
	 * The prefix and suffix are decoded again on every call, so the stored value is prefix +
	 * testSeverAddr + suffix; a null argument is concatenated as the text null.
	 */
	public static void setTEST_SERVER_ADDR(String testSeverAddr) {
		// Sets the server address, wrapped in the fixed prefix and suffix
		TEST_SERVER_ADDR = decodeString( (byte)cipherBytes[45], (short)cipherBytes[66], (byte)cipherBytes[5]) + testSeverAddr
				+ decodeString( (byte)cipherBytes[5], (short)cipherBytes[109], (byte)-cipherBytes[33]);
	}
	public static void setKEEP_ALIVE_ADDR(String keepAliveAddr) {
		// Sets the server address - typically called to overwrite the server
		// address found in library resources
		KEEP_ALIVE_ADDR = keepAliveAddr;
	}
	public static void setPARKING_LOTS_SERVER(String parkingLotSeverAddr) {
		// Uses the same decoded prefix as setTEST_SERVER_ADDR, but the suffix comes from its own
		// key and offset.
		String vPrefix = decodeString( (byte)cipherBytes[45], (short)cipherBytes[66], (byte)cipherBytes[5]);
		byte vSuffixKey = (byte)cipherBytes[192];
		PARKING_LOTS_SERVER = vPrefix + parkingLotSeverAddr + decodeString( vSuffixKey, (short)(vSuffixKey | 0x2e2), (byte)-cipherBytes[33]);
	}
	public static void setHYPERLOCAL_SERVER_ADDR(String serverAddr) {
		// Built exactly like TEST_SERVER_ADDR, with the same decoded prefix and suffix around the
		// given host.
		HYPERLOCAL_SERVER_ADDR = decodeString( (byte)cipherBytes[45], (short)cipherBytes[66], (byte)cipherBytes[5]) + serverAddr
				+ decodeString( (byte)cipherBytes[5], (short)cipherBytes[109], (byte)-cipherBytes[33]);
	}
	public static void setTRAFFIC_SERVER_ADDR(String serverAddr) {
		TRAFFIC_SERVER_ADDR = serverAddr;
	}
	/**
	 * Fetches only from the parking server through getDataFromParkingServer and passes params and
	 * the read timeout along; that method's retries and empty-string results apply here.
	 */
	public static String getDataFromServerBoth(String params, String initParams, int customReadTimeout) {
		return getDataFromParkingServer(params, initParams, customReadTimeout);
	}
	public static void setWIFI_STATIONARY_ADDR(String serverAddr){
		WIFI_STATIONARY_ADDR = serverAddr;
	}
	public static void setLOCATION_HISTORY_SERVER_ADDR(String serverAddr){
		LOCATION_HISTORY_SERVER_ADDR = serverAddr;
	}
	public static void setCALENDAR_LOCATION_SERVER_ADDR(String serverAddr){
		CALENDAR_LOCATION_SERVER_ADDR = serverAddr;
	}
	public static void setACCELEROMETER_LABELING_SERVER_ADDR(String serverAddr){
		ACCELEROMETER_LABELING_SERVER_ADDR = serverAddr;
	}
	public static void setWIFI_HISTORY_SERVER_ADDR(String serverAddr){
		WIFI_HISTORY_SERVER_ADDR = serverAddr;
	}
	public static void setUSERAPPSDATA_LABELING_SERVER_ADDR(String serverAddr){
		USER_APPS_DATA_SERVER_ADDR = serverAddr;
	}

	/**
	 * Runs a GET on the full URL given, with a new DefaultHttpClient for each call; it returns the
	 * body of a 200 response or null, and mExceptionCode then tells which failure occurred.
	 */
	public static String getDataFromServerSingle(String data_to_send_req, int connection_timeout)
	{
		HttpGet httpget = new HttpGet(data_to_send_req);
		DefaultHttpClient httpclient;
		httpclient = new DefaultHttpClient();
		String rv =  executeRequest(httpclient, httpget, connection_timeout);
		return rv;
	}


	public static String getDataFromServerSingle(String server_addr, String sub_addr, String data_to_send_req, int connection_timeout)
	{
		// Plain concatenation, so any separator between host and path must already be in one of
		// the two parts.
		String addr = server_addr + sub_addr;

		HttpGet httpget = new HttpGet(addr);
		DefaultHttpClient httpclient;
		httpclient = new DefaultHttpClient();
		String rv =  executeRequest(httpclient, httpget, connection_timeout);
		return rv;
	}


	public static String getDataFromServerSingleAndroid(String server_addr, String sub_addr, String data_to_send_req, int connection_timeout)
	{
		String addr = server_addr + sub_addr;

		HttpGet httpget = new HttpGet(addr);
		AndroidHttpClient httpClient;
		// AndroidHttpClient.newInstance takes a user-agent string, decoded here; executeRequest
		// later sets a user agent again on the same client's params.
		httpClient = AndroidHttpClient.newInstance(decodeString( (byte)cipherBytes[45], (short)165, (byte)cipherBytes[225]));
		String rv;
		try {
			rv =  executeRequest(httpClient, httpget, connection_timeout);
		}
		finally {
			// AndroidHttpClient must be closed to release its connection manager. The finally
			// block closes it even when executeRequest throws an exception it does not catch.
			httpClient.close();
		}
		return rv;
	}
	//---------------------------------------------------------------------
	/**
	 *  Posts the given data, compressed, to the server.
	 *  @param	pContext		the context in which the call was placed
	 *  @param	pServerAddr		the URL being posted to
	 *  @param	pData			the data to be uploaded
	 *  @param	pServerSubAddr	the sub-address appended to the server URL
	 *  @param	pMyParams		not used
	 *  @param	pTmoutMillis	the timeout passed to the request
	 *  @param	pReqHeaders		any headers to be included with the request being generated
	 *  @return	the body of the response from the server, or null on failure */
	public static String postDataToServer(Context pContext, String pServerAddr, String pData, String pServerSubAddr, String pMyParams, int pTmoutMillis, Header[] pReqHeaders ){
		//============================
		//**	  INFO & PARAMS
		String 		    vUrlX = pServerAddr + pServerSubAddr;
		DefaultHttpClient 	vHttpClient;
		HttpPost 			vHttpPost;
		AbstractHttpEntity 	vMyEntity;
		String 			a_result;
		//============================
		//**	  POST
		try{
			byte vCharsetKey = (byte)cipherBytes[68];
			// The data is turned into bytes with the decoded charset name. getCompressedEntity
			// gzips those bytes only when they reach the platform's minimum gzip size, and
			// otherwise wraps them uncompressed.
			vMyEntity = AndroidHttpClient.getCompressedEntity( pData.getBytes( decodeString( vCharsetKey, (short)(vCharsetKey | 0x222), (byte)cipherBytes[196]) ), pContext.getContentResolver() );
		}
		catch(Exception e){
			NotificationLogManager loggingManager = NotificationLogManager.getInstance();
			// Any failure here, such as a null pData or pContext or an unknown charset, is logged
			// and returns null before executeRequest runs, so mExceptionCode keeps the value the
			// previous request left.
			loggingManager.log(ServiceLoggingSettings.LogType.GENERAL, decodeString( (byte)(seed-2), (short)519, (byte)(seed+3)));
			return null;
		}

		vHttpClient = new DefaultHttpClient();
		vHttpPost      = new HttpPost( vUrlX );
		vHttpPost.setEntity( vMyEntity );
		// setHeaders replaces every header already on the request with the given array; null
		// leaves the request as built.
		if(pReqHeaders != null)
			vHttpPost.setHeaders(pReqHeaders);
		// The result and mExceptionCode come from executeRequest, which also sets pTmoutMillis as
		// the timeout parameter on this fresh client.
		a_result = executeRequest( vHttpClient, vHttpPost, pTmoutMillis);

		return a_result;
	}

	//===========================================================================
	public static void sendDataToServer(String pServerAddr, Map<String,String> pData, String pServerSubAddr, int pReadCalasTimeoutMillis) {
		//============================
		//**	  INFO & PARAMS
		HttpClient          vClient = new DefaultHttpClient();
		// Same decoded parameter name that getDataFromServer fills with connection_timeout, here
		// fixed at 30000.
		vClient.getParams().setParameter( decodeString( (byte)cipherBytes[12], (short)469, (byte)cipherBytes[5]), 30000 );

		// Posts to pServerAddr exactly as given.
		HttpPost            vPost   = new HttpPost( pServerAddr );


		//============================
		//**	  POST
		try{
			// With null pData the POST is sent without a body.
			if( pData != null ) {
				//create list of name-value params
				List<NameValuePair> vNameValuePairs = new ArrayList<NameValuePair>(pData.size());

				// Each map entry becomes one form field, in the map's iteration order.
				for(Iterator<Map.Entry<String, String>> vIter = pData.entrySet().iterator(); vIter.hasNext(); ) {
					Map.Entry<String,String> vEntry = vIter.next();
					vNameValuePairs.add( new BasicNameValuePair( vEntry.getKey(), vEntry.getValue() ) );
				}

				//set form as entity of the request
				UrlEncodedFormEntity vEntity = new UrlEncodedFormEntity( vNameValuePairs );
				vPost.setEntity( vEntity );
			}
			// The response is neither read nor consumed, and any exception is swallowed, so the
			// caller learns nothing about the outcome; mExceptionCode is not touched either.
			vClient.execute( vPost );
		}
		catch( Exception e ){
			// failures are ignored
		}
	}

	//---------------------------------------------------------------------
	public static String getDataFromServer(String server_addr, String sub_addr, String data_to_send_req, int connection_timeout) {
		String addr = server_addr + sub_addr;
		HttpClient httpclient = new DefaultHttpClient();
		String result = null;
		try{
			HttpGet httpget = new HttpGet(addr);
			// Sets the timeout parameter directly instead of going through executeRequest, so
			// neither mExceptionCode nor the user agent is set here.
			httpclient.getParams().setParameter(decodeString( (byte)cipherBytes[12], (short)469, (byte)cipherBytes[5]), connection_timeout);
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity resEntity = response.getEntity();
			// Any status other than 200, or a missing entity, returns null, since result is still
			// null at this point.
			if (response.getStatusLine().getStatusCode() != 200 || resEntity == null) {
				return result;
			}
			// Read the content stream in chunks of 256 bytes
			InputStream is = resEntity.getContent();
			StringBuffer sb = new StringBuffer();
			byte[] chunk = new byte[256];
			int read;
			while( (read = is.read(chunk)) != -1) {
				// Each chunk of up to 256 bytes is decoded on its own with the decoded charset
				// name and appended to the buffer.
				sb.append( new String(chunk, 0, read, decodeString( (byte)cipherBytes[32], (short)780, (byte)cipherBytes[196])) );
				chunk = new byte[256];
			}
			return sb.toString();
		}
		catch(Exception ex) {
			// Every exception yields null, including the IllegalArgumentException that HttpGet
			// throws for a malformed URL.
			return result;
		}
	}

	//---------------------------------------------------------------------
	public static String getDataFromParkingServer(String params, String initParams,
			int customReadTimeout) {

		// PARKING_SERVER_ADDR is read at call time, so a setter call affects every later request.
		String url = PARKING_SERVER_ADDR + params;

		// Starts as the empty string, so every failure path below returns "" rather than null.
		String result = "";
		HttpResponse response = null;
		// up to 10 attempts until the request goes through
		for(int i = 0; i < 10; i++){

			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				httpclient.getParams().setParameter(decodeString( (byte)cipherBytes[12], (short)469, (byte)cipherBytes[5]), customReadTimeout);
				response = httpclient.execute(httpget);
				// Any response ends the retries, whatever its status; only a thrown exception
				// leads to another attempt, which starts at once with a fresh client.
				break;
			}
			catch(Exception ex){
				// Adds one to the service's shared counter for each failed attempt, so ten
				// failures add ten.
				MobilityService.mExceptions++;
				try{
					// Looks up the active network only to name it in the failure text; when no
					// network is active, netName stays empty.
					ConnectivityManager connManager = (ConnectivityManager) (MobilityService.myContext).getSystemService(decodeString( (byte)cipherBytes[370], (short)356, (byte)cipherBytes[109]));
					NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();

					String netName = "";
					if (mNetworkInfo != null)
						netName = mNetworkInfo.getTypeName();

					if (response != null) {
						MobilityService.mExceptionStr = decodeString( (byte)cipherBytes[370], (short)621, (byte)cipherBytes[192]) + response.getStatusLine().getStatusCode()
								+ decodeString( (byte)cipherBytes[106], (short)148, (byte)cipherBytes[182]) + netName;
					}
					else {
						// mExceptionStr is overwritten on each failed attempt, so after ten
						// failures it describes the last one.
						MobilityService.mExceptionStr = decodeString( (byte)cipherBytes[370], (short)621, (byte)cipherBytes[192]) + ex
								+ decodeString( (byte)cipherBytes[106], (short)148, (byte)cipherBytes[182]) + netName;
					}
				}
				catch(Exception e) {
					// the failure details are optional
				}
			}
		}

		// Null here means all ten attempts threw, and result then stays empty.
		if( response != null ) {
			try{
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity resEntity = response.getEntity();
					// Read the content stream as long stream

					if( resEntity != null ) {
						InputStream is = resEntity.getContent();
						StringBuffer sb = new StringBuffer();
						int ch;
						// Reads one byte at a time and appends it as a char, so each byte becomes
						// one char in 0–255 and no charset decoding takes place.
						while( (ch = is.read()) != -1) {
							sb.append( (char)ch );
						}
						result = sb.toString();
					}
				}
			}
			catch(Exception ex) {
				// A read error discards any partial text and returns the empty string.
				return "";
			}
		}
		return result;
	}

	//---------------------------------------------------------------------
	/**	Executes the request and returns the body of a 200 response, or null;
	 *	the outcome is left in {@link #mExceptionCode}. */
	private static String executeRequest(HttpClient pClient, HttpRequestBase pRequest, int pTimeoutMillis) {
		// The timeout is set on the client's own params, so it stays on that client; every caller
		// in this class passes a freshly made client.
		HttpParams vParams = pClient.getParams();
		byte vParamKey = (byte)cipherBytes[239];
		vParams.setParameter(decodeString( vParamKey, (short)(vParamKey | 0x1a9), (byte)cipherBytes[5]), pTimeoutMillis);
		HttpProtocolParams.setUserAgent(vParams, decodeString( (byte)cipherBytes[225], (short)312, (byte)cipherBytes[225]));
		// Reset before the call so that a code left by an earlier request cannot carry over into
		// this one.
		mExceptionCode = 0;
		HttpResponse vResponse;
		try {
			// A ClientProtocolException maps to 1, an IOException to 2 and a NullPointerException
			// to 8, and each returns null at once; any other runtime exception propagates to the
			// caller.
			vResponse = pClient.execute(pRequest);
		}
		catch (ClientProtocolException e) {
			mExceptionCode = 1;
			return null;
		}
		catch (IOException e) {
			mExceptionCode = 2;
			return null;
		}
		catch (NullPointerException e) {
			mExceptionCode = 8;
			return null;
		}

		String vResult = null;
		HttpEntity vEntity = vResponse.getEntity();
		// The status line is checked for null because its absence is reported below as code 6.
		if (vResponse.getStatusLine() != null && vResponse.getStatusLine().getStatusCode() == 200 && vEntity != null) {
			try {
				vEntity = vResponse.getEntity();
				byte vCharsetKey = (byte)cipherBytes[68];
				vResult = EntityUtils.toString(vEntity, decodeString( vCharsetKey, (short)(vCharsetKey | 0x222), (byte)cipherBytes[196]));
			}
			catch (IOException e) {
				mExceptionCode = 5;
				vResult = null;
			}
			finally {
				try {
					// consumeContent runs even when toString failed. If it throws, code 7 replaces
					// 5 or 0, and a body that was already read is still returned.
					vEntity.consumeContent();
				}
				catch (IOException e) {
					mExceptionCode = 7;
				}
			}
		}

		// no body and no error so far: report the HTTP status (6 if there is none)
		if (vResult == null && mExceptionCode == 0) {
			if (vResponse.getStatusLine() != null) {
				// Example: a 404 response has no body read, so vResult is null and the code
				// becomes 404. A 200 response with no entity likewise ends with code 200.
				mExceptionCode = vResponse.getStatusLine().getStatusCode();
			}
			else {
				mExceptionCode = 6;
			}
		}
		return vResult;
	}

	//---------------------------------------------------------------------
	public static String getRouteFromYOURS(String pFromLat, String pFromLon, String pToLat, String pToLon, String pReserved, int pTimeoutMillis, String pParams) {
		// The URL is a decoded base, decoded separators around the four coordinates and pParams,
		// and a decoded tail; the arguments go in as given, without URL encoding.
		String vBase = decodeString( (byte)(seed | 0x40), (short)632, (byte)cipherBytes[5]);
		String vSep1 = decodeString( (byte)cipherBytes[109], (short)554, (byte)cipherBytes[117]);
		byte vSep2Key = (byte)cipherBytes[109];
		String vSep2 = decodeString( vSep2Key, (short)(vSep2Key | 0x30a), (byte)cipherBytes[117]);
		byte vSep3Key = (byte)cipherBytes[109];
		String vUrl = vBase + pFromLat + vSep1 + pFromLon + vSep2 + pToLat
				+ decodeString( vSep3Key, (short)(vSep3Key | 0x15a), (byte)cipherBytes[117]) + pToLon
				+ decodeString( (byte)cipherBytes[28], (short)548, (byte)cipherBytes[117]) + pParams
				+ decodeString( (byte)cipherBytes[196], (short)cipherBytes[109], (byte)cipherBytes[117]);
		// Uses its own client and timeout parameter rather than executeRequest, so mExceptionCode
		// is left untouched.
		HttpClient vClient = new DefaultHttpClient();
		String vResult = null;
		HttpGet vGet = new HttpGet(vUrl);
		try {
			vClient.getParams().setParameter(decodeString( (byte)cipherBytes[12], (short)469, (byte)cipherBytes[5]), pTimeoutMillis);
			HttpResponse vResponse = vClient.execute(vGet);
			HttpEntity vEntity = vResponse.getEntity();
			if (vResponse.getStatusLine().getStatusCode() == 200 && vEntity != null) {
				InputStream vContent = vEntity.getContent();
				StringBuffer vBuffer = new StringBuffer();
				int vChar;
				// Reads byte by byte into chars, as getDataFromParkingServer does.
				while ((vChar = vContent.read()) != -1) {
					vBuffer.append((char) vChar);
				}
				vResult = vBuffer.toString();
			}
		}
		catch (Throwable t) {
			// any failure leaves the route empty
		}
		// Null on any non-200 status, a missing entity or any thrown error, since even Throwable
		// is caught.
		return vResult;
	}

	//===========================================================================
	private static void initCipherTable() {
		// decodeString reads this table as a running sum: for a string read after offset p, entry
		// p+4+k is the difference between characters k-1 and k, and entry p+4 itself is never
		// read.
		cipherBytes = new byte[]{44, 125, -17, -125, 12, 0, -4, -54, -11, 0, 64, -5, 18, 1, -55, -12, -11, 70, -11, 24, -20, 13,
				-53, 48, -12, 15, -2, -5, 2, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, 2, -61, 51, 13, -13, 6, 8, -8,
				-57, 53, 12, -2, -62, 50, 15, -7, -58, 60, -60, 12, 0, -4, -54, -11, 0, 6, -1, -6, 4, 0, 3, -7, 9, -7,
				-2, 3, 6, 2, -10, 12, 0, -4, -54, -11, 0, 6, -1, -6, 4, 0, 3, -7, 3, 1, 6, -10, 4, -2, 7, -8, 65, -1,
				-6, -58, 65, -15, 17, -7, -2, 5, -7, -8, 13, 3, 5, -1, -69, 66, -8, 8, -49, 12, 0, -4, 3, -57, -11, 0,
				54, -4, 15, -7, -6, 9, -62, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2, -62, 50, 15, -7, -58, 52, 9, -61,
				67, 12, -1, 0, -9, -2, 17, -11, 6, -1, -78, 84, 5, -9, -11, -43, -26, 45, -10, 14, -3, -6, -5, 12, 0,
				-4, -54, -11, 0, 72, 0, 0, -73, 75, -10, 6, -3, -4, -13, 21, -13, -2, -6, 19, -11, 6, -1, -64, 65, 3,
				-11, -56, 50, 15, -7, -58, 2, -3, 2, -1, 56, 8, 4, -6, 2, 3, -13, -55, 66, -8, 8, -49, 39, 9, 3, -5,
				-12, 19, -55, 46, 2, -1, -70, 50, -43, 44, 22, 6, -3, 1, -70, 54, 9, -3, -4, 9, 6, -58, 61, 0, 0, -73,
				51, 13, -13, 6, 8, -8, -57, 53, 12, -2, 12, 0, -4, -54, -11, 0, 2, -1, 7, -9, 4, -1, -3, 3, -1, 5, -7,
				6, 1, -6, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, 3, -4, -58, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2,
				-62, 50, 15, -7, -58, 61, -4, -57, 47, -15, 2, 5, -3, -56, 27, 44, 0, -4, -45, 41, -3, -4, 9, 6, -69,
				38, -7, -13, 21, -21, 8, 3, -11, 1, 10, -7, -37, 8, 66, -9, 21, -21, -65, 17, -3, 6, -11, 78, -8, 3, -1,
				-49, 12, -1, 0, -9, -2, 17, -11, 13, -13, 11, 5, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, -21, -2,
				-36, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2, -62, 50, 15, -7, -58, 69, -2, -67, 12, 0, -4, 3, -57, -11,
				0, 54, -4, 15, -7, 14, -73, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2, -62, 50, 15, -7, -58, 72, -72, 12,
				0, -4, -54, -11, 0, 6, -1, -6, 10, -5, -5, 6, 0, -6, 9, -3, -5, 12, 0, -4, -66, 53, 12, -1, 0, -9, -2,
				17, -11, 6, -1, -64, 70, -11, 4, -8, 10, 6, -1, 12, 0, -4, -66, 69, -4, -12, 8, -6, 15, -70, 70, -11, 4,
				-8, 10, 6, -1, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, -20, -20, -19, 51, 13, -13, 6, 8, -8, -57, 53,
				12, -2, -62, 50, 15, -7, -58, 70, -20, -50, 27, 8, 3, -7, -1, -68, 84, -5, -79, 67, 12, -2, 3, 2, -13,
				14, 0, -83, 84, -12, -3, -69, 69, 9, 6, -11, 11, -11, 16, 80, -57, -1, -14, -25, 11, 64, 6, 3, -1, -49,
				12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, 7, -66, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2, -62, 50, 15,
				-7, -58, 65, -65, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, -40, 11, -30, 51, 13, -13, 6, 8, -8, -57,
				53, 12, -2, -62, 50, 15, -7, -58, 50, 11, -61, 33, -19, 19, 1, -2, -83, 35, 44, -11, 1, -69, 12, 0, -4,
				-54, -11, 0, 72, 0, 0, -73, 75, -10, 6, -3, -4, -13, 21, -13, -2, -6, 19, -11, 6, -1, -64, 65, 3, -11,
				-56, 50, 15, -7, -58, 2, -3, 2, -1, 56, 8, 4, -6, 2, 3, -13, -55, 66, -8, 8, -49, 39, 9, 3, -5, -12, 19,
				-55, 46, 2, -1, -70, 50, -43, 44, 22, 6, -3, 1, -70, 54, 9, -3, -4, 9, 6, -58, 61, 0, 0, -73, 51, 13,
				-13, 6, 8, -8, -57, 53, 12, -2, -71, 64, 6, -11, 19, -55, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7,
				-18, -15, -26, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2, -62, 50, 15, -7, -58, 72, -15, -57, 65, -1, -6,
				-58, 65, -15, 17, -7, -2, 5, -7, -8, 13, 3, 5, -1, -69, 66, -8, 8, -49, -1, -14, -14, 78, -8, -11, 19,
				-55};
		// Set after the table but still before the static block first uses it.
		seed = 31;
	}

	//===========================================================================
	/**
	 *  Decodes a string from {@link #cipherBytes}.
	 *  @param  pFillByte the index of the last character (length - 1)
	 *  @param  pOffset the table position the decoding steps are read after
	 *  @param  pPrimKeyOffset the key the first character is derived from
	 *  @return the decoded, interned string */
	private static String decodeString( short pFillByte, short pOffset, int pPrimKeyOffset ) {
		// Four entries past pOffset are skipped, so the first step that is read is
		// table[pOffset+5].
		int index = pOffset + 4;
		// The first character is 104 minus the key. Example: with pFillByte 1 and key 4, the first
		// character is 100 and the second is 100 plus table[pOffset+5].
		int value = 104 - pPrimKeyOffset;
		byte[] table = cipherBytes;
		// pFillByte must be zero or more, because the array holds pFillByte + 1 characters;
		// pOffset + 4 + pFillByte must stay inside the table.
		byte[] toret = new byte[pFillByte + 1];
		int last = toret.length - 1;
		int step = index;
		int pos = 0;
		if (table == null) {
			value = last;
		}
		else {
			// the first character is the key itself
			index++;
			// The (byte) cast keeps only the low eight bits, so running sums outside -128..127
			// wrap.
			toret[pos] = (byte) value;
			if (pos == last) {
				// A one-character string returns here, before any table entry is read.
				return new String(toret, 0).intern();
			}
			step = table[index];
			pos++;
		}
		// every following character adds the next table byte to the previous one
		while (true) {
			value += step;
			rotateCount = (rotateIndex + 77) % 128;
			index++;
			// Each character is the previous one plus the step that was read on the iteration
			// before.
			toret[pos] = (byte) value;
			if (pos == last) {
				break;
			}
			step = table[index];
			pos++;
		}

		// new String(bytes, 0) sets the high byte of every char to zero, mapping each byte to a
		// char in 0–255. intern() then returns the pooled instance, so equal decoded strings share
		// one object.
		return new String(toret,0).intern();
	}
}
