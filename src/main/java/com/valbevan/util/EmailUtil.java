package com.valbevan.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import java.io.IOException;

public class EmailUtil {
	  private final static String TAG = "EmailUtil";

	  /**
	   * Prompt the user to send an email from their email client.
	   * @param origin The current activity
	   * @param subject The subject for the email 
	   * @param body The body of the email
	   * @throws IOException
	   */
	  public static void openEmailClient(Activity origin, String subject, String body) throws IOException {
	    // Any one of these tags, matched case-insensitively as a plain substring, marks the whole
	    // body as HTML; "<br>" or "<p>" alone do not count.
	    final String[] tokens = {"<html>","<body>","<b>","<i>","<br/>","<em>","<strong>"};
	    boolean looksContainHtml = false;
	    String temp = body.toLowerCase();
	    for (String token : tokens) {
	      if (temp.indexOf(token) >= 0) {
	        looksContainHtml = true;
	        break;
	      }
	    }
	    Intent i = new Intent(Intent.ACTION_SEND);
	    if (looksContainHtml) {
	      Log.d(TAG, "Sending html email:\n" + body);
	      i.setType("text/html");
	      Log.d(TAG,"HTML: "+Html.fromHtml(body));
	      // The markup is converted to styled text, so EXTRA_TEXT carries a Spanned here rather
	      // than the raw tags.
	      i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
	    } else {
	      Log.d(TAG, "Sending plain text email");
	      i.setType("text/plain");
	      i.putExtra(Intent.EXTRA_TEXT, body);
	    }
	    i.putExtra(Intent.EXTRA_SUBJECT, subject);
	    origin.startActivity(Intent.createChooser(i,"Email:"));
	  }
}
