/*
 * Handles a timeline list cell whose click either shows a push-message dialog or routes a dispatch
 * URI through URIRouter. setDispatchUri stores the URI, adds the URL-encoded node JSON to it as an
 * "object" field, and reads the action type and message from the node. setStoryJSON instead makes
 * a click open the story view, with the node JSON passed in a PropertyBag. Both methods replace
 * the cell's click listener, so the one called last decides what a click does.
 */
package com.obvavia.cventconnect.ctcontrols.cells;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvavia.cventconnect.dispatch.PropertyBag;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.FeedinatorActionType;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.models.CTListObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CTCellTimeline extends CTCellList {

	private Context mContext;
    protected List<OnTimelineTouchedListener> mTimelineTouchedListeners;
    private JSONObject mNode;
	private String mDispatchUri;
    private FeedinatorActionType mActionType;
    private String mPushMessage;

	public CTCellTimeline(Context pContext, CTListObject pListObject) {
		super(pContext, pListObject);
		mContext = pContext;
        mTimelineTouchedListeners = new ArrayList<OnTimelineTouchedListener>();
	}

    public interface OnTimelineTouchedListener {
        void onCellClicked(String dispatchUri);
    }

    public void onCellClicked(String pDispatchUri) {
        // mActionType stays null unless a node with an ActionType was passed to setDispatchUri, so
        // a plain URI always routes.
        if(mActionType != null && mActionType == FeedinatorActionType.OpenPushNotification) {
            MessageDialogFragment pushDialog = MessageDialogFragment.newInstance(mPushMessage, "OK");
            // The context must be a FragmentActivity, because the cast is needed to reach the
            // support fragment manager.
            pushDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "TimelinePushNotificationDialogFragment");
        } else {
            URIRouter.launchClassByUri((Activity) mContext, mContext,
                    getSettings(), getFragmentManager(), "", pDispatchUri);
        }
    }

	public void setDispatchUri(String pDispatchUri, JSONObject pNode) {
		mDispatchUri = pDispatchUri;
        if(pNode != null) {
            try {
                // String.replace swaps every closing brace, so {"id":"5"} becomes
                // {"id":"5","object":"<encoded node>"}. URL-encoding keeps the node's own quotes
                // and braces from breaking the string around it.
                mDispatchUri = pDispatchUri.replace("}", ",\"object\":\"" + URLEncoder.encode(pNode.toString(), "UTF-8") + "\"}");
                // getString throws JSONException when the key is missing, which skips the
                // remaining lines; the URI has already been rewritten and mActionType keeps any
                // earlier value.
                if (pNode.getString("ActionType") != null) { mActionType = FeedinatorActionType.fromInt(pNode.getInt("ActionType")); }
                // The message is read only for push-notification actions, which are the only ones
                // that display it.
                if (mActionType == FeedinatorActionType.OpenPushNotification && pNode.getString("Content") != null) { mPushMessage = pNode.getString("Content"); }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Setup cell click action
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so the latest URI set on the cell is used.
                onCellClicked(mDispatchUri);
            }
        });
	}

    public void setStoryJSON(final JSONObject pNode) {
        mNode = pNode;

        // Setup cell click action
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PropertyBag pb = new PropertyBag();
                // Unlike setDispatchUri, the node JSON is passed here as plain, unencoded text.
                pb.putStringByKey("object", pNode.toString());

                // getContext() must be an Activity for this cast to succeed.
                URIRouter.launchClassByActionNumber((Activity) getContext(),
                        getContext(), getSettings(), getFragmentManager(), "", DispatchActions.OpenStoryView,
                        pb);
            }
        });
    }
}
