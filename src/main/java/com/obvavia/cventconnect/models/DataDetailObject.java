/*
 * Builds the data for one details screen from the first row of a database cursor, combining column
 * values with per-screen settings read through SeedPreferences. bindObjectData copies raw columns,
 * strips simple HTML from the description and fills the share captions by token substitution. It
 * also picks the alarm dates and renders five display lines, each either a formatted event time
 * range or text from StringUtils.formatCellLine. Feature flags keyed by keyprefix decide which
 * optional columns are read, so a disabled feature leaves its fields at their defaults, and
 * getCustomAttByString later fetches a custom attribute by its column name.
 */
package com.obvavia.cventconnect.models;

import android.database.Cursor;

import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DetailSettingsFlags;
import com.obvavia.cventconnect.enums.OptionSettingsFlags;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class for holding all data necessary to populate a details screen
 */
public class DataDetailObject {
    public long id;
    /**
     * Read only for events; other data types leave it 0.
     */
    public long timeAssociationId;
    /**
     * custom1 to custom10 mirror the columns CustomAtt1 to CustomAtt10 and can be fetched by
     * column name through getCustomAttByString.
     */
    public String custom1;
    public String custom2;
    public String custom3;
    public String custom4;
    public String custom5;
    public String custom6;
    public String custom7;
    public String custom8;
    public String custom9;
    public String custom10;
    /**
     * Filled only when both ratings and average ratings are enabled; otherwise 0.
     */
    public double aveRating;
    /**
     * The user's own rating, read only when ratings are enabled.
     */
    public int myRating;
    public String notes;
    public String description;
    public String name;
    public String phoneNumber;
    public String email;
    /**
     * socialMessage and photoMessage hold the configured captions with their placeholder tokens
     * already replaced by item, event and location text.
     */
    public String socialMessage;
    public String photoMessage;
    public String directionUrl;
    public String websiteUrl;
    public String ticketUrl;
    /**
     * Never null after binding a non-empty cursor: a missing or null Location column gives an
     * empty string.
     */
    public String location;
    /**
     * Set to -1 by every bind of a non-empty cursor.
     */
    public long feedGroupId;
    public long feedId;
    public boolean isFavorited;
    public boolean isVoted;
    /**
     * totalFavorites and totalVotes include the current user's own favorite or vote on top of the
     * stored count.
     */
    public int totalFavorites;
    public int totalVotes;
    public String embeddedPageUrl;
    public String imageName;
    public DataType datatype;
    /**
     * startDate and endDate are epoch milliseconds converted from stored seconds. They stay 0
     * unless reminders or calendar items apply to an event.
     */
    public long startDate;
    public long endDate;
    /**
     * line1 to line5 are the rendered detail lines; a line whose layout setting is 0 stays null.
     */
    public String line1;
    public String line2;
    public String line3;
    public String line4;
    public String line5;
    public String mapAnnotationName;
    public String mapName;
    /**
     * mStartTimeFormat and mEndTimeFormat are SimpleDateFormat patterns used only when rendering
     * event time ranges.
     */
    public String mStartTimeFormat;
    public String mEndTimeFormat;

    /**
     * Maps the exact, case-sensitive names CustomAtt1 to CustomAtt10 to the matching field, so
     * CustomAtt10 returns custom10. A null name, a different case or any other name such as
     * CustomAtt11 returns null, as does a field the cursor left null.
     */
    public String getCustomAttByString(String attName) {
        String text = null;
        if (attName != null) {
            if (attName.equals("CustomAtt1")) {
                text = this.custom1;
            } else if (attName.equals("CustomAtt2")) {
                text = this.custom2;
            } else if (attName.equals("CustomAtt3")) {
                text = this.custom3;
            } else if (attName.equals("CustomAtt4")) {
                text = this.custom4;
            } else if (attName.equals("CustomAtt5")) {
                text = this.custom5;
            } else if (attName.equals("CustomAtt6")) {
                text = this.custom6;
            } else if (attName.equals("CustomAtt7")) {
                text = this.custom7;
            } else if (attName.equals("CustomAtt8")) {
                text = this.custom8;
            } else if (attName.equals("CustomAtt9")) {
                text = this.custom9;
            } else if (attName.equals("CustomAtt10")) {
                text = this.custom10;
            }
        }
        return text;
    }

    /**
     * Pulls detail data from a query cursor and prepares the formatted text strings
     */
    public static DataDetailObject bindObjectData(SeedPreferences settings,
                                                  String keyprefix,
                                                  DataType dataType,
                                                  int dataTypeIndex,
                                                  Cursor cursor,
                                                  String startTimeFormat,
                                                  String endTimeFormat) {
        DataDetailObject object = new DataDetailObject();
        // Only the first row is used. An empty cursor skips all reading and returns an object
        // whose fields are all null, zero or false, and the cursor is still closed below.
        if (cursor.moveToFirst()) {
            object.mStartTimeFormat = startTimeFormat;
            object.mEndTimeFormat = endTimeFormat;
            // Columns read without a -1 check, such as _id, Name, PhoneNumber and the CustomAtt
            // columns, are expected in every query passed here.
            object.id = cursor.getLong(cursor.getColumnIndex("_id"));
            object.datatype = dataType;
            if (dataType == DataType.Event)// Event Time Id
            {
                object.timeAssociationId = cursor.getLong(cursor.getColumnIndex("TimeAssociationID"));
            }
            object.name = cursor.getString(cursor.getColumnIndex("Name"));
            // Strip simple paragraph/break tags and carriage returns from the description
            object.description = cursor.getString(cursor.getColumnIndex("Description"));
            if (!StringUtils.isNullOrEmpty(object.description)) {
                // Only these exact forms are removed, so <p>Hi<br>there</p> becomes Hithere, while
                // upper-case <BR> or tags with attributes stay.
                object.description = object.description.replace("<p>", "")
                        .replace("</p>", "").replace("<P>", "").replace("</P>", "")
                        .replace("<br>", "").replace("\r", "");
            }
            // notes column may be absent
            if (cursor.getColumnIndex("Notes") != -1) {
                object.notes = cursor.getString(cursor.getColumnIndex("Notes"));
            }
            // email column may be absent
            if (cursor.getColumnIndex("Email") != -1) {
                object.email = cursor.getString(cursor.getColumnIndex("Email"));
            }
            object.id = cursor.getLong(cursor.getColumnIndex("_id"));
            object.phoneNumber = cursor.getString(cursor.getColumnIndex("PhoneNumber"));
            object.ticketUrl = cursor.getString(cursor.getColumnIndex("TicketUrl"));
            object.websiteUrl = cursor.getString(cursor.getColumnIndex("WebsiteUrl"));
            object.directionUrl = cursor.getString(cursor.getColumnIndex("DirectionsUrl"));
            object.custom1 = cursor.getString(cursor.getColumnIndex("CustomAtt1"));
            object.custom2 = cursor.getString(cursor.getColumnIndex("CustomAtt2"));
            object.custom3 = cursor.getString(cursor.getColumnIndex("CustomAtt3"));
            object.custom4 = cursor.getString(cursor.getColumnIndex("CustomAtt4"));
            object.custom5 = cursor.getString(cursor.getColumnIndex("CustomAtt5"));
            object.custom6 = cursor.getString(cursor.getColumnIndex("CustomAtt6"));
            object.custom7 = cursor.getString(cursor.getColumnIndex("CustomAtt7"));
            object.custom8 = cursor.getString(cursor.getColumnIndex("CustomAtt8"));
            object.custom9 = cursor.getString(cursor.getColumnIndex("CustomAtt9"));
            object.custom10 = cursor.getString(cursor.getColumnIndex("CustomAtt10"));
            object.feedId = cursor.getLong(cursor.getColumnIndex("SlideshowFeedId"));
            object.feedGroupId = -1;
            // Favorite is read only when favorites are enabled; a stored 1 means favorited and any
            // other value means not.
            if (SeedPreferences.hasFlag(keyprefix, UserDataFlags.FavoritesEnabled)) {
                int favorite = cursor.getInt(cursor.getColumnIndex("Favorite"));
                object.isFavorited = favorite == 1;
            }
            // Votes follow the same rule: only a stored 1 counts as voted.
            if (SeedPreferences.hasFlag(keyprefix, UserDataFlags.VotesEnabled)) {
                int vote = cursor.getInt(cursor.getColumnIndex("Vote"));
                object.isVoted = vote == 1;
            }
            // The client event name defaults to an empty string when the setting is absent.
            String eventName = settings.getString("EventName", "");
            // Location is forced to be non-null because it later serves as a String.replace
            // replacement, which rejects null.
            if (cursor.getColumnIndex("Location") != -1) {
                object.location = cursor.isNull(cursor.getColumnIndex("Location")) ? "" : cursor.getString(cursor.getColumnIndex("Location"));
            } else {
                object.location = "";
            }
            if (SeedPreferences.hasFlag(keyprefix, DetailSettingsFlags.ShareStatus)) {
                // The caption comes from the setting named keyprefix plus SocialCaption; an absent
                // or empty caption stays empty and is not processed.
                object.socialMessage = settings.getString(String.format("%1$sSocialCaption", keyprefix), "");
                if (!StringUtils.isNullOrEmpty(object.socialMessage)) {
                    // CLIENTEVENTNAME must be replaced before EVENTNAME because EVENTNAME is part
                    // of it; in the other order CLIENTEVENTNAME would become CLIENT followed by
                    // the item name. With event Expo and item Keynote, At CLIENTEVENTNAME:
                    // EVENTNAME becomes At Expo: Keynote.
                    object.socialMessage = object.socialMessage.replace(
                            "CLIENTEVENTNAME", eventName);
                    // EVENTNAME, ITEMNAME, VENDORNAME and SPONSORNAME all resolve to the item's
                    // own name.
                    object.socialMessage = object.socialMessage.replace("EVENTNAME", object.name);
                    object.socialMessage = object.socialMessage.replace("ITEMNAME", object.name);
                    object.socialMessage = object.socialMessage.replace("VENDORNAME", object.name);
                    object.socialMessage = object.socialMessage.replace("SPONSORNAME", object.name);
                    object.socialMessage = object.socialMessage.replace("LOCATIONNAME", object.location);
                }
            }
            if (SeedPreferences.hasFlag(keyprefix, DetailSettingsFlags.SharePhoto)) {
                // The photo caption comes from the setting named keyprefix plus PhotoCaption and
                // goes through the same substitution, also replacing CLIENTEVENTNAME ahead of
                // EVENTNAME.
                object.photoMessage = settings.getString(String.format("%1$sPhotoCaption", keyprefix), "");
                if (!StringUtils.isNullOrEmpty(object.photoMessage)) {
                    object.photoMessage = object.photoMessage.replace(
                            "CLIENTEVENTNAME", eventName);
                    object.photoMessage = object.photoMessage.replace("LOCATIONNAME", object.location);
                    object.photoMessage = object.photoMessage.replace("EVENTNAME", object.name);
                    object.photoMessage = object.photoMessage.replace("ITEMNAME", object.name);
                    object.photoMessage = object.photoMessage.replace("VENDORNAME", object.name);
                    object.photoMessage = object.photoMessage.replace("SPONSORNAME", object.name);
                }
            }
            // populate the mapping information
            if (cursor.getColumnIndex("MapName") != -1) {
                object.mapName = cursor.getString(cursor.getColumnIndex("MapName"));
                // The map annotation is only looked up when a MapName column exists.
                if (cursor.getColumnIndex("MapLocation") != -1) {
                    object.mapAnnotationName = cursor.getString(cursor.getColumnIndex("MapLocation"));
                }
            }
            object.embeddedPageUrl = cursor.getString(cursor.getColumnIndex("EmbeddedPageUrl"));
            // The raw TimeZone text is passed to formatCellLine, while the time-range branches
            // below use the TimeZone object returned by SeedUtils.
            String timeZone = null;
            int timezoneIndex = cursor.getColumnIndex("TimeZone");
            if (timezoneIndex != -1) {
                timeZone = cursor.getString(timezoneIndex);
            }
            // For events, reminders take precedence over calendar items. With reminders enabled
            // and the alerts_reminders preference on (default true), only the start is set;
            // otherwise the calendar branch sets both start and end. Stored values are seconds, so
            // 90 becomes 90000 ms.
            if (dataType == DataType.Event) {
                if (SeedPreferences.hasFlag(DataType.Event, dataTypeIndex, OptionSettingsFlags.RemindersEnabled)
                        && settings.getBoolean("alerts_reminders", true)) {
                    object.startDate = cursor.getLong(cursor.getColumnIndex("StartDate")) * 1000;
                } else if (SeedPreferences.hasFlag(DataType.Event, dataTypeIndex, OptionSettingsFlags.CalendarItemsEnabled)
                        && settings.getBoolean("alerts_calendar", true)) {
                    object.startDate = cursor.getLong(cursor.getColumnIndex("StartDate")) * 1000;
                    object.endDate = cursor.getLong(cursor.getColumnIndex("EndDate")) * 1000;
                }
            }
            TimeZone myTz = SeedUtils.getTimeZoneFromCursor(cursor);
            int layout1 = settings.getInt(String.format("%1$sDetailLine1", keyprefix), 0);
            if ((layout1 != 0) && (dataType == DataType.Event) && (layout1 >= 20)) {
                // time or time range
                int startTimeIndex = cursor.getColumnIndex("StartDate");
                int endTimeIndex = cursor.getColumnIndex("EndDate");
                Date startDate = new Date(cursor.getLong(startTimeIndex) * 1000);
                Date endDate = new Date(cursor.getLong(endTimeIndex) * 1000);
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat sdf;
                // Equal start and end show only the start. Otherwise the start pattern gets a
                // literal space-hyphen-space appended, which SimpleDateFormat passes through
                // because it holds no pattern letters. With both patterns h:mm a in an English
                // locale, 9:00 to 10:30 renders as 9:00 AM - 10:30 AM, and both formatters use
                // myTz rather than the device zone.
                if (startDate.compareTo(endDate) == 0) {
                    sdf = new SimpleDateFormat(object.mStartTimeFormat);
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(startDate));
                } else {
                    sdf = new SimpleDateFormat(object.mStartTimeFormat + " - ");
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(startDate));
                    sdf = new SimpleDateFormat(object.mEndTimeFormat);
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(endDate));
                }
                object.line1 = sb.toString();
            } else if (layout1 == 0) {
                // a zero setting leaves the line empty
            } else {
                // formatted cell text
                object.line1 = StringUtils.formatCellLine(layout1, timeZone, cursor);
            }
            // Detail lines two to five repeat the line-one rules with their own DetailLine
            // settings, so any change to time-range rendering must be made in all five blocks.
            int layout2 = settings.getInt(String.format("%1$sDetailLine2", keyprefix), 0);
            if ((layout2 != 0) && (dataType == DataType.Event) && (layout2 >= 20)) {
                // time or time range
                int startTimeIndex = cursor.getColumnIndex("StartDate");
                int endTimeIndex = cursor.getColumnIndex("EndDate");
                Date startDate = new Date(cursor.getLong(startTimeIndex) * 1000);
                Date endDate = new Date(cursor.getLong(endTimeIndex) * 1000);
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat sdf;
                if (startDate.compareTo(endDate) == 0) {
                    sdf = new SimpleDateFormat(object.mStartTimeFormat);
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(startDate));
                } else {
                    sdf = new SimpleDateFormat(object.mStartTimeFormat + " - ");
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(startDate));
                    sdf = new SimpleDateFormat(object.mEndTimeFormat);
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(endDate));
                }
                object.line2 = sb.toString();
            } else if (layout2 == 0) {
                // a zero setting leaves the line empty
            } else {
                object.line2 = StringUtils.formatCellLine(layout2, timeZone, cursor);
            }
            // Same rules, driven by the DetailLine3 setting.
            int layout3 = settings.getInt(String.format("%1$sDetailLine3", keyprefix), 0);
            if ((layout3 != 0) && (dataType == DataType.Event) && (layout3 >= 20)) {
                // time or time range
                int startTimeIndex = cursor.getColumnIndex("StartDate");
                int endTimeIndex = cursor.getColumnIndex("EndDate");
                Date startDate = new Date(cursor.getLong(startTimeIndex) * 1000);
                Date endDate = new Date(cursor.getLong(endTimeIndex) * 1000);
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat sdf;
                if (startDate.compareTo(endDate) == 0) {
                    sdf = new SimpleDateFormat(object.mStartTimeFormat);
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(startDate));
                } else {
                    sdf = new SimpleDateFormat(object.mStartTimeFormat + " - ");
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(startDate));
                    sdf = new SimpleDateFormat(object.mEndTimeFormat);
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(endDate));
                }
                object.line3 = sb.toString();
            } else if (layout3 == 0) {
                // a zero setting leaves the line empty
            } else {
                object.line3 = StringUtils.formatCellLine(layout3, timeZone, cursor);
            }
            // Same rules, driven by the DetailLine4 setting.
            int layout4 = settings.getInt(String.format("%1$sDetailLine4", keyprefix), 0);
            if ((layout4 != 0) && (dataType == DataType.Event) && (layout4 >= 20)) {
                // time or time range
                int startTimeIndex = cursor.getColumnIndex("StartDate");
                int endTimeIndex = cursor.getColumnIndex("EndDate");
                Date startDate = new Date(cursor.getLong(startTimeIndex) * 1000);
                Date endDate = new Date(cursor.getLong(endTimeIndex) * 1000);
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat sdf;
                if (startDate.compareTo(endDate) == 0) {
                    sdf = new SimpleDateFormat(object.mStartTimeFormat);
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(startDate));
                } else {
                    sdf = new SimpleDateFormat(object.mStartTimeFormat + " - ");
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(startDate));
                    sdf = new SimpleDateFormat(object.mEndTimeFormat);
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(endDate));
                }
                object.line4 = sb.toString();
            } else if (layout4 == 0) {
                // a zero setting leaves the line empty
            } else {
                object.line4 = StringUtils.formatCellLine(layout4, timeZone, cursor);
            }
            // Same rules, driven by the DetailLine5 setting.
            int layout5 = settings.getInt(String.format("%1$sDetailLine5", keyprefix), 0);
            if ((layout5 != 0) && (dataType == DataType.Event) && (layout5 >= 20)) {
                // time or time range
                int startTimeIndex = cursor.getColumnIndex("StartDate");
                int endTimeIndex = cursor.getColumnIndex("EndDate");
                Date startDate = new Date(cursor.getLong(startTimeIndex) * 1000);
                Date endDate = new Date(cursor.getLong(endTimeIndex) * 1000);
                StringBuilder sb = new StringBuilder();
                SimpleDateFormat sdf;
                if (startDate.compareTo(endDate) == 0) {
                    sdf = new SimpleDateFormat(object.mStartTimeFormat);
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(startDate));
                } else {
                    sdf = new SimpleDateFormat(object.mStartTimeFormat + " - ");
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(startDate));
                    sdf = new SimpleDateFormat(object.mEndTimeFormat);
                    sdf.setTimeZone(myTz);
                    sb.append(sdf.format(endDate));
                }
                object.line5 = sb.toString();
            } else if (layout5 == 0) {
                // a zero setting leaves the line empty
            } else {
                object.line5 = StringUtils.formatCellLine(layout5, timeZone, cursor);
            }
            // The stored total is text: null or empty gives 0, otherwise it is parsed, and a
            // non-numeric value makes Integer.parseInt throw. The user's own favorite is then
            // added, so a stored 41 with isFavorited true shows 42.
            if (SeedPreferences.hasFlag(keyprefix, UserDataFlags.TotalFavoritesEnabled)) {
                object.totalFavorites = 0;
                if (!StringUtils.isNullOrEmpty(cursor.getString(cursor.getColumnIndex("TotalFavorites")))) {
                    object.totalFavorites = Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalFavorites")));
                }
                if (object.isFavorited) {
                    object.totalFavorites++;
                }
            }
            // Vote totals follow the same parse-then-add-own rule as favorites.
            if (SeedPreferences.hasFlag(keyprefix, UserDataFlags.TotalVotesEnabled)) {
                object.totalVotes = 0;
                if (!StringUtils.isNullOrEmpty(cursor.getString(cursor.getColumnIndex("TotalVotes")))) {
                    object.totalVotes = Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalVotes")));
                }
                if (object.isVoted) {
                    object.totalVotes++;
                }
            }
            object.imageName = cursor.getString(cursor.getColumnIndex("Image"));
            // The average rating is read only when ratings themselves are enabled as well as
            // average ratings.
            if (SeedPreferences.hasFlag(keyprefix, UserDataFlags.RatingsEnabled)) {
                object.myRating = cursor.getInt(cursor.getColumnIndex("Rating"));
                if (SeedPreferences.hasFlag(keyprefix, UserDataFlags.AvgRatingEnabled)) {
                    object.aveRating = cursor.getDouble(cursor.getColumnIndex("AverageRating"));
                }
            }
        }
        // The cursor is closed here whether or not it had a row, so callers must not use it after
        // this call.
        cursor.close();
        return object;
    }
}
