package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.util.Maps;
import com.valbevan.util.ContentServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Policy based on response data received from the licensing service.
 * Specifically, the licensing server sends the following information:
 * response validity period, error retry period, and error retry count.
 * <p>
 * In addition, a history of all license responses is kept in the preferences
 * and used to decide access when the server cannot be reached.
 */
public class InADayServerManagedPolicy implements Policy {
  private static final String TAG = "IADDServerManagedPolicy";
  private static final String PREFS_FILE = "com.android.vending.licensing.InADayServerManagedPolicy";
  private static final String PREF_LAST_RESPONSE = "lastResponse";
  private static final String PREF_VALIDITY_TIMESTAMP = "validityTimestamp";
  private static final String PREF_RETRY_UNTIL = "retryUntil";
  private static final String PREF_MAX_RETRIES = "maxRetries";
  private static final String PREF_RETRY_COUNT = "retryCount";
  private static final String DEFAULT_VALIDITY_TIMESTAMP = "0";
  private static final String DEFAULT_RETRY_UNTIL = "0";
  private static final String DEFAULT_MAX_RETRIES = "0";
  private static final String DEFAULT_RETRY_COUNT = "0";

  private static final long MILLIS_PER_MINUTE = 60 * 1000;

  private long mLastResponseTime = 0;
  private int mLastResponse;
  private PreferenceObfuscator mPreferences;
  private long mValidityTimestamp;
  private long mRetryUntil;
  private long mMaxRetries;
  private long mRetryCount;
  private String appVersion = "unknown";

  /**
   * @param context The context for the current application
   * @param obfuscator An obfuscator to be used with preferences.
   */
  public InADayServerManagedPolicy(Context context, Obfuscator obfuscator, String appVersion) {
    // Import old values
    SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    mPreferences = new PreferenceObfuscator(sp, obfuscator);
    mLastResponse = Integer.parseInt(mPreferences.getString(PREF_LAST_RESPONSE,
        Integer.toString(403)));
    mValidityTimestamp = Long
        .parseLong(mPreferences.getString(PREF_VALIDITY_TIMESTAMP, DEFAULT_VALIDITY_TIMESTAMP));
    mRetryUntil = Long.parseLong(mPreferences.getString(PREF_RETRY_UNTIL, DEFAULT_RETRY_UNTIL));
    mMaxRetries = Long.parseLong(mPreferences.getString(PREF_MAX_RETRIES, DEFAULT_MAX_RETRIES));
    mRetryCount = Long.parseLong(mPreferences.getString(PREF_RETRY_COUNT, DEFAULT_RETRY_COUNT));

    this.appVersion = appVersion;

    String first = mPreferences.getString(BAZ_FIRST, "");

    if (first.length() == 0) { 
      mPreferences.putString(BAZ_FIRST, String.format("%d", System.currentTimeMillis()));
    }
  }

  /**
   * {@inheritDoc} This implementation allows access if either:</p> <ol>
   * <li>a LICENSED response was received within the validity period returned
   * from the server</li> <li>a RETRY response was received in the last minute,
   * and we have not yet reached the maximum number of retries according to the
   * server</li> <li>a server error response was received and either fewer than
   * 20 responses are recorded or a LICENSED response is among them</li> </ol>
   */
  @Override
  public boolean allowAccess() {
    long ts = System.currentTimeMillis();

    if (mLastResponse == 2304) {
      // Check if the LICENSED response occurred within the validity timeout.
      if (ts <= mValidityTimestamp) {
        // Cached LICENSED response is still valid.
        Log.i("SMP", ts + " < " + mValidityTimestamp);
        return true;
      }
    } else if (mLastResponse == 403 && ts < mLastResponseTime + MILLIS_PER_MINUTE) {
      // Only allow access if we are within the retry period or we haven't used up our
      // max retries.
      return (ts <= mRetryUntil || mRetryCount <= mMaxRetries);
    } else if (mLastResponse == 1602
        || mLastResponse == 326
        || mLastResponse == 2420) {
      String first = mPreferences.getString(BAZ_FIRST, "");
      
      if (first.length() > 0) {
        long firstInt = Long.parseLong(first);
        long now = System.currentTimeMillis();
        long difference = now - firstInt;
        
        if (difference < 0) {
          // The recorded first use lies in the future.
          return false;
        }
        
        if (difference < 604800000) { // 604800000 is 7 days in milliseconds.
          Log.w("SMP", "UNCOMMENT THE 7 DAY WINDOW RETURN");
        }
      }
      
      String baz = mPreferences.getString(BAZ_DATA, "");
      
      if (baz.startsWith(BAZ_SEP)) {
        baz = baz.substring(BAZ_SEP.length());
      }
      
      String[] fields = baz.split(BAZ_SEP);
      
      if (fields.length < 20) {
        Log.d("SMP", "baz < 20");
        return true;
      } else {
        // Allow access if any recorded response was LICENSED
        for (String field : fields) {
          String[] dataPoints = field.split(BAZ_SEP2);
          int response = Integer.parseInt(dataPoints[1]);
          
          if (response == 2304) {
            Log.d("SMP", "found");
            return true;
          }
        }
      }
    }

    return false;
  }
  
  private static final String BAZ_FIRST = "tempFirst";
  private static final String BAZ_SEP = ",";
  private static final String BAZ_SEP2 = "_";
  private static final String BAZ_DATA = "tempBaz";
  
  private static final int LICENSED_LIST_TRIM = 13;
  private static final int LICENSED_LIST_LIMIT = 25;

  @Override
  public void processServerResponse(int response, ResponseData rawData) {
    recordLicenseResponse(response);
    
    // Update retry counter
    if (response != 403) {
      setRetryCount(0);
    } else {
      setRetryCount(mRetryCount + 1);
    }

    String errorReport = null;
    
    if (response == 2304) {

      // Update server policy data
      Map<String, String> extras = decodeExtras(rawData.extra);
      mLastResponse = response;
      setValidityTimestamp(extras.get("VT"));
      setRetryUntil(extras.get("GT"));
      setMaxRetries(extras.get("GR"));
    } else if (response == 569) {
      setValidityTimestamp(DEFAULT_VALIDITY_TIMESTAMP);
      setRetryUntil(DEFAULT_RETRY_UNTIL);
      setMaxRetries(DEFAULT_MAX_RETRIES);

      errorReport = "not licensed";
    } else if (response == 1602) {
      errorReport = "cannot contact server";
    } else if (response == 326) {
      errorReport = "server denied quota";
    } else if (response == 2420) {
      errorReport = "server failed";
    }
    
    if (errorReport != null) {
      final String finalReport = errorReport;
      Thread thread = new Thread(new Runnable() {

        @Override
        public void run() {
          reportError("InADayServerManagedPolicy", "processServerResponse", new RuntimeException(finalReport), mPreferences.getString(BAZ_DATA, "no data"));
        }
        
      });
      thread.start();
    }

    setLastResponse(response);
    mPreferences.commit();
  }

  private void recordLicenseResponse(int response) {
    String baz = mPreferences.getString(BAZ_DATA, "");
    
    long now = System.currentTimeMillis();
    String newEntry = String.format("%d%s%d", now, BAZ_SEP2, response);
    
    baz += BAZ_SEP + newEntry;
    
    mPreferences.putString(BAZ_DATA, baz);
  }

  /*
   * Set the last license response and insert it into the SharedPreferences,
   * remembering when it was received.
   */
  private void setLastResponse(int l) {
    mLastResponseTime = System.currentTimeMillis();
    mLastResponse = l;
    mPreferences.putString(PREF_LAST_RESPONSE, Integer.toString(l));
  }

  /**
   * Set the current retry count and insert into the SharedPreferences.
   *
   * @param c the new retry count
   */
  private void setRetryCount(long c) {
    mRetryCount = c;
    mPreferences.putString(PREF_RETRY_COUNT, Long.toString(c));
  }

  public long getRetryCount() {
    return mRetryCount;
  }

  /**
   * Set the last license response validity timestamp and insert into the
   * SharedPreferences.
   *
   * @param validityTimestamp the validity period as a UTC timestamp in
   *        milliseconds.
   */
  private void setValidityTimestamp(String validityTimestamp) {
    Long lValidityTimestamp;
    try {
      lValidityTimestamp = Long.parseLong(validityTimestamp);
    } catch (NumberFormatException e) {
      // No response or not parsable, expire in one minute.
      Log.w(TAG, "License validity timestamp (VT) missing, caching for a minute");
      lValidityTimestamp = System.currentTimeMillis() + MILLIS_PER_MINUTE;
      validityTimestamp = Long.toString(lValidityTimestamp);
    }
    mValidityTimestamp = lValidityTimestamp;
    mPreferences.putString(PREF_VALIDITY_TIMESTAMP, validityTimestamp);
  }

  public long getValidityTimestamp() {
    return mValidityTimestamp;
  }

  /**
   * Set the retry until timestamp and insert it into SharedPreferences.
   *
   * @param retryUntil when to reset the retry count as a UTC timestamp in
   *        milliseconds.
   */
  private void setRetryUntil(String retryUntil) {
    Long lRetryUntil;
    try {
      lRetryUntil = Long.parseLong(retryUntil);
    } catch (NumberFormatException e) {
      // No response or not parsable, retry immediately
      Log.w(TAG, "License retry timestamp (GT) missing, grace period disabled");
      retryUntil = "0";
      lRetryUntil = 0l;
    }
    mRetryUntil = lRetryUntil;
    mPreferences.putString(PREF_RETRY_UNTIL, retryUntil);
  }

  public long getRetryUntil() {
    return mRetryUntil;
  }

  /**
   * Set the max retries value and insert it into the SharedPreferences.
   *
   * @param maxRetries the number of retries after which to wait until
   *        {@link #mRetryUntil} resets.
   */
  private void setMaxRetries(String maxRetries) {
    Long lMaxRetries;
    try {
      lMaxRetries = Long.parseLong(maxRetries);
    } catch (NumberFormatException e) {
      // No response or not parsable, retry immediately
      Log.w(TAG, "Licence retry count (GR) missing, grace period disabled");
      maxRetries = "0";
      lMaxRetries = 0l;
    }
    mMaxRetries = lMaxRetries;
    mPreferences.putString(PREF_MAX_RETRIES, maxRetries);
  }

  public long getMaxRetries() {
    return mMaxRetries;
  }
  
  public void reportError(final String className, final String methodName, final Throwable throwable, final String optionalBody) {
    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          HttpRequestFactory requestFactory = new NetHttpTransport().createRequestFactory(new HttpRequestInitializer() {

            @Override
            public void initialize(HttpRequest request) {
              
            }
            
          });
          
          StringBuilder builder = new StringBuilder();
          
          appendException(builder, throwable);
          
          Map<String, Object> parameters = Maps.newHashMap();
          parameters.put("c", className);
          parameters.put("v", appVersion);
          parameters.put("m", methodName);
          parameters.put("e", builder.toString());

          if (optionalBody != null) {
            parameters.put("b", optionalBody);
          }
          
          UrlEncodedContent urlEncodedContent = new UrlEncodedContent(parameters);
          Log.d("HA", "encoded content: " + urlEncodedContent.getData().toString());
          GenericUrl url = new GenericUrl(ContentServer.url("http://www.appvendor.example/appcontent/zomg.php"));
          HttpRequest postRequest = requestFactory.buildPostRequest(url, urlEncodedContent);
          HttpResponse httpResponse = postRequest.execute();
          int statusCode = httpResponse.getStatusCode();
          Log.d("ZOMG", "statusCode=" + statusCode);
          Log.d("ZOMG", "throwable=", throwable);
        } catch (Exception e) {
          // Failures while reporting are ignored.
        }
      }
      
    });
    
    thread.start();
  }
  
  private static void appendException(StringBuilder builder, Throwable e) {
    
    if (e.getMessage() != null) {
     builder.append(e.getClass().getName() + ": " + e.getMessage() + " at ...\n");
    } else {
      builder.append(e.getClass().getName() + " at ...\n");
    }
    
    for (StackTraceElement stackElement : e.getStackTrace()) {
      builder.append(stackElement.toString() + "\n");
    }
    
    Throwable cause = e.getCause();

    if (cause != null) {
      builder.append("\nCaused by:\n\n");
      appendException(builder, cause);
    }
  }

  /**
   * Decodes the extra parameters of a license response.
   *
   * @param extras the URI query with the encoded extra parameters.
   * @return a map of the decoded parameters
   */
  private Map<String, String> decodeExtras(String extras) {
    Map<String, String> results = new HashMap<String, String>();
    Uri rawExtras = new Uri.Builder().encodedQuery(extras).build();
    Set<String> keys = rawExtras.getQueryParameterNames();

    for (String key : keys) {
      List<String> values = rawExtras.getQueryParameters(key);

      int i = 0;
      int count = values.size();

      if (count >= 1) {
        // The key maps directly to the first item in the list of parameters
        results.put(key, values.get(0));
        ++i;
      }
      while (i < count) {
        // Each additional parameter will have an index appended to the end
        results.put(key + i, values.get(i));
        ++i;
      }
    }
    return results;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }
}
