/*
 * Builds one announcement from a JSON object, reading its id, message, creation time and app name,
 * and formats that time back with the pattern it was parsed with.
 */
package com.valbevan.announcements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Announcement {
  public static final String ANNOUNCEMENT_ID = "announcementId";
  public static final String ANNOUNCEMENT_MESSAGE = "message";
  public static final String ANNOUNCEMENT_DATE = "creationDatetime";
  public static final String ANNOUNCEMENT_APP_NAME = "appName";
  
  Long announcementId;
  String message;
  Date datetime;
  String appName;
  
  public Announcement(JSONObject json) throws JSONException {
    this.announcementId = json.getLong(ANNOUNCEMENT_ID);
    this.message = json.getString(ANNOUNCEMENT_MESSAGE);
    
    // A date string that doesn't match the pattern falls back to the current time instead of
    // failing; a missing date key still throws JSONException, since only ParseException is caught.
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      datetime = dateFormat.parse(json.getString(ANNOUNCEMENT_DATE));
    } catch (ParseException e) {
      this.datetime = new Date();
    }
    
    this.appName = json.getString(ANNOUNCEMENT_APP_NAME);
  }

  public Long getAnnouncementId() {
    return announcementId;
  }

  public String getMessage() {
    return message;
  }
  
  public Date getDatetime() {
    return datetime;
  }
  
  /**
   * Uses the same pattern as parsing, so a well-formed input date comes back as the same text.
   */
  public String getDatetimeString() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    return formatter.format(datetime);
  }

  public String getAppName() {
    return appName;
  }
}
