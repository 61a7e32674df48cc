package com.valbevan.announcements;

/**
 * Told when a fetch of announcements has finished and its list is filled.
 */
public interface AnnouncementsDelegate {
  void didFinishFetchingAnnouncements(Announcements announcements);
}
