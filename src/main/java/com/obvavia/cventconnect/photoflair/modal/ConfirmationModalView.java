/*
 * Builds, entirely in code, a white panel 400 dp wide that asks whether to delete a photo. It has
 * a title bar tinted with the dialog title color from the PhotoFlairInstance singleton, a centered
 * question, and a row of Yes and No buttons styled with that singleton's button background and
 * text color. The constructor stores the listener, calls initialize to create and nest the views,
 * and then calls setupListeners to wire the clicks. Yes reports showGalleryFragment to the
 * listener and No reports dismissDialog.
 */
package com.obvavia.cventconnect.photoflair.modal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.controls.PfButtonView;

public class ConfirmationModalView extends LinearLayout {
    private Context mContext;
    /**
     * May be null, in which case both click handlers skip the call and a tap does nothing.
     */
    private ConfirmationListener mCallback;

    private RelativeLayout mHeader;
    private TextView mTitleText;
    private TextView mDescription;
    private TextView mYesView;
    private TextView mNoView;

    /**
     * View ids 10 to 14, each derived from the one before, so every child gets a distinct id
     * within this panel.
     */
    private static final int START_OVER_MODAL_HEADER = 10;
    private static final int START_OVER_MODAL_DESCRIP = START_OVER_MODAL_HEADER+1;
    private static final int START_OVER_MODAL_HEADER_TEXT = START_OVER_MODAL_DESCRIP+1;
    private static final int START_OVER_MODAL_YES = START_OVER_MODAL_HEADER_TEXT+1;
    private static final int START_OVER_MODAL_NO = START_OVER_MODAL_YES+1;

    private static final String START_OVER_MODAL_TITLE = "Delete Confirmation";
    private static final String START_OVER_MODAL_TEXT = "Are you sure you want to delete your photo?";

    /**
     * The view only reports which button was pressed; navigation and closing the dialog are left
     * to the implementer.
     */
    public interface ConfirmationListener {
        void dismissDialog();
        void showGalleryFragment();
    }

    public ConfirmationModalView(final Context context, ConfirmationListener callBack) {
        super(context);
        // The panel's width is 400 dp converted to pixels, for example 800 px at density 2.0, and
        // its height follows its children.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getDP(400), ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;
        mCallback = callBack;

        // initialize must run first, because setupListeners attaches handlers to mYesView and
        // mNoView, which only exist once initialize has built them; the reverse order would throw
        // a NullPointerException.
        initialize();
        setupListeners();
    }

    /*
     * Create all the views and apply a layout to them
     */
    public void initialize() {
        //First we Create the title bar on the modal
        mHeader = new RelativeLayout(getContext());
        LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDP(55));
        mHeader.setId(START_OVER_MODAL_HEADER);
        mHeader.setBackgroundColor(PhotoFlairInstance.getInstance().getDialogTitleBarColor());

        //Next create the textview and add it to the title bar
        mTitleText = new TextView(getContext());
        RelativeLayout.LayoutParams ttlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTitleText.setId(START_OVER_MODAL_HEADER_TEXT);
        mTitleText.setBackgroundColor(Color.TRANSPARENT);
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setText(START_OVER_MODAL_TITLE);
        mTitleText.setTextSize(25);
        // Together the two rules center the title inside the 55 dp header on both axes, whatever
        // the title's length.
        ttlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        ttlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mHeader.addView(mTitleText, ttlp);
        addView(mHeader,hlp);

        //Create the description controls and add the content
        mDescription = new TextView(getContext());
        // The box is 250 dp wide with 25 dp side and top margins, so the question wraps when it is
        // longer than that width.
        LinearLayout.LayoutParams mdlp = new LinearLayout.LayoutParams(getDP(250), LayoutParams.WRAP_CONTENT);
        mdlp.setMargins(getDP(25), getDP(25), getDP(25), 0);
        mDescription.setGravity(Gravity.CENTER_HORIZONTAL);
        mDescription.setId(START_OVER_MODAL_DESCRIP);
        mDescription.setBackgroundColor(Color.TRANSPARENT);
        mDescription.setText(START_OVER_MODAL_TEXT);
        mDescription.setTextColor(Color.BLACK);
        // Gravity.CENTER replaces the setting made above, so each wrapped line is centered in the
        // box.
        mDescription.setGravity(Gravity.CENTER);
        addView(mDescription,mdlp);

        //Add a container for the yes/No buttons
        LinearLayout buttonHolder = new LinearLayout(getContext());
        LinearLayout.LayoutParams bhlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 28 dp and 25 dp margins separate the button row from the description above it and
        // from the panel's bottom edge.
        bhlp.setMargins(0,getDP(28),0,getDP(25));
        buttonHolder.setOrientation(LinearLayout.HORIZONTAL);


        //Add a holder for the yes button to aid in sizing
        LinearLayout yesHolder = new LinearLayout(getContext());
        // Both holders wrap their content and have weight 1, so the row's spare width is split
        // evenly between them, and each holder's CENTER_HORIZONTAL gravity centers its button in
        // its half.
        LinearLayout.LayoutParams yesHolderlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
        yesHolder.setGravity(Gravity.CENTER_HORIZONTAL);

        //Add the Yes button to the view
        mYesView = new PfButtonView(getContext());
        LinearLayout.LayoutParams yvlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mYesView.setId(START_OVER_MODAL_YES);
        // A fresh Drawable is made from the background's constant state, so this button gets its
        // own instance, with its own bounds and callback, instead of sharing one object with the
        // other button.
        Drawable yesBackground = PhotoFlairInstance.getInstance().getButtonBgImage().getConstantState().newDrawable(getResources());
        if (yesBackground != null && mYesView != null)
        {
            mYesView.setBackgroundDrawable(yesBackground);
        }
        mYesView.setText("Yes");
        mYesView.setTextColor(PhotoFlairInstance.getInstance().getButtonTextColor());
        // The layout params wrap content, so this padding plus the label decides the button's
        // size.
        mYesView.setPadding(getDP(40), getDP(8), getDP(40), getDP(8));
        yesHolder.addView(mYesView, yvlp);

        //Add the view holding the yes button to the container holding both buttons
        buttonHolder.addView(yesHolder,yesHolderlp);

        //Add a holder for the No button to aid in sizing
        LinearLayout noHolder = new LinearLayout(getContext());
        LinearLayout.LayoutParams noHolderlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
        noHolder.setGravity(Gravity.CENTER_HORIZONTAL);

        //Add the No button to the view
        mNoView = new PfButtonView(getContext());
        LinearLayout.LayoutParams nvlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mNoView.setTextSize(15);
        mNoView.setId(START_OVER_MODAL_NO);
        Drawable noBackground = PhotoFlairInstance.getInstance().getButtonBgImage().getConstantState().newDrawable(getResources());
        if (yesBackground != null && mNoView != null)
        {
            mNoView.setBackgroundDrawable(noBackground);
        }
        mNoView.setText("No");
        mNoView.setTextColor(PhotoFlairInstance.getInstance().getButtonTextColor());
        mNoView.setPadding(getDP(40), getDP(8), getDP(40), getDP(8));
        noHolder.addView(mNoView, nvlp);

        //Add the view holding the no button to the container holding both buttons
        buttonHolder.addView(noHolder,noHolderlp);


        //The buttons are within a container so we add the container
        addView(buttonHolder, bhlp);
    }

    /*
     * Add Listeners to all button controls on the modal
     */
    private void setupListeners() {

        mYesView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Yes confirms the delete by asking the listener to show the gallery; this view
                // does not dismiss anything itself.
                if (mCallback != null)
                    mCallback.showGalleryFragment();
            }
        });

        mNoView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.dismissDialog();

            }
        });
    }
    /**
     * Converts density-independent pixels into physical pixels using the display density of this
     * view's context.
     */
    private int getDP(int desiredDP) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 25 dp at density 1.5 gives 37.5
        // + 0.5 = 38.0, so 38 px rather than the 37 px that truncation would give.
        int dpSize = (int) (desiredDP * scale + 0.5f);
        return dpSize;
    }




}
