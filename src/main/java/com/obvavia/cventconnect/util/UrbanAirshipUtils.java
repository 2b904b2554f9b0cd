package com.obvavia.cventconnect.util;

import android.app.Application;
import android.content.Context;

import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.controllers.PushMessagesDialog;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.fragments.dialogs.PushMessagingDialogFragment;
import com.obvavia.cventconnect.models.Instance;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Keeps the device's push tags mirrored in preferences under PREF_UA_TAG_ARRAY. Each register
 * method rebuilds the full set from that copy and sends it with setTags, so the stored copy
 * decides what the device keeps.
 */
public class UrbanAirshipUtils {

	public static final long TIME_BETWEEN_LOCATION_UPDATES = 0;

	public static final String TOPIC_TAG_PREFIX = "Topic_";
	public static final String INSTANCE_TAG_PREFIX = "InstanceId_";
	public static final String CLIENT_EVENT_ID_PREFIX = "ClientEventId_";

	public static final String PREF_UA_TAG_ARRAY = "com.obvavia.cventconnect.UrbanAirshipUtils.TagArray";
	public static final String PREF_UA_LAST_LOCATION_SENT = "com.obvavia.cventconnect.UrbanAirshipUtils.LastLocation";

	/**
	 * Setup Urban Airship... this will set up the essential nuts and bolts to make UA work, (notifications
	 * , locations, etc).  Note that UA doesn't like more than one instance at a time... so if UAirship is
	 * already flying, then this would have no effect.
	 * @param app
	 * @throws Exception
	 */
	public static void setupUrbanAirship(Application app, SeedPreferences settings) throws Exception {

		// Only the first call configures UA. Once it is flying, the keys are not read again, so
		// changed keys only apply after a new process starts.
		if (!UAirship.isFlying()) {
			String pushKey = settings.getString("UrbanAirshipKey", null);
			String pushSecret = settings.getString("UrbanAirshipSecret", null);
			String senderId = "YOUR_GCM_SENDER_ID";

			// All three values must be non-empty. Otherwise nothing takes off and the caller gets
			// an exception.
			if (!StringUtils.isNullOrEmpty(pushKey) && !StringUtils.isNullOrEmpty(pushSecret) && !StringUtils.isNullOrEmpty(senderId)) {
				AirshipConfigOptions options = new AirshipConfigOptions();
				options.gcmSender = senderId;
				options.inProduction = true;
				options.productionAppKey = pushKey;
				options.productionAppSecret = pushSecret;
				options.analyticsEnabled = true;

				UAirship.takeOff(app, options);
				// shared() is read right after takeOff, so takeOff has to come first.
				UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
			} else {
				throw new Exception("More info required to set up Urban Airship. Have you set UrbanAirshipSender in the database?");
			}
		}
	}

	/**
	 * Restart Urban Airship. If it is already flying, the existing setup is kept.
	 * @param app
	 * @throws Exception
	 */
	public static void restartUrbanAirship(Application app, SeedPreferences settings) throws Exception {

		UAirship share = UAirship.shared();
		if (share != null) {
			if(UAirship.isFlying()){
			}
		}

		// Setup does nothing while UA is flying, so this only configures UA when it has not yet
		// taken off.
		setupUrbanAirship(app, settings);
	}

	/**
	 * Registers a current instance with UrbanAirship...  note that this deletes current instance
	 * tags already assigned to this unique device.
	 * @param settings
	 * @throws Exception
	 */
	public static void registerCurrentInstance(SeedPreferences settings) throws Exception {
		long instanceId = Instance.getSelectedInstanceId(settings);

		// Ids of zero or below count as unset and are rejected.
		if (instanceId > 0) {

			Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY, null);

			if (currTags == null) {
				currTags = new HashSet<String>();
			}

			String newInstanceTag = INSTANCE_TAG_PREFIX + instanceId;

			// If this instance is already tagged, neither UA nor the preferences are touched.
			if (!currTags.contains(newInstanceTag)) {

				Iterator<String> iter = currTags.iterator();
				while (iter.hasNext()) {
					String nextTag = iter.next();
					// Only one InstanceId_ tag is kept per device. The break ends iteration right
					// after the removal, so the iterator is never advanced over the changed set.
					if (nextTag.startsWith(INSTANCE_TAG_PREFIX)) {
						currTags.remove(nextTag);
						break;
					}
				}

				currTags.add(newInstanceTag);

				// The preferences are written only after setTags returns, so the save is skipped
				// when UA throws.
				try {
					UAirship.shared().getPushManager().setTags(currTags);

					settings.saveStringSet(PREF_UA_TAG_ARRAY, currTags);

				} catch (Exception e) {
					// Urban Airship failed, possibly failed network connection or other issue.
					throw new Exception("Could not register instance with Urban Airship.  " +
					"Please make sure UA is set up correctly (check keys, etc).");
				}
			}
		} else {
			throw new Exception("Could not register instance with Urban Airship.  " +
			"Instance name has not been set properly.");
		}
	}

	/**
	 * Registers a clientEventId with UrbanAirship as an additional tag.
	 * @param settings
	 * @throws Exception
	 */
	public static void registerClientId(SeedPreferences settings, Integer clientEventId) throws Exception {
		// This unboxes clientEventId, so a null value throws NullPointerException here. Unlike
		// instance tags, client event tags pile up and earlier ones are not removed.
		if (clientEventId > 0) {
			Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY, null);

			if (currTags == null) {
				currTags = new HashSet<String>();
			}

			String newClientIdTag = CLIENT_EVENT_ID_PREFIX + clientEventId;

			if (!currTags.contains(newClientIdTag)) {

				currTags.add(newClientIdTag);

				try {
					UAirship.shared().getPushManager().setTags(currTags);

					settings.saveStringSet(PREF_UA_TAG_ARRAY, currTags);

				} catch (Exception e) {
					// Urban Airship failed, possibly failed network connection or other issue.
					throw new Exception("Could not register clientEventId with Urban Airship.  " +
					"Please make sure UA is set up correctly (check keys, etc).");
				}
			}
		} else {
			throw new Exception("Could not register client event id with Urban Airship.  " +
			"Id name has not been set properly.");
		}
	}

	/**
	 * Registers a list of topic IDs with UrbanAirship...  note that this uses the tags stored in the
	 * preferences, so that when registering anything that is not a topic (i.e. instance tag currently), it will not
	 * be erased.
	 * @param settings
	 * @throws Exception
	 */
	public static void registerTopics(SeedPreferences settings, Set<Integer> topicIds) throws Exception {

		// The set is built fresh, so every Topic_ tag is replaced by topicIds while other tags
		// carry over. Example: stored {InstanceId_7, Topic_3} with topicIds {5} gives
		// {InstanceId_7, Topic_5}. An empty topicIds clears all topic tags.
		Set<String> newTags = new HashSet<String>();

		Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY, null);

		if (currTags == null) {
			currTags = new HashSet<String>();
		}

		Iterator<String> tagIterator = currTags.iterator();
		while (tagIterator.hasNext()) {
			String currTag = tagIterator.next();
			if (!currTag.startsWith(TOPIC_TAG_PREFIX)) {
				newTags.add(currTag);
			}
		}

		Iterator<Integer> newIdIterator = topicIds.iterator();
		while (newIdIterator.hasNext()) {
			Integer newId = newIdIterator.next(); 
			String newTag = TOPIC_TAG_PREFIX + String.valueOf(newId);
			newTags.add(newTag);
		}

		try {
			UAirship.shared().getPushManager().setTags(newTags);

			settings.saveStringSet(PREF_UA_TAG_ARRAY, newTags);

		} catch (Exception e) {
			// Urban Airship failed, possibly failed network connection or other issue.
			throw new Exception("Could not register groups with Urban Airship.  " +
			"Please make sure UA is set up correctly (check keys, etc).");
		}
	}

	/**
	 * Returns all registered topic database IDs from the UrbanAirship stored tag values
	 * @param settings
	 * @return
	 */
	public static Set<Integer> getAllRegisteredTopics(SeedPreferences settings) {

		Set<Integer> topics = new HashSet<Integer>();
		Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY, null);
		if (currTags == null) {
			return topics;
		}

		Iterator<String> tagIter = currTags.iterator();
		while (tagIter.hasNext()) {
			String currTag = tagIter.next();
			if (currTag.startsWith(TOPIC_TAG_PREFIX)) {
				// This reverses registerTopics: "Topic_12" yields 12. A suffix that is not a
				// number throws NumberFormatException.
				String topicString = currTag.substring(TOPIC_TAG_PREFIX.length());
				topics.add(Integer.parseInt(topicString));
			}
		}
		return topics;
	}

	/**
	 * Returns whether the topic database id is a registered Urban Airship topic tag
	 * @param settings
	 * @param databaseId
	 * @return
	 */
	public static boolean isTopicRegistered(SeedPreferences settings, int databaseId) {

		Set<String> currTags = settings.retrieveStringSet(PREF_UA_TAG_ARRAY, null);
		if (currTags == null) {
			return false;
		}
		// This reads only the stored copy and does not ask UA.
		return currTags.contains(TOPIC_TAG_PREFIX + databaseId);
	}

	public static void displayUrbanAirshipMessage(Context context) {
	}

	public static void sendUrbanAirshipLocation(SeedPreferences settings) {
		
		if (settings.getBoolean("Use this 'if' to determine whether or not UA Location Tracking should be enabled", true) && UAirship.isFlying()) {
		} 
	}

	/**
	 * This does the check for all push related quandaries
	 * @param settings
	 * @param isChildApp
	 * @param skin
	 * @param activity
	 */
	public static void checkUrbanAirship(final SeedPreferences settings, boolean isChildApp, final String skin, final BaseFragmentActivity activity) {

		String pushKey = settings.getString("UrbanAirshipKey", null);
		String pushSecret = settings.getString("UrbanAirshipSecret", null);

		// No prompt is shown when the push keys are missing, or for a child app.
		if (StringUtils.isNullOrEmpty(pushKey) || StringUtils.isNullOrEmpty(pushSecret)) {
			return;
		}
		if (isChildApp) {
			return;
		}

		// 0 means the user was never prompted, and this method sets it to 1 once the dialog is
		// shown. Negative values pass the outer check but get no prompt.
		int pushStatus = settings.getInt("PushStatus", 0);

		// Check if user has already seen prompt or not -- if they haven't then prompt them
		if (pushStatus < 1) {

			SeedPreferences.Editor editor = settings.edit();

			if (pushStatus == 0) {

				PushMessagingDialogFragment newFragment =  // Prompt user
				PushMessagingDialogFragment.newInstance(skin, 
						new PushMessagingDialogFragment.OnPositiveButtonClicked() {
					@Override
					public void PositiveClicked() {
						// This runs on the positive click. PushTopicsActivated is set only when
						// there are topics to choose.
						PushMessagesDialog pushTopicsDialog = new PushMessagesDialog(activity, DataType.Event, settings, skin);
						if (pushTopicsDialog.pushTopicsExist()) {
							SeedPreferences.Editor editor = settings.edit();
							editor.putInt("PushTopicsActivated", 1);
							editor.commit();
							pushTopicsDialog.show();
						}
					}
				});

				newFragment.show(activity.getSupportFragmentManager(), "dialog");

				// Save that user has seen prompt
				editor.putInt("PushStatus", 1);
				// This is saved right after show, not on a button press, so dismissing the dialog
				// still counts as seen.
				editor.commit();
			}
		}
	}
}
