package com.valbevan.announcements;

/**
 * Failure while fetching or storing announcements.
 */
public class AnnouncementsException extends Exception {
  private static final long serialVersionUID = 1L;

  public AnnouncementsException(String message, Throwable cause) {
    super(message, cause);
  }
}
