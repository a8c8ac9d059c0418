package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
 * Static helper for HTTP calls. Every request builds a new client, so no connection state is
 * shared between calls. Only the static fields below carry over, and concurrent callers share
 * lastErrorCode.
 */
public final class HttpClientHelper {

    static private final int READ_BUFFER_SIZE = 256;

    private static final int HTTP_ERROR_PROTOCOL = 1;
    private static final int HTTP_ERROR_IO = 2;
    private static final int HTTP_ERROR_EXCEPTION = 5;
    private static final int HTTP_ERROR_NO_STATUS_LINE = 6;
    private static final int HTTP_ERROR_CONSUME = 7;
    private static final int HTTP_ERROR_NULLPOINT = 8;

    private static byte[] encodedData;

    static {
        // Must run first, because every decodeString call reads encodedData.
        initEncodedData();
        baseUrl = decodeString(encodedData[337], 464, encodedData[100]);
        serverUrl = decodeString(encodedData[337], encodedData[36], encodedData[552]);
        apiPath = decodeString(encodedData[337], encodedData[19], encodedData[100]);
        token = decodeString(encodedData[337], 272, (byte) (encodedData[10] - 1));
        secret = decodeString(encodedData[337], (short) (encodedData[337] | 0x106), (byte) (encodedData[261] - 1));
        deviceId = decodeString(encodedData[337], 304, encodedData[100]);
        sessionKey = decodeString(encodedData[337], 185, (byte) (encodedData[10] - 1));
        region = decodeString(encodedData[337], 116, (byte) (encodedData[10] - 1));
        locale = decodeString(encodedData[337], (short) (encodedData[337] | 0x1a6), (byte) (encodedData[10] - 1));
        appId = decodeString(encodedData[337], (short) (encodedData[337] | 0x230), (byte) (encodedData[10] - 1));
        version = decodeString(encodedData[337], 392, (byte) (encodedData[10] - 1));
    }

    public static String baseUrl;
    /** The POI fetch address when the service's settings give one; LocationFetcher's own otherwise. */
    public static String poiUrl;
    public static String serverUrl;
    public static String apiPath;

    public static String token;
    public static String secret;
    public static String deviceId;

    public static String sessionKey;
    public static String region;
    public static String locale;
    public static String appId;
    public static String version;

    static public int lastErrorCode;

    static public void setBaseUrl(String baseUrl) {
        HttpClientHelper.baseUrl = baseUrl;
    }

    static public void setServerUrl(String serverUrl) {
        // The given serverUrl is wrapped between two decoded fragments, unlike the other setters,
        // which store their argument as is.
        HttpClientHelper.serverUrl = decodeString(encodedData[337], encodedData[66], (byte) (encodedData[66] & 0x59)) + serverUrl + decodeString(encodedData[3], encodedData[109], (byte) (encodedData[109] | 0x5a));
    }

    static public void setApiPath(String apiPath) {
        HttpClientHelper.apiPath = apiPath;
    }

    /**
     * Both lifecycle hooks are empty because each request creates and drops its own client.
     */
    static public void init() {
    }

    static public void release() {
    }

    public static void setToken(String token) {
        HttpClientHelper.token = token;
    }

    static public void setDeviceId(String deviceId) {
        HttpClientHelper.deviceId = deviceId;
    }

    static public void setSessionKey(String sessionKey) {
        HttpClientHelper.sessionKey = sessionKey;
    }

    static public void setRegion(String region) {
        HttpClientHelper.region = region;
    }

    static public void setLocale(String locale) {
        HttpClientHelper.locale = locale;
    }

    static public void setAppId(String appId) {
        HttpClientHelper.appId = appId;
    }

    static public void setVersion(String version) {
        HttpClientHelper.version = version;
    }

    static public String httpGetDefault(String requestUrl) {
        HttpGet httpget = new HttpGet(requestUrl);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // Uses a longer 90000 ms timeout, where the other request helpers use 30000 ms.
        return executeRequest((DefaultHttpClient) httpClient, httpget, 90000);
    }

    static public String httpGetPath(String path, String requestParameters) {
        String requestUrl = path + requestParameters;
        HttpGet httpget = new HttpGet(requestUrl);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        return executeRequest(httpClient, httpget, 30000);
    }

    static public String postCompressed(MobilityService mobilityService, String path, String data, String requestParameters, Header[] headers) {
        String requestUrl = path + requestParameters;
        AbstractHttpEntity entity;

        // Compresses data and prepares entity
        try {
            // If encoding or compression throws, the error is only logged and the caller gets
            // null, with lastErrorCode left unchanged.
            byte[] data1 = data.getBytes(decodeString(encodedData[49], 455, (byte) 91));
            entity = AndroidHttpClient.getCompressedEntity(data1, mobilityService.getContentResolver());
        } catch (Exception e) {
            Logger.getInstance().log(EventTypes.EventType.ERROR, decodeString(encodedData[239], 424, encodedData[117]));
            return null;
        }

        // Creates body of the request
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(requestUrl);
        post.setEntity(entity);
        if (headers != null) {
            // Replaces any headers already on the request with the supplied array; null leaves
            // them as they are.
            post.setHeaders(headers);
        }

        // Executes request
        return executeRequest(client, post, 30000);
    }

    /**
     * Fire-and-forget. The response is never read or consumed, and any failure, including a null
     * map, returns silently.
     */
    static public void postFormData(String url, HashMap<String, String> data) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(decodeString(encodedData[337], 374, (byte) (encodedData[261] - 1)), 30000);
        HttpPost httpost = new HttpPost(url);

        // Encodes post data
        try {
            int sz = data.size();
            ArrayList<NameValuePair> postParameters = new ArrayList<>(sz);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                postParameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            httpost.setEntity(new UrlEncodedFormEntity(postParameters, decodeString(encodedData[49], 455, (byte) 91)));
        } catch (Exception e) {
            return;
        }
        try {
            httpclient.execute(httpost);
        } catch (Exception e) {
        }
    }

    static public String httpGetWithTimeout(String path, String requestParameters, int millis) {
        // Any status other than 200 returns null before the body is read.
        int RESPONSE_SUCCESS_CODE = 200;

        String resultString = null;
        String requestUrl = path + requestParameters;
        HttpResponse response;
        HttpClient client = new DefaultHttpClient();

        HttpEntity entity;

        // Tries to retrieve the page
        try {
            // Every exception is swallowed. resultString is assigned only after the whole body has
            // been read, so a read that fails part way returns null rather than partial text.
            HttpGet httpGet = new HttpGet(requestUrl);
            client.getParams().setParameter(decodeString(encodedData[337], 374, (byte) (encodedData[261] - 1)), millis);
            response = client.execute(httpGet);
            entity = response.getEntity();

            // Validates response
            switch (response.getStatusLine().getStatusCode() == RESPONSE_SUCCESS_CODE?82:49) {
                case 82:
                    break;
                default:

                    return null;
            }

            // Extracts data as string
            if (entity != null) {
                try {
                    final InputStream inputStream = entity.getContent();
                    final StringBuffer out = new StringBuffer();
                    byte[] buffer = new byte[READ_BUFFER_SIZE];
                    int read;
                    while (-1 != (read = inputStream.read(buffer))) {
                        out.append(new String(buffer, 0, read, decodeString(encodedData[49], 685, (byte) 92)));
                        // A fresh buffer is allocated for each chunk, and each chunk is decoded on
                        // its own.
                        buffer = new byte[READ_BUFFER_SIZE];
                    }
                    resultString = out.toString();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        return resultString;
    }


    /**
     * Returns the body on HTTP 200, otherwise null. On null, lastErrorCode holds one of the small
     * codes above or the HTTP status. These cannot clash, because status codes are 100 or higher.
     * Runtime exceptions other than NullPointerException are not caught and propagate.
     */
    private static String executeRequest(DefaultHttpClient client, HttpRequestBase requestBase, int timeout) {
        // Creates response holder
        HttpResponse response;

        // Configures request parameters and user agent
        HttpParams httpParameters = client.getParams();
        httpParameters.setParameter(decodeString(encodedData[337], 352, (byte) -encodedData[321]), timeout);
        HttpProtocolParams.setUserAgent(httpParameters, decodeString(encodedData[531], 217, encodedData[579]));
        // Reset before each request, so a leftover value from an earlier call can never mark this
        // call as failed.
        lastErrorCode = 0; // clears last error code

        // Executes request
        try {
            response = client.execute(requestBase);
        } catch (ClientProtocolException e) {
            lastErrorCode = HTTP_ERROR_PROTOCOL;
            return null;
        } catch (IOException e) {
            lastErrorCode = HTTP_ERROR_IO;
            return null;
        } catch (NullPointerException e) {
            lastErrorCode = HTTP_ERROR_NULLPOINT;
            return null;
        }

        String resultString = null;
        HttpEntity entity;
        entity = response.getEntity();

        // Process response
        if (response.getStatusLine() != null
                && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                && entity != null) {
            // The entity is consumed in finally even when extraction fails. A failure to consume
            // overwrites HTTP_ERROR_EXCEPTION with HTTP_ERROR_CONSUME.
            try {
                entity = response.getEntity();
                resultString = EntityUtils.toString(entity, decodeString(encodedData[49], 455, (byte) 91));
            } catch (IOException e) {
                lastErrorCode = HTTP_ERROR_EXCEPTION;
            } finally {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                    lastErrorCode = HTTP_ERROR_CONSUME;
                }
            }
        }
        // A body that was read is returned even if consuming afterwards set lastErrorCode to
        // HTTP_ERROR_CONSUME.
        if (resultString != null) {
            return resultString;
        }
        if (lastErrorCode != 0) {
            return null;
        }

        // Without content and without error, the status is kept as error code
        if (response.getStatusLine() == null) {
            lastErrorCode = HTTP_ERROR_NO_STATUS_LINE;
            return null;
        }
        lastErrorCode = response.getStatusLine().getStatusCode();
        return null;
    }

    /**
     * The URL is assembled from the arguments with decoded separators between them. Null arguments
     * become the text "null".
     */
    static public String fetchQuery(String host, String hostDev, String port, String path, String msisdn) {

        // Builds http request
        String requestUrl = decodeString(encodedData[337], 537, encodedData[5]) + host + decodeString(encodedData[45], 459, (byte) 90) + hostDev + decodeString(encodedData[45], 688, (byte) 90) + port + decodeString(encodedData[45], 256, (byte) 90) + path + decodeString(encodedData[45], 453, (byte) 93) + msisdn + decodeString(encodedData[45], encodedData[109], (byte) (encodedData[552] + 1));
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(requestUrl);

        // Executes request and returns its result
        String result = null;
        try {
            // 8_00_0 is 8000 ms; the underscores do not change the value.
            client.getParams().setParameter(decodeString(encodedData[337], 374, (byte) (encodedData[261] - 1)), 8_00_0);
            HttpResponse responseGet = client.execute(get);
            HttpEntity resEntityGet = responseGet.getEntity();
            switch (responseGet.getStatusLine().getStatusCode() == HttpStatus.SC_OK?13:27) {
                case 13:
                    break;
                default:

                    return null;
            }
            if (resEntityGet != null) {
                InputStream iStream = resEntityGet.getContent();
                StringBuffer stringBuffer = new StringBuffer();
                int s = iStream.read();
                while (s != -1) {
                    // Each byte becomes one char (0 to 255), with no charset decoding.
                    stringBuffer.append((char) s);
                    s = iStream.read();
                }
                result = stringBuffer.toString();
            }

        } catch (Exception e) {
        } finally {
            // Returning from finally discards any exception, so every failure yields null.
            return result;
        }
    }


    // Decodes a string from the encoded data table
    private static String decodeString(short index, int offset, byte xorByte) {
        int size = 96 - xorByte;
        byte[] bytes = new byte[size];
        int k = offset + 4;
        int curr = index + 32;
        int n = 0;
        while (true) {
            k++;
            bytes[n] = (byte) curr;
            n++;
            if (n == size) {
                // This String constructor maps each byte to a char in the range 0 to 255. intern()
                // makes equal decoded strings share one instance.
                return new String(bytes, 0).intern();
            }
            curr = encodedData[k] + curr;
        }
    }

    private static void initEncodedData() {
        encodedData = new byte[]{8, 125, 48, 15, 12, 0, -4, -54, -11, 0, 64, -5, 18, 1, -55, -12, -11, 70, -11, 24, -20, 13,
                -53, 48, -12, 15, -2, -5, 2, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, 2, -61, 51, 13, -13, 6, 8, -8,
                -57, 53, 12, -2, -62, 50, 15, -7, -58, 60, -60, 12, 0, -4, -54, -11, 0, 6, -1, -6, 4, 0, 3, -7, 9, -7,
                -2, 3, 6, 2, -10, 12, 0, -4, -54, -11, 0, 6, -1, -6, 4, 0, 3, -7, 3, 1, 6, -10, 4, -2, 7, -8, 65, -1,
                -6, -58, 65, -15, 17, -7, -2, 5, -7, -8, 13, 3, 5, -1, -69, 66, -8, 8, -49, 12, 0, -4, 3, -57, -11, 0,
                54, -4, 15, -7, -6, 9, -62, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2, -62, 50, 15, -7, -58, 52, 9, -61,
                67, 12, -1, 0, -9, -2, 17, -11, 6, -1, -78, 84, 5, -9, -11, -43, -26, 12, 0, -4, -54, -11, 0, 2, -1, 7,
                -9, 4, -1, -3, 3, -1, 5, -7, 6, 1, -6, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, 3, -4, -58, 51, 13,
                -13, 6, 8, -8, -57, 53, 12, -2, -62, 50, 15, -7, -58, 61, -4, -57, 47, -15, 2, 5, -3, -56, 27, 44, 0,
                -4, -45, 41, -3, -4, 9, 6, -69, 38, -7, -13, 21, -21, 8, 3, -11, 1, 10, -7, -37, 8, 66, -9, 21, -21,
                -65, 17, -3, 6, -11, 78, -8, 3, -1, -49, 12, -1, 0, -9, -2, 17, -11, 13, -13, 11, 5, 12, 0, -4, 3, -57,
                -11, 0, 54, -4, 15, -7, -21, -2, -36, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2, -62, 50, 15, -7, -58, 69,
                -2, -67, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, 14, -73, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2,
                -62, 50, 15, -7, -58, 72, -72, 12, 0, -4, -54, -11, 0, 6, -1, -6, 10, -5, -5, 6, 0, -6, 9, -3, -5, 12,
                0, -4, -66, 53, 12, -1, 0, -9, -2, 17, -11, 6, -1, -64, 70, -11, 4, -8, 10, 6, -1, 12, 0, -4, -66, 69,
                -4, -12, 8, -6, 15, -70, 70, -11, 4, -8, 10, 6, -1, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, -20, -20,
                -19, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2, -62, 50, 15, -7, -58, 70, -20, -50, 27, 8, 3, -7, -1, -68,
                84, -5, -79, 67, 12, -2, 3, 2, -13, 14, 0, -83, 84, -12, -3, -69, 69, 9, 6, -11, 11, -11, 16, 80, -57,
                -1, -14, -25, 11, 64, 6, 3, -1, -49, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, 7, -66, 51, 13, -13, 6,
                8, -8, -57, 53, 12, -2, -62, 50, 15, -7, -58, 65, -65, 12, 0, -4, 3, -57, -11, 0, 54, -4, 15, -7, -40,
                11, -30, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2, -62, 50, 15, -7, -58, 50, 11, -61, 33, -19, 19, 1, -2,
                -83, 35, 44, -11, 1, -69, 12, 0, -4, -54, -11, 0, 72, 0, 0, -73, 75, -10, 6, -3, -4, -13, 21, -13, -2,
                -6, 19, -11, 6, -1, -64, 65, 3, -11, -56, 50, 15, -7, -58, 2, -3, 2, -1, 56, 8, 4, -6, 2, 3, -13, -55,
                66, -8, 8, -49, 39, 9, 3, -5, -12, 19, -55, 46, 2, -1, -70, 50, -43, 44, 22, 6, -3, 1, -70, 54, 9, -3,
                -4, 9, 6, -58, 61, 0, 0, -73, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2, -71, 64, 6, -11, 19, -55, 12, 0,
                -4, 3, -57, -11, 0, 54, -4, 15, -7, -18, -15, -26, 51, 13, -13, 6, 8, -8, -57, 53, 12, -2, -62, 50, 15,
                -7, -58, 72, -15, -57, 65, -1, -6, -58, 65, -15, 17, -7, -2, 5, -7, -8, 13, 3, 5, -1, -69, 66, -8, 8,
                -49, -1, -14, -14, 78, -8, -11, 19, -55};
    }
}
