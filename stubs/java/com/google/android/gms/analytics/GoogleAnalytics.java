// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics is not served here, and
// hits would go to Google's servers). Makes trackers from the app's tracker XML resource (a
// <resources> file whose <string name="ga_trackingId"> names the property); their hits stay in
// memory.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instancia;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instancia == null) {
            Context app = context.getApplicationContext();
            instancia = new GoogleAnalytics(app != null ? app : context);
        }
        return instancia;
    }

    /**
     * A new tracker for the tracking id read from the XML resource ("" if it has none).
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(lerTrackingId(configResId));
    }

    private String lerTrackingId(int configResId) {
        String trackingId = "";
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            boolean dentro = false;
            int evento = parser.getEventType();
            while (evento != XmlPullParser.END_DOCUMENT) {
                if (evento == XmlPullParser.START_TAG)
                    dentro = "string".equals(parser.getName()) && "ga_trackingId".equals(parser.getAttributeValue(null, "name"));
                else if (evento == XmlPullParser.TEXT && dentro)
                    trackingId = parser.getText().trim();
                else if (evento == XmlPullParser.END_TAG)
                    dentro = false;
                evento = parser.next();
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed reading the tracker configuration", e);
        } finally {
            parser.close();
        }
        return trackingId;
    }
}
