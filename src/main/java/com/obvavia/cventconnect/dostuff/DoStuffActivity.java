/*
 * Lets the user push local event votes to a remote service or pull a remote schedule that replaces
 * the local event favorites. onResume reads the stored DoStuff id and the Facebook flag, and
 * prompts the user to open settings when neither is available. Each button opens a confirmation
 * dialog; a positive answer shows a progress dialog and calls startRestfulFetch with a request
 * key. That method records the action in mCurrentDoStuffAction, builds a SyncRequest and hands it
 * to a pull or push task. restfulResults dismisses the progress dialog and uses the recorded
 * action to either check the push reply or parse the pulled JSON and rewrite favorites.
 */
package com.obvavia.cventconnect.dostuff;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.activities.interfaces.OnDialogSelectedListener;
import com.obvavia.cventconnect.activities.interfaces.iRestfulInterface;
import com.obvavia.cventconnect.drawables.ButtonStateListDrawable;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.GeneralSettingsFlags;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.QuestionDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.models.SyncRequest;
import com.obvavia.cventconnect.sociallogin.SocialLoginApiType;
import com.obvavia.cventconnect.sociallogin.SocialLoginManager;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.memory.MemoryManager;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

public class DoStuffActivity extends BaseFragmentActivity implements iRestfulInterface {

    /**
     * Reloaded on every onResume from SocialLoginManager for the DoStuff login type. An empty
     * value means no account is linked, and startRestfulFetch then falls back to the stored FBID
     * setting.
     */
    private String mUserId;
    /**
     * Mirror of the web_sync_use_fb setting, reloaded in onResume. It is only used there, together
     * with mUserId, to decide whether the credentials prompt is needed.
     */
    private Boolean mUsingFB;
    /**
     * The parser and the parsed tree of the latest pull reply. Both are overwritten on each pull
     * and are only read inside restfulResults.
     */
    private JsonParser mJsonParser;
    private JsonNode mNode;
    private MappingJsonFactory mJsonFactory;
    /**
     * Set when a confirmed request starts, so restfulResults can dismiss it. It stays null until
     * the first confirmation.
     */
    private ProgressDialog mDialog;
    private TextView mPushText;
    private TextView mPullText;
    private Button mPullButton;
    private Button mPushButton;


    /**
     * Records which request is in flight so restfulResults knows how to read the reply. It starts
     * as None; a non-null reply arriving while it is None only dismisses the progress dialog.
     */
    private static enum DoStuffAction {
        Pull, Push, None
    }
    private DoStuffAction mCurrentDoStuffAction = DoStuffAction.None;

    /**
     * Request keys for startRestfulFetch. Only DO_STUFF_PULL is tested there, so any other key,
     * including DO_STUFF_PUSH, takes the push branch.
     */
    private static final long DO_STUFF_PULL = 1;
    private static final long DO_STUFF_PUSH = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MemoryManager.activityCreate(this);

        setAnalyticString("Synce");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync);

        View root = findViewById(R.id.sync_layout_root);
        setRootView(root);
        // The background path is the skin path pattern filled with a file name that includes the
        // selected instance id, so each instance can ship its own list background.
        BitmapDrawable background = new BitmapDrawable(getResources(), String.format(this.getSkinPath(), "back_list_" + Instance.getSelectedInstanceId(getSettings()) + ".png"));
        root.setBackgroundDrawable(background);

        mJsonFactory = new MappingJsonFactory();

        // Extras come from the launching intent first, then the saved state, then an empty Bundle,
        // so the later getString lookup never runs on null.
        Bundle extras = getIntent().getExtras();

        if (extras == null)
            extras = savedInstanceState;

        if (extras == null)
            extras = new Bundle();

        Drawable actionBarBackground = new BitmapDrawable(getResources(), String.format(this.getSkinPath(), "back_title_" + Instance.getSelectedInstanceId(getSettings()) + ".png"));
        getSupportActionBar().setBackgroundDrawable(actionBarBackground);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With the HideTitles flag set, the action bar title is hidden entirely. Otherwise the
        // pagetitle extra is shown, falling back to "Sync" when it is missing or empty.
        if (!SeedPreferences.hasFlag(GeneralSettingsFlags.HideTitles)) {
            String title = extras.getString("com.obvavia.pagetitle");
            if (TextUtils.isEmpty(title))
                title = "Sync";

            getSupportActionBar().setTitle(title);
            getSupportActionBar().setTitleTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor", "FF40FF00")));
        } else
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Colors are read from settings as strings with fixed fallbacks, converted by
        // ColorUtils.parseColorSetting, and shared by both buttons.
        final int buttonTextColor = ColorUtils.parseColorSetting(getSettings().getString("ButtonTextColor", "FFFFFFFF"));

        mPullButton = (Button) findViewById(R.id.sync_pull);
        mPullButton.setOnClickListener(mPullClickedHandler);

        // Each button gets its own ButtonStateListDrawable instance rather than sharing one,
        // because a drawable's state and bounds belong to the single view it is attached to.
        ButtonStateListDrawable buttonStateListDrawable = new ButtonStateListDrawable(this, this.getSkinPath());
        mPullButton.setBackgroundDrawable(buttonStateListDrawable);

        mPullButton.setTextColor(buttonTextColor);

        mPushButton = (Button) findViewById(R.id.sync_push);
        mPushButton.setOnClickListener(mPushClickedHandler);

        buttonStateListDrawable = new ButtonStateListDrawable(this, this.getSkinPath());
        mPushButton.setBackgroundDrawable(buttonStateListDrawable);
        mPushButton.setTextColor(buttonTextColor);

        final int textColor = ColorUtils.parseColorSetting(getSettings().getString("DetailTextColor", "FF40FF00"));
        mPushText = (TextView) findViewById(R.id.sync_push_text);
        // Both explanatory texts are string resources formatted with the EventName setting, which
        // is an empty string when unset.
        mPushText.setText(String.format(getString(R.string.sync_push_text), getSettings().getString("EventName", "")));
        mPushText.setTextColor(textColor);

        mPullText = (TextView) findViewById(R.id.sync_pull_text);
        mPullText.setText(String.format(getString(R.string.sync_pull_text), getSettings().getString("EventName", "")));
        mPullText.setTextColor(textColor);
    }

    @Override
    public void onResume() {
        MemoryManager.activityResume(this);
        super.onResume();

        // Credentials are read on every resume rather than once in onCreate. Returning from the
        // settings screen opened by the prompt below therefore picks up a newly linked account.
        mUserId = SocialLoginManager.getUniqueId(getSettings(), SocialLoginApiType.DoStuff);
        mUsingFB = getSettings().getBoolean("web_sync_use_fb", false);

        // The prompt appears only when there is neither a stored id nor Facebook sync enabled. It
        // is not cancelable, so the user must either go to settings or leave this screen.
        if (mUserId.length() == 0 && !mUsingFB) {
            final Resources res = getResources();
            QuestionDialogFragment newFragment = QuestionDialogFragment.newInstance(res.getString(R.string.sync_credentials_dialog_title), String.format(res.getString(R.string.sync_credentials_dialog_message), getSettings().getString("EventName", "")), res.getString(R.string.sync_credentials_dialog_positive), res.getString(R.string.sync_credentials_dialog_negative));
            newFragment.setOnDialogSelectedListener(new OnDialogSelectedListener() {
                @Override
                public void onDialogPositiveSelected() {
                    Intent i = new Intent();
                    // The target class name is built by formatting getClassName() with
                    // "SettingsActivity". The intent also carries a page title and an empty skin
                    // extra.
                    i.setClassName(DoStuffActivity.this.getPackageName(), String.format(DoStuffActivity.this.getClassName(), "SettingsActivity"));
                    i.putExtra("com.obvavia.pagetitle", "Settings");
                    i.putExtra("com.obvavia.cventconnect.skin", "");
                    startActivity(i);
                }

                @Override
                public void onDialogNegativeSelected() {
                    // Declining closes this screen, because no request could carry an account id.
                    finish();
                }

                // The remaining overloads are required by OnDialogSelectedListener and do nothing
                // for this two-button prompt.
                @Override
                public void onDialogPositiveSelected(long eventID, long startTime, boolean dontAsk) {
                }

                @Override
                public void onDialogPositiveSelected(int rating) {
                }

                @Override
                public void onDialogItemSelected(int which) {
                }

                @Override
                public void onDialogNegativeSelected(View view) {
                }

                @Override
                public void onDialogPositiveSelected(View view) {
                }

                @Override
                public void onDialogPositiveSelected(boolean dontAsk) {
                }

                @Override
                public void onDialogPositiveSelected(long eventID, long startTime, long endTime, String title, String description, String location, boolean dontAsk) {

                }

                @Override
                public void onDialogPositiveSelected(View view, boolean dontAsk) {
                }

                @Override
                public void onDialogNegativeSelected(boolean dontAsk) {
                }

                @Override
                public void onDialogNegativeSelected(View view, boolean dontAsk) {
                }
            });
            newFragment.setCancelable(false);
            newFragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Asks SQLite to free memory it holds but does not need, after the queries this screen
        // ran.
        SQLiteDatabase
                .releaseMemory();

        MemoryManager.activityDestroy(this);
    }

    @Override
    protected boolean containsActionBar() {
        return true;
    }

    @Override
    protected boolean showMySchedButtonInActionBar() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The action bar home button, enabled as up in onCreate, finishes the activity. Every
        // other item falls through to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
        }

        if (!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * Both buttons only open a non-cancelable confirmation dialog. The request itself starts from
     * the matching listener's positive callback, not from the click.
     */
    View.OnClickListener mPullClickedHandler = new View.OnClickListener() {
        public void onClick(View v) {
            final Resources res = getResources();
            QuestionDialogFragment newFragment = QuestionDialogFragment.newInstance(res.getString(R.string.sync_pull_button), String.format(res.getString(R.string.sync_pull_dialog_message), getSettings().getString("EventName", "")), res.getString(R.string.sync_pull_dialog_positive), res.getString(R.string.sync_pull_dialog_negative));
            newFragment.setOnDialogSelectedListener(mPullDialogListener);
            newFragment.setCancelable(false);
            newFragment.show(getSupportFragmentManager(), "dialog");
        }
    };

    View.OnClickListener mPushClickedHandler = new View.OnClickListener() {
        public void onClick(View v) {
            final Resources res = getResources();
            QuestionDialogFragment newFragment = QuestionDialogFragment.newInstance(res.getString(R.string.sync_push_button), String.format(res.getString(R.string.sync_push_dialog_message), getSettings().getString("EventName", "")), res.getString(R.string.sync_push_dialog_positive), res.getString(R.string.sync_push_dialog_negative));
            newFragment.setOnDialogSelectedListener(mPushDialogListener);
            newFragment.setCancelable(false);
            newFragment.show(getSupportFragmentManager(), "dialog");
        }
    };

    private OnDialogSelectedListener mPullDialogListener = new OnDialogSelectedListener() {
        @Override
        public void onDialogPositiveSelected() {
            // The progress dialog is indeterminate and cancelable. It is stored in mDialog so
            // restfulResults can dismiss it when the reply arrives.
            mDialog = ProgressDialog.show(DoStuffActivity.this, "", "Downloading...", true, true);
            startRestfulFetch(DO_STUFF_PULL);
        }

        // Declining the confirmation does nothing and leaves the screen as it was.
        @Override
        public void onDialogNegativeSelected() {

        }

        @Override
        public void onDialogPositiveSelected(long eventID, long startTime, boolean dontAsk) {
        }

        @Override
        public void onDialogPositiveSelected(int rating) {
        }

        @Override
        public void onDialogItemSelected(int which) {
        }

        @Override
        public void onDialogNegativeSelected(View view) {
        }

        @Override
        public void onDialogPositiveSelected(View view) {
        }

        @Override
        public void onDialogPositiveSelected(boolean dontAsk) {
        }

        @Override
        public void onDialogPositiveSelected(long eventID, long startTime, long endTime, String title, String description, String location, boolean dontAsk) {

        }

        @Override
        public void onDialogPositiveSelected(View view, boolean dontAsk) {
        }

        @Override
        public void onDialogNegativeSelected(boolean dontAsk) {

        }

        @Override
        public void onDialogNegativeSelected(View view, boolean dontAsk) {

        }
    };

    private OnDialogSelectedListener mPushDialogListener = new OnDialogSelectedListener() {
        @Override
        public void onDialogPositiveSelected() {
            // Same flow as the pull listener, but with the upload message and DO_STUFF_PUSH.
            mDialog = ProgressDialog.show(DoStuffActivity.this, "", "Uploading...", true, true);
            startRestfulFetch(DO_STUFF_PUSH);
        }

        @Override
        public void onDialogNegativeSelected() {

        }

        @Override
        public void onDialogPositiveSelected(long eventID, long startTime, boolean dontAsk) {

        }

        @Override
        public void onDialogPositiveSelected(int rating) {
        }

        @Override
        public void onDialogItemSelected(int which) {
        }

        @Override
        public void onDialogNegativeSelected(View view) {
        }

        @Override
        public void onDialogPositiveSelected(View view) {
        }

        @Override
        public void onDialogPositiveSelected(boolean dontAsk) {
        }

        @Override
        public void onDialogPositiveSelected(long eventID, long startTime, long endTime, String title, String description, String location, boolean dontAsk) {
        }

        @Override
        public void onDialogPositiveSelected(View view, boolean dontAsk) {
        }

        @Override
        public void onDialogNegativeSelected(boolean dontAsk) {

        }

        @Override
        public void onDialogNegativeSelected(View view, boolean dontAsk) {

        }
    };

    /**
     * Left empty; this screen does no extra work in this hook.
     */
    protected void onActivityReady() {

    }

    @Override
    public void startRestfulFetch(Long requestKey) {
        // Every request carries the DoStuffAPIKey setting, which is an empty string when unset.
        SyncRequest requestSync = new SyncRequest(getSettings().getString("DoStuffAPIKey", ""));

        // requestKey is a Long compared with a primitive long, so it is unboxed and compared by
        // value; a null key would throw NullPointerException here. The action is recorded before
        // the task starts so restfulResults reads the reply correctly.
        if (requestKey == DO_STUFF_PULL) {
            // Pull
            mCurrentDoStuffAction = DoStuffAction.Pull;
            requestSync.setUseFacebook(getSettings().getBoolean("web_sync_use_fb", false));
            requestSync.setID(mUserId);

            // A stored DoStuff id wins and is sent with Facebook turned off. Only when the id is
            // empty does the request fall back to the FBID setting, keeping the web_sync_use_fb
            // flag read above.
            if (requestSync.getID().length() == 0)
                requestSync.setID(getSettings().getString("FBID", ""));
            else
                requestSync.setUseFacebook(false);

            DoStuffPullAsyncTask task = new DoStuffPullAsyncTask(this);
            task.execute(requestSync);
        } else {
            // Push
            mCurrentDoStuffAction = DoStuffAction.Push;

            // The push body is an XML votes list built from two queries. Every event first gets a
            // vote with action 0, then every favorited event gets a second vote with action 1. For
            // events with SyncIDs 5 and 7 where only 7 is a favorite, the body is
            // <votes><vote><event>5</event><action>0</action></vote><vote><event>7</event><action>0</action></vote><vote><event>7</event><action>1</action></vote></votes>.
            StringBuilder xmlBuilder = new StringBuilder();
            xmlBuilder.append("<votes>");

            Cursor c;

            String sqlString = "SELECT * FROM Events";
            // The whole SQL statement is passed as the selection of a query against the app's
            // sql_uri provider, with no projection, arguments or sort order.
            Uri uri = Uri.parse(String.format(getResources().getString(R.string.sql_uri), getPackageName()));
            String[] projection = null;
            String selection = sqlString;
            String[] selectionArgs = null;
            String sortOrder = null;
            c = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            // An empty cursor adds no votes; with no events at all the body is just
            // <votes></votes>.
            if (c.moveToFirst()) {
                do {
                    xmlBuilder.append("<vote><event>");
                    xmlBuilder.append(c.getInt(c.getColumnIndex("SyncID")));
                    xmlBuilder.append("</event><action>0</action></vote>");
                } while (c.moveToNext());
            }

            // Favorites are events joined to UserData rows whose ParentType is the Event data type
            // and whose Favorite column is 1. SyncID is then read from the joined row.
            sqlString = "SELECT * FROM Events " + "INNER JOIN UserData " + "On Events._id = UserData.ParentID AND UserData.ParentType = " + DataType.Event.toInt() + " " + "WHERE UserData.Favorite = 1";
            uri = Uri.parse(String.format(getResources().getString(R.string.sql_uri), getPackageName()));
            selection = sqlString;
            c = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            if (c.moveToFirst()) {
                do {
                    xmlBuilder.append("<vote><event>");
                    xmlBuilder.append(c.getInt(c.getColumnIndex("SyncID")));
                    xmlBuilder.append("</event><action>1</action></vote>");
                } while (c.moveToNext());
            }

            c.close();

            xmlBuilder.append("</votes>");

            // The id and Facebook choice follow the same rule as the pull branch. The XML body is
            // attached before the request is sent.
            requestSync.setUseFacebook(getSettings().getBoolean("web_sync_use_fb", false));
            requestSync.setID(mUserId);
            requestSync.setXML(xmlBuilder.toString());

            if (requestSync.getID().length() == 0)
                requestSync.setID(getSettings().getString("FBID", ""));
            else
                requestSync.setUseFacebook(false);

            DoStuffPushAsyncTask task = new DoStuffPushAsyncTask(this);
            task.execute(requestSync);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MemoryManager.activityPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MemoryManager.activityStop(this);
    }

    @Override
    public <T> void restfulResults(T result) {
        // Dismissed before any branch runs, so every result path closes the progress dialog.
        if (mDialog != null)
            mDialog.dismiss();

        // The result is treated as a String. A null result shows the account-not-found dialog for
        // both pull and push.
        String jsonString = (String) result;

        if (result == null) {
            final Resources res = getResources();
            MessageDialogFragment newFragment = MessageDialogFragment.newInstance("Account not found", String.format("It looks like you don't have an account setup. You can go to %1$s to create one.", getSettings().getString("EventName", "")), res.getString(R.string.sync_credentials_dialog_positive), false);
            newFragment.setCancelable(false);
            newFragment.show(getSupportFragmentManager(), "dialog");
        } else if (mCurrentDoStuffAction == DoStuffAction.Push) {
            // Push success is judged by a plain substring test. Any reply text containing "true",
            // such as {"success":true}, shows the success dialog; anything else shows the error
            // dialog.
            if (jsonString.contains("true")) {
                MessageDialogFragment newFragment = MessageDialogFragment.newInstance(R.string.sync_dialog_title, R.string.sync_dialog_message, R.string.sync_dialog_positive, false);
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "dialog");
            } else {
                MessageDialogFragment newFragment = MessageDialogFragment.newInstance(R.string.sync_error_dialog_title, R.string.sync_error_dialog_message, R.string.sync_dialog_positive, false);
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "dialog");
            }
        } else if (mCurrentDoStuffAction == DoStuffAction.Pull) {
            try {
                Log.v("TEST", "json   " + jsonString);
                // The raw reply is logged verbose under the tag TEST before parsing.
                mJsonParser = mJsonFactory.createJsonParser(jsonString);

                // nextToken moves the parser onto the first token, which readValueAsTree needs
                // before it can read the document as one tree. The parser is closed once the tree
                // is built.
                mJsonParser.nextToken();
                mNode = mJsonParser.readValueAsTree();
                mJsonParser.close();
                // The reply must nest user, then upcoming_events, then event. A missing user means
                // no account. A missing upcoming_events or event, or an empty event list, shows
                // the no-schedule dialog pointing at the EventWebSite setting.
                if (mNode.has("user")) {
                    JsonNode userNode = mNode.get("user");

                    if (userNode.has("upcoming_events")) {
                        JsonNode upcomingEventsNode = userNode.get("upcoming_events");

                        if (upcomingEventsNode.has("event")) {
                            JsonNode eventsNode = upcomingEventsNode.get("event");

                            if (eventsNode.size() > 0) {
                                // Scratch holder for row ids in both loops below.
                                long id = -1;

                                //First delete existing items
                                String sqlString = "SELECT * FROM Events";
                                Cursor c;
                                Uri uri = Uri.parse(String.format(getResources().getString(R.string.sql_uri), getPackageName()));
                                String[] projection = null;
                                String selection = sqlString;
                                String[] selectionArgs = null;
                                String sortOrder = null;
                                // Every event row has its favorite removed first, so after the
                                // pull only events named in the reply remain favorites.
                                c = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
                                if (c.moveToFirst()) {
                                    do {
                                        id = c.getLong(c.getColumnIndex("_id"));
                                        SeedUtils.deleteFavorite(this, id, DataType.fromInt(2));
                                    } while (c.moveToNext());
                                }

                                c.close();

                                // Each reply event is matched to a local row by its id text
                                // against the SyncID column; an id with no matching row is
                                // skipped. For
                                // {"user":{"upcoming_events":{"event":[{"id":12},{"id":40}]}}},
                                // all favorites are cleared, then the rows with SyncID 12 and 40
                                // are favorited.
                                for (int i = 0; i < eventsNode.size(); i++) {
                                    JsonNode event = eventsNode.get(i);
                                    ContentValues values = new ContentValues();
                                    values.put("Favorite", 1);
                                    sqlString = "SELECT * FROM Events WHERE SyncID = " + event.get("id").getValueAsText();
                                    Uri uri2 = Uri.parse(String.format(getResources().getString(R.string.sql_uri), getPackageName()));
                                    String[] projection2 = null;
                                    String selection2 = sqlString;
                                    String[] selectionArgs2 = null;
                                    String sortOrder2 = null;
                                    c = getContentResolver().query(uri2, projection2, selection2, selectionArgs2, sortOrder2);
                                    if (c.moveToFirst()) {
                                        id = c.getLong(c.getColumnIndex("_id"));
                                        SeedUtils.addFavorite(this, id, DataType.fromInt(2));
                                    }
                                    c.close();
                                }

                                // The success dialog shows even when some reply ids had no local
                                // match.
                                MessageDialogFragment newFragment = MessageDialogFragment.newInstance(R.string.sync_dialog_title, R.string.sync_dialog_message, R.string.sync_dialog_positive, false);
                                newFragment.setCancelable(false);
                                newFragment.show(getSupportFragmentManager(), "dialog");
                            } else {
                                final Resources res = getResources();
                                MessageDialogFragment newFragment = MessageDialogFragment.newInstance(res.getString(R.string.sync_no_sched_dialog_title), String.format(res.getString(R.string.sync_no_sched_dialog_message), getSettings().getString("EventWebSite", "")), res.getString(R.string.sync_no_sched_dialog_positive), false);
                                newFragment.setCancelable(false);
                                newFragment.show(getSupportFragmentManager(), "dialog");
                            }
                        } else {
                            final Resources res = getResources();
                            MessageDialogFragment newFragment = MessageDialogFragment.newInstance(res.getString(R.string.sync_no_sched_dialog_title), String.format(res.getString(R.string.sync_no_sched_dialog_message), getSettings().getString("EventWebSite", "")), res.getString(R.string.sync_no_sched_dialog_positive), false);
                            newFragment.setCancelable(false);
                            newFragment.show(getSupportFragmentManager(), "dialog");
                        }
                    } else {
                        final Resources res = getResources();
                        MessageDialogFragment newFragment = MessageDialogFragment.newInstance(res.getString(R.string.sync_no_sched_dialog_title), String.format(res.getString(R.string.sync_no_sched_dialog_message), getSettings().getString("EventWebSite", "")), res.getString(R.string.sync_no_sched_dialog_positive), false);
                        newFragment.setCancelable(false);
                        newFragment.show(getSupportFragmentManager(), "dialog");
                    }
                } else {
                    final Resources res = getResources();
                    MessageDialogFragment newFragment = MessageDialogFragment.newInstance("Account not found", String.format("It looks like you don't have an account setup. You can go to %1$s to create one.", getSettings().getString("EventName", "")), res.getString(R.string.sync_credentials_dialog_positive), false);
                    newFragment.setCancelable(false);
                    newFragment.show(getSupportFragmentManager(), "dialog");
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageDialogFragment newFragment = MessageDialogFragment.newInstance(R.string.sync_error_dialog_title, R.string.sync_error_dialog_message, R.string.sync_dialog_positive, false);
                newFragment.setCancelable(false);
                newFragment.show(getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Nothing runs on cancellation.
     */
    @Override
    public <T> void restfulCancelled(T p) {

    }
}
