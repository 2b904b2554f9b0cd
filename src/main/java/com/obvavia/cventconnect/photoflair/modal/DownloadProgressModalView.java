/*
 * Builds a white panel 400 dp wide that reports a running download. It has a title bar tinted from
 * the PhotoFlairInstance singleton, a wait message, a thin horizontal progress bar and a centered
 * Cancel button. The constructor stores the context and listener, builds the views in initialize,
 * and then attaches the Cancel handler, which calls cancelDownload on the listener when one is
 * set. Progress is pushed in from outside through setProgress, which forwards the value to the
 * bar.
 */
package com.obvavia.cventconnect.photoflair.modal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.photoflair.PhotoFlairInstance;
import com.obvavia.cventconnect.photoflair.controls.PfButtonView;

public class DownloadProgressModalView extends LinearLayout {
    private Context mContext;
    /**
     * May be null; the Cancel handler checks it before calling.
     */
    private DownloadProgressListener mCallback;

    private RelativeLayout mHeader;
    private TextView mTitleText;
    private TextView mDescription;
    private PfButtonView mCancelButton;
    /**
     * Created in initialize during construction, so setProgress always finds it set on any
     * constructed view.
     */
    private ProgressBar mProgressBar;

    private static final int START_OVER_MODAL_HEADER = 10;
    private static final int START_OVER_MODAL_DESCRIP = START_OVER_MODAL_HEADER+1;
    private static final int START_OVER_MODAL_HEADER_TEXT = START_OVER_MODAL_DESCRIP+1;
    private static final int START_OVER_MODAL_YES = START_OVER_MODAL_HEADER_TEXT+1;
    private static final int START_OVER_MODAL_NO = START_OVER_MODAL_YES+1;

    private static final String START_OVER_MODAL_TITLE = "Downloading Content";
    private static final String START_OVER_MODAL_TEXT = "Please wait while your content is downloaded.";

    public interface DownloadProgressListener {
        void dismissDialog();
        void cancelDownload();
    }

    public DownloadProgressModalView(final Context context, DownloadProgressListener callBack) {
        super(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getDP(400), ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        // mContext must be assigned before initialize runs, because the progress bar is created
        // with mContext rather than getContext(); if these lines came after initialize, the bar
        // would receive null.
        mContext = context;
        mCallback = callBack;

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
        ttlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        ttlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mHeader.addView(mTitleText,ttlp);
        addView(mHeader,hlp);

        //Create the description controls and add the content
        mDescription = new TextView(getContext());
        LinearLayout.LayoutParams mdlp = new LinearLayout.LayoutParams(getDP(250), LayoutParams.WRAP_CONTENT);
        mdlp.setMargins(getDP(25), getDP(25), getDP(25), 0);
        mDescription.setGravity(Gravity.CENTER_HORIZONTAL);
        mDescription.setId(START_OVER_MODAL_DESCRIP);
        mDescription.setBackgroundColor(Color.TRANSPARENT);
        mDescription.setText(START_OVER_MODAL_TEXT);
        mDescription.setTextColor(Color.BLACK);
        mDescription.setGravity(Gravity.CENTER);
        addView(mDescription, mdlp);

        //Create and style the progress bar
        mProgressBar = new ProgressBar(mContext,null, android.R.attr.progressBarStyleHorizontal);
        // The eight values are x and y radius pairs for the four corners, given in raw pixels and
        // not passed through getDP.
        float[] roundedCorners = new float[] { 2, 2, 2, 2, 2, 2, 2, 2 };
        ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
        pgDrawable.getPaint().setColor(Color.parseColor("#25a9e1"));
        // ProgressBar sets this drawable's level from progress relative to max, and ClipDrawable
        // shows that fraction of its width starting at the left edge; progress 40 with the default
        // max of 100 reveals the left 40 percent.
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        mProgressBar.setProgressDrawable(progress);
        // The bar is 5 dp tall and spans the panel width minus 10 dp margins on every side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,getDP(5));
        lp.setMargins(getDP(10), getDP(10), getDP(10), getDP(10));
        addView(mProgressBar,lp);

        //Add a container for the cancel button
        LinearLayout buttonHolder = new LinearLayout(getContext());
        LinearLayout.LayoutParams bhlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // CENTER_HORIZONTAL on the row centers the single wrap-content button.
        buttonHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonHolder.setOrientation(LinearLayout.HORIZONTAL);

        //Add the Cancel button to the view
        mCancelButton = new PfButtonView(getContext());
        // The height is fixed at 35 dp, which is why the padding below is zero vertically; only
        // the 40 dp side padding widens the button beyond its label.
        LinearLayout.LayoutParams yvlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,getDP(35));
        yvlp.setMargins(0, getDP(10), 0, getDP(10));
        mCancelButton.setId(START_OVER_MODAL_YES);
        mCancelButton.setTextSize(15);
        mCancelButton.setBackgroundDrawable(PhotoFlairInstance.getInstance().getButtonBgImage());
        mCancelButton.setText("Cancel");
        mCancelButton.setTextColor(PhotoFlairInstance.getInstance().getButtonTextColor());
        mCancelButton.setPadding(getDP(40), 0, getDP(40), 0);
        buttonHolder.addView(mCancelButton,yvlp);
        addView(buttonHolder, bhlp);
    }
    private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor( 0xffff0000 );
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }

    /*
     * Add Listeners to all button controls on the modal
     */
    private void setupListeners() {

        mCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.cancelDownload();
            }
        });
    }
    /**
     * Converts dp to pixels for the current display density, rounding half up: 5 dp at density
     * 2.625 is 13.125 + 0.5 = 13.625, which casts to 13 px.
     */
    private int getDP(int desiredDP) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dpSize = (int) (desiredDP * scale + 0.5f);
        return dpSize;
    }

    /**
     * Forwards the value straight to the bar; ProgressBar keeps it within 0 to max (100 by
     * default), so a larger value shows a full bar.
     */
    public void setProgress(int progress){
        mProgressBar.setProgress(progress);
    }



}
