/*
 * Downloads an app's announcements as JSON over HTTP, turns each array entry into an Announcement,
 * and tells an optional delegate when a fetch completes. The caller sets the latest seen id and
 * the delegate before calling fetchAnnouncements; a set id changes the request to include it.
 * Network errors are dropped, while parse failures and other I/O errors go to ZOMG.reportError.
 */
package com.valbevan.announcements;

import android.util.Log;

import com.valbevan.cashcalculator.ZOMG;
import com.valbevan.util.ContentServer;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the announcements published for an app.
 */
public class Announcements {
  public static final String KEY_ANNOUNCEMENTS = "announcements";
  public static final String KEY_ERROR = "error";

  public static final String ANNOUNCEMENTS_URL_FORMAT = "http://www.appvendor.example/appcontent/announcements-v2.php?appName=%s";
  public static final String ANNOUNCEMENTS_URL_WITH_ID_FORMAT = "http://www.appvendor.example/appcontent/announcements-v2.php?appName=%s&lastSeenAnnouncementId=%s";

  /**
   * Filled by fetchAnnouncements; entries from each fetch are appended and nothing here clears it.
   */
  private List<Announcement> announcementsList;
  private String errorMessage;
  private URL url;
  /**
   * Holds the URL-encoded form, so getAppName returns the encoded name rather than the one passed
   * in.
   */
  private String appName;
  private String announcementsJSON;
  private String latestAnnouncementId;
  private int numNewAnnouncements;
  private AnnouncementsDelegate delegate;
  
  /**
   * If UTF-8 encoding is reported unsupported, the raw name goes into the query string unchanged.
   */
  public Announcements(String appName) throws AnnouncementsException {
    try {
      this.appName = URLEncoder.encode(appName, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      this.appName = appName;
    }
    
    this.announcementsList = new LinkedList<Announcement>();
  }
  
  public void fetchAnnouncements() throws IOException, JSONException {
    String responseString = null;
    
    try {
      String urlString;
      
      // With no id set the base query is used; otherwise the id is added as lastSeenAnnouncementId
      // exactly as given, since only the app name was encoded.
      if (latestAnnouncementId == null) {
        urlString = String.format(ANNOUNCEMENTS_URL_FORMAT, this.appName);
      } else {
        urlString = String.format(ANNOUNCEMENTS_URL_WITH_ID_FORMAT, this.appName, this.latestAnnouncementId);
      }
      
      Log.d(Announcements.class.getSimpleName(), urlString);
      this.url = new URL(ContentServer.url(urlString));
        
      // Lines are joined with their line breaks dropped, which JSON parsing tolerates; the finally
      // block closes the reader even if reading fails.
      BufferedReader reader = new BufferedReader(new InputStreamReader(this.url.openStream()));
      StringBuilder responseBuilder = new StringBuilder();
      String line;
  
      try {
        while ((line = reader.readLine()) != null) {
          responseBuilder.append(line);
        }
      } finally {
        reader.close();
      }
  
      responseString = responseBuilder.toString();
      
      // An empty body is not parsed, and the delegate is not told.
      if (responseString.length() > 0) {
        JSONObject responseJson = new JSONObject(responseString);
        JSONArray announcementsJson = responseJson.getJSONArray(KEY_ANNOUNCEMENTS);
    
        // If an entry fails to parse, entries added before it stay in the list and the delegate
        // isn't called.
        for (int i = 0; i < announcementsJson.length(); i++) {
          JSONObject jsonObject = announcementsJson.getJSONObject(i);
          Announcement announcement = new Announcement(jsonObject);
          announcementsList.add(announcement);
        }

        if (delegate != null) {
          delegate.didFinishFetchingAnnouncements(this);
        }
      }
    } catch (JSONException e) {
      // JSON and all I/O errors are caught in this method, so the exceptions it declares don't
      // reach the caller from these paths.
      ZOMG.reportError(Announcements.class.getSimpleName(), "fetchAnnouncements", e, "json response=" + responseString);
    } catch (SocketException e) {
      //Don't report this exception
    } catch (SocketTimeoutException e) {
      //Don't report this exception
    } catch (EOFException e) {
      //Don't report this exception
    } catch (UnknownHostException e) {
      //Don't report this exception
    } catch (FileNotFoundException e) {
      //Don't report this exception
    } catch (IOException e) {
      // Connection, timeout, end-of-stream, unknown-host and not-found errors are dropped above;
      // any other IOException, including a malformed URL, is reported.
      ZOMG.reportError(Announcements.class.getSimpleName(), "fetchAnnouncements", e);
    }
  }

  public String getAppName() {
    return appName;
  }

  public URL getUrl() {
    return url;
  }

  public String getAnnouncementsJSON() {
    return announcementsJSON;
  }

  public List<Announcement> getAnnouncementsList() {
    return announcementsList;
  }

  public AnnouncementsDelegate getDelegate() {
    return delegate;
  }

  public void setDelegate(AnnouncementsDelegate delegate) {
    this.delegate = delegate;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Only stored here; nothing in this class computes it.
   */
  public void setNumNewAnnouncements(int numNewAnnouncements) {
    this.numNewAnnouncements = numNewAnnouncements;
  }

  public int getNumNewAnnouncements() {
    return numNewAnnouncements;
  }

  public String getLatestAnnouncementId() {
    return latestAnnouncementId;
  }

  public void setLatestAnnouncementId(String latestAnnouncementId) {
    this.latestAnnouncementId = latestAnnouncementId;
  }

}
