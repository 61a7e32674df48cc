/*
 * Reads stored announcements from the local database to show them as dated text, and acts as the
 * announcements-library delegate that saves newly fetched ones. fetchAnnouncements records the
 * caller's delegate and starts a fetch that begins after the newest stored id. The library then
 * calls didFinishFetchingAnnouncements, which inserts unseen items, sets the new count and passes
 * the result on to that recorded delegate. Each method opens its own DBAdapter and closes it and
 * any cursor in a finally block, so no database handle is kept between calls.
 */
package com.valbevan.cashcalculator;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.valbevan.announcements.Announcement;
import com.valbevan.announcements.Announcements;
import com.valbevan.announcements.AnnouncementsDelegate;
import com.valbevan.announcements.AnnouncementsException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CalculatorAnnouncements implements AnnouncementsDelegate
{
	private String appName;
	/**
	 * Outer listener that receives the result after new announcements are saved; null means nobody
	 * is told.
	 */
	private AnnouncementsDelegate delegate;
	private Context context;

	
	public CalculatorAnnouncements (String appNameIn, Context contextIn)
	{
		appName = appNameIn;
		context =contextIn;
	}
	
	/**
	 * Returns one string per recent announcement: the reformatted date, a dashed separator and a
	 * newline, then the message. If the database cannot be opened even after one retry, the list
	 * comes back empty instead of failing.
	 */
	public List<String> buildAnnouncementsList ()
	{
		Cursor c = null;
		DBAdapter dbAdapter = null;
		
		try
		{
			List<String> l = new LinkedList<String>();
			
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfOut = new SimpleDateFormat ("EEE, MMM d, yyyy");
			
			dbAdapter = new DBAdapter (context);
			
			// Stays false when both open attempts throw, which skips the query and returns the
			// empty list.
			boolean opened = false;
			
			try
			{
				dbAdapter.openReadonly();
				opened = true;
			}
			catch (SQLiteException e)
			{
				// retry once after a delay
				try { Thread.sleep (2000);} catch (InterruptedException e1) {};
				
				try
				{
					dbAdapter.openReadonly();
					opened = true;						
				}
				catch (SQLiteException e3) {};
			}		
			
			if (opened)
			{				
				c = dbAdapter.fetchRecentAnnouncements ();
			
				String dateTimeAnn = null;
				String messageAnn = null;
				
				while (c.moveToNext()) 
				{
					dateTimeAnn = c.getString (c.getColumnIndex ("datetime"));
					
					try
					{
				        // A value in the yyyy-MM-dd HH:mm:ss pattern is rewritten as short
				        // weekday, short month, day and year, so the time of day is dropped; a
				        // value that fails to parse is kept as read.
				        Date d = sdf.parse (dateTimeAnn);
				        dateTimeAnn = sdfOut.format (d);
						
					}
					catch (ParseException e4)
					{
						// just display the date as we have it
					}
					
					messageAnn = dateTimeAnn + " --------\n" + c.getString (c.getColumnIndex ("message"));
							
					l.add (messageAnn);
				}
				
				c.close();
				dbAdapter.close();
			}
		
			return l;
		}
		catch (RuntimeException e)
		{
			// Runtime failures, including SQLiteException from the query, are reported and
			// rethrown so the caller still sees them; the finally block then closes whatever was
			// left open.
			ZOMG.reportError ("CalculatorAnnouncements", "buildAnnouncementsList", e);
			throw e;
		}
		finally
		{
			if ((c != null) && (!c.isClosed()))
				c.close();
			
			if ((dbAdapter != null) && (dbAdapter.isOpen()))
				dbAdapter.close();
		}
	}
	
	/**
	 * Builds the same text per announcement as buildAnnouncementsList, but joins it into one
	 * string with a blank line after each entry; an open failure here is not retried and reaches
	 * the caller after being reported.
	 */
	public String buildAnnouncementsText ()
	{
		SimpleDateFormat sdf;
		SimpleDateFormat sdfOut;
		Cursor c = null;
		String dateTimeAnn;
		String messageAnn;
		DBAdapter dbAdapter = null;
		
		try
		{
			StringBuilder sb = new StringBuilder();
			
			sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			sdfOut = new SimpleDateFormat ("EEE, MMM d, yyyy");
			
			dbAdapter = new DBAdapter (context);
			dbAdapter.openReadonly();
			c = dbAdapter.fetchRecentAnnouncements ();

			dateTimeAnn = null;
			messageAnn = null;
			
			while (c.moveToNext()) 
			{
				dateTimeAnn = c.getString (c.getColumnIndex ("datetime"));
				
				try
				{
			        Date d = sdf.parse (dateTimeAnn);
			        dateTimeAnn = sdfOut.format (d);
					
				}
				catch (ParseException e)
				{
					// just display the date as we have it
				}
				
				messageAnn = dateTimeAnn + " --------\n" + c.getString (c.getColumnIndex ("message"));

				sb.append (messageAnn).append ("\n\n");
			}
			
			c.close();
			dbAdapter.close();
			
			return sb.toString ();
		}
		catch (RuntimeException e)
		{
			ZOMG.reportError ("CalculatorAnnouncements", "buildAnnouncementsText", e);
			throw e;
		}
		finally
		{
			if ((c != null) && (!c.isClosed()))
				c.close();
			
			if ((dbAdapter != null) && (dbAdapter.isOpen()))
				dbAdapter.close();
		}
	}
	
	/**
	 * Opens the database only to read the newest saved announcement id, so the fetch can ask for
	 * what came after it; any exception, checked or not, is wrapped in AnnouncementsException.
	 */
	public void fetchAnnouncements (AnnouncementsDelegate delegateIn) throws AnnouncementsException
	{
		DBAdapter dbAdapter = null;
		
		try
		{
			Log.d ("CalcAnnouncements", "About to fetch announcements");
			
			delegate = delegateIn;
			
			dbAdapter = new DBAdapter (context);
			dbAdapter.openReadonly();
			
			String foundAnnouncementId = dbAdapter.fetchMostRecentAnnouncementId();
			
			Announcements announcements = new Announcements (appName);
			
			// This object, not delegateIn, receives the library callback, so results are saved
			// before the stored delegate hears of them.
			announcements.setDelegate (this);
			announcements.setLatestAnnouncementId (foundAnnouncementId);
			announcements.fetchAnnouncements();
		}
		catch (Exception e)
		{
			throw new AnnouncementsException (e.getMessage(), e);
		}
		finally
		{
			if ((dbAdapter != null) && (dbAdapter.isOpen()))
				dbAdapter.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.valbevan.announcements.AnnouncementsDelegate#didFinishFetchingAnnouncements(com.valbevan.announcements.Announcements)
	 */
	@Override
	public void didFinishFetchingAnnouncements (Announcements announcements)
	{
		Cursor c = null;
		DBAdapter dbAdapter = null;
		
		try
		{
			dbAdapter = new DBAdapter (context);
			dbAdapter.openReadonly();
			c = dbAdapter.fetchAllAnnouncements ();
			
			// Ids of every announcement already stored, used to skip ones the fetch returns again.
			Set<Long> savedIds = new HashSet<Long> ();
			
			while (c.moveToNext()) 
			{
				int idColumn = c.getColumnIndex ("announcementId");
				Long savedId = c.getLong (idColumn);
				
				savedIds.add (savedId);
			}
			
			// Closed before inserting; the adapter is reopened writable only when the first unseen
			// announcement is found, so a fetch with nothing new never opens it for writing.
			c.close();
			dbAdapter.close();
			
			int newCount = 0;
			
			for (Announcement a : announcements.getAnnouncementsList ())
			{
				if (!savedIds.contains (a.getAnnouncementId ()))
				{
					newCount++;
					if (!dbAdapter.isOpen())
						dbAdapter.openWritable();
					
					dbAdapter.createAnnouncement (a);
				}
			}
			
			if (dbAdapter.isOpen())
				dbAdapter.close();
			
			// For example, a fetch of five announcements where three ids are already stored sets
			// the count to two.
			announcements.setNumNewAnnouncements (newCount);
			
			if (delegate != null)
				delegate.didFinishFetchingAnnouncements (announcements);
		}
		catch (RuntimeException e)
		{
			ZOMG.reportError ("CalculatorAnnouncements", "didFinishFetchingAnnouncements", e);
			throw e;
		}
		finally
		{
			if ((c != null) && (!c.isClosed()))
				c.close();
			
			if ((dbAdapter != null) && (dbAdapter.isOpen()))
				dbAdapter.close();
		}
	}
	
	
	public void setDelegate (AnnouncementsDelegate delegateIn)
	{
		this.delegate = delegateIn;
	}
	
	public AnnouncementsDelegate getDelegate ()
	{
		return this.delegate;
	}
}
