/*
 * Sends error reports without making the caller wait. Every overload ends in the four-argument
 * reportError, which reads the current version and starts one new thread per report. That thread
 * turns the throwable and its chain of causes into text and url-encodes it together with the class
 * name, version and method under the short keys c, v, m and e, plus b when a body is given. It
 * then posts the form through the Google HTTP client. The caller gets no result and cannot tell
 * whether the report arrived.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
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

import java.util.Map;

/**
 * Error reporter: posts the class, app version, method and stack trace (and an optional body) to
 * the error-report page on a background thread, in the same form as
 * InADayServerManagedPolicy.reportError. Failures while reporting are ignored.
 */
public class ZOMG {
  /**
   * The address goes through ContentServer.url when each report is sent, so setting the
   * contentServer system property swaps its scheme and host for that server and keeps this path.
   */
  private static final String REPORT_URL = "http://www.appvendor.example/appcontent/zomg.php";

  /** Set from the package's versionName at start. */
  public static String version = "unknown";

  public static void reportError(Context context, String methodName, Throwable throwable) {
    reportError(context, methodName, throwable, null);
  }

  /**
   * A null context still produces a report, with the fixed class name "null context" in place of a
   * real one.
   */
  public static void reportError(Context context, String methodName, Throwable throwable, String optionalBody) {
    // getActivity() of a detached fragment hands in null
    reportError(context != null ? context.getClass().getName() : "null context", methodName, throwable, optionalBody);
  }

  public static void reportError(String className, String methodName, Throwable throwable) {
    reportError(className, methodName, throwable, null);
  }

  public static void reportError(final String className, final String methodName, final Throwable throwable, final String optionalBody) {
    // Read on the calling thread before the new thread starts, so the report carries the version
    // that was set at the moment reportError was called.
    final String appVersion = version;
    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          // A new transport and request factory are built for every report, so no HTTP objects are
          // shared between report threads.
          HttpRequestFactory requestFactory = new NetHttpTransport().createRequestFactory(new HttpRequestInitializer() {

            @Override
            public void initialize(HttpRequest request) {

            }

          });

          StringBuilder builder = new StringBuilder();

          // The trace text is finished before the map is filled, so e holds the whole cause chain
          // as one string.
          appendException(builder, throwable);

          Map<String, Object> parameters = Maps.newHashMap();
          parameters.put("c", className);
          parameters.put("v", appVersion);
          parameters.put("m", methodName);
          parameters.put("e", builder.toString());

          // With no body the b key is left out of the form entirely rather than sent empty.
          if (optionalBody != null) {
            parameters.put("b", optionalBody);
          }

          UrlEncodedContent urlEncodedContent = new UrlEncodedContent(parameters);
          Log.d("ZOMG", "encoded content: " + urlEncodedContent.getData().toString());
          GenericUrl url = new GenericUrl(ContentServer.url(REPORT_URL));
          HttpRequest postRequest = requestFactory.buildPostRequest(url, urlEncodedContent);
          HttpResponse httpResponse = postRequest.execute();
          int statusCode = httpResponse.getStatusCode();
          // Only the status code is read from the response; the connection is released before the
          // results are logged.
          httpResponse.disconnect();
          Log.d("ZOMG", "statusCode=" + statusCode);
          Log.d("ZOMG", "throwable=", throwable);
        } catch (Exception e) {
          // Failures while reporting are ignored.
        }
      }

    });

    // The thread is neither joined nor kept, so two reports made close together can reach the
    // server in either order.
    thread.start();
  }

  /**
   * Writes the class name, then ": " and the message when there is one, then each stack frame on
   * its own line, and repeats for the cause by recursion. For example, an IOException with message
   * x whose cause is a NullPointerException gives "java.io.IOException: x at ...", its frames, a
   * blank line, "Caused by:", a blank line, then "java.lang.NullPointerException at ..." and that
   * exception's frames.
   */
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
}
