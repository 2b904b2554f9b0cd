/*
 * Applies a server's database update document as SQL strings sent through a content provider's sql
 * URI, and tracks progress in SeedPreferences. The constructor derives the preference keys from
 * the update tag. startDocument sends a ROLLBACK. startElement reads the response's latest_version
 * and each updates block's id; the first id newer than the stored node sets mStarted, which stays
 * set unless a warning or fatal error clears it. While started, each update element's text is sent
 * as one SQL statement, and the stored node advances as each updates block closes. At document end
 * the version is saved, the node is reset to -2, observers of the URI are notified, and deleteFile
 * reports true.
 */
package com.obvavia.cventconnect.xml;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.util.SeedPreferences;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class DatabaseXMLHandler extends DefaultHandler {
    private final AsyncTask mTask;
    private final SeedPreferences mSettings;
    private final String mUpdateVersionKey;
    /**
     * Preference key holding the id of the last applied updates block, with -2 meaning none.
     */
    private final String mDBNodeKey;
    /**
     * Taken from latest_version and written at document end. It stays 0 if the response carries no
     * such attribute.
     */
    private int mVersion;
    private int mNode;
    private StringBuilder mSB = null;
    private boolean mStarted = false;
    private boolean mDeleteFile;

    public DatabaseXMLHandler(AsyncTask task, SeedPreferences settings,
                              String sDBUpdateTag) {
        super();

        mTask = task;
        mSettings = settings;

        // For example, tag "feed" gives node key "feedDBNode" and version key "FeedsVersion". An
        // unlisted tag "x" gives "xUpdateVersion". The four known tags match case-insensitively,
        // but both derived keys keep the caller's casing.
        StringBuilder sb = new StringBuilder(sDBUpdateTag);
        sb.append("DBNode");

        mDBNodeKey = sb.toString();

        if (sDBUpdateTag.equalsIgnoreCase("dynamic"))
            mUpdateVersionKey = "UpdateVersion";
        else if (sDBUpdateTag.equalsIgnoreCase("feed"))
            mUpdateVersionKey = "FeedsVersion";
        else if (sDBUpdateTag.equalsIgnoreCase("static"))
            mUpdateVersionKey = "StaticVersion";
        else if (sDBUpdateTag.equalsIgnoreCase("ads"))
            mUpdateVersionKey = "AdsVersion";
        else {
            sb = new StringBuilder(sDBUpdateTag);
            sb.append("UpdateVersion");
            mUpdateVersionKey = sb.toString();
        }
    }

    /**
     * Set only in endDocument, so it is false after a parse that stopped early through an
     * exception such as SAXCancelException.
     */
    public boolean deleteFile() {
        return mDeleteFile;
    }

    @Override
    public void warning(SAXParseException e) {
        // Clearing mStarted stops the remaining update elements from being sent until a newer
        // updates id sets it again. error leaves the flag alone.
        mStarted = false;
    }

    @Override
    public void error(SAXParseException e) {
    }

    @Override
    public void fatalError(SAXParseException e) {
        mStarted = false;
    }

    @Override
    public void startDocument() throws SAXException {
        ContentValues newValues = new ContentValues();
        // A ROLLBACK statement goes through the same sql URI before any update in the document is
        // read.
        newValues.put("sql", "ROLLBACK");

        Context context = EventApplication.getContext();
        Resources res = context.getResources();

        ContentResolver cr = context.getContentResolver();

        cr.update(
                Uri.parse(String.format(res.getString(R.string.sql_uri),
                        context.getPackageName())), newValues, null, null);
    }

    @Override
    public void endDocument() throws SAXException {
        SeedPreferences.Editor editor = mSettings.edit();
        editor.putString(mUpdateVersionKey, Integer.toString(mVersion));
        // -2 matches the default read in startElement. With it stored, any updates id above -2
        // (for example 0) starts application on the next document.
        editor.putInt(mDBNodeKey, -2);
        editor.commit();

        mDeleteFile = true;

        Context context = EventApplication.getContext();
        Resources res = context.getResources();

        ContentResolver cr = context.getContentResolver();

        Uri sqlUri = Uri.parse(String.format(
                res.getString(R.string.sql_uri), context.getPackageName()));

        cr.notifyChange(sqlUri, null);
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {
        // in all cases assign a new string builder.
        mSB = new StringBuilder();

        if (localName.equals("response")) {
            if (atts.getLength() > 0) {
                for (int i = 0; i < atts.getLength(); i++) {
                    if (atts.getLocalName(i).equalsIgnoreCase("latest_version")) {
                        // parseInt throws NumberFormatException for non-numeric text, which ends
                        // the parse.
                        mVersion = Integer.parseInt(atts.getValue(i));
                        break;
                    }
                }
            }
        }

        if (localName.equals("updates")) {
            if (atts.getLength() > 0) {
                for (int i = 0; i < atts.getLength(); i++) {
                    if (atts.getLocalName(i).equalsIgnoreCase("id")) {
                        mNode = Integer.parseInt(atts.getValue(i));

                        // For example, with a stored node of 5, an id of 6 starts application but
                        // an id of 5 does not.
                        if (mNode > mSettings.getInt(mDBNodeKey, -2))
                            mStarted = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (mStarted) {
            if (localName.equals("updates")) {
                SeedPreferences.Editor editor = mSettings.edit();
                // Stored when a block closes, so a parse cancelled in a later block compares ids
                // with this value the next time round.
                editor.putInt(mDBNodeKey, mNode);
                editor.commit();
            }

            if (localName.equals("update")) {
                // Cancellation is checked before each statement runs. The exception unwinds the
                // parser, so endDocument is skipped.
                if (mTask.isCancelled())
                    throw new SAXCancelException();

                Context context = EventApplication.getContext();
                Resources res = context.getResources();

                ContentValues newValues = new ContentValues();
                newValues.put("sql", mSB.toString());

                ContentResolver cr = context.getContentResolver();

                cr.update(
                        Uri.parse(String.format(
                                res.getString(R.string.sql_uri),
                                context.getPackageName())), newValues, null,
                        null);
            }
            // Resetting here and at every start tag means mSB holds only the text since the most
            // recent tag.
            mSB = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text node across several calls, so the pieces are appended rather than
        // replaced.
        String sChar = new String(ch, start, length);
        mSB.append(sChar);
    }
}
