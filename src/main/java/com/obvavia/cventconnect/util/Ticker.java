package com.obvavia.cventconnect.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.models.Story;

import java.util.Vector;

public class Ticker {

    private TextSwitcher mTextSwitcher;
    private static int mIndex;
    private Handler mHandler = new Handler();
    private Vector<Story> mStories = new Vector<Story>();
    private static final int TICKER_SEGMENT_DELAY = 100;
    private Context mContext;
    private boolean mRestart;
    private boolean mStarted;

    public Ticker(Context context, View v, int textColor) {
        mContext = context;
        mTextSwitcher = (TextSwitcher) v.findViewById(R.id.tickerText);
        ((TextView)mTextSwitcher.getChildAt(0)).setTextColor(textColor);
        ((TextView)mTextSwitcher.getChildAt(1)).setTextColor(textColor);

        mTextSwitcher.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String link = (String)mTextSwitcher.getCurrentView().getTag();
                SeedUtils.launchUrl(mContext, link);
            }
        });
        Animation a = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        a.setAnimationListener(mPushUpInAnimationListener);
        mTextSwitcher.setInAnimation(a);
    }

    public void resetData(Vector<Story> stories){
        this.halt();
        this.mStories = stories;
        mIndex = 0;
        mRestart = true;
        scheduleAdvance();
    }

    public void startTicking(Vector<Story> stories) {
        mStarted = true;
        this.mStories = stories;
        mIndex = 0;
        scheduleAdvance();
    }

    public void halt() {
        this.mStarted = false;
        mHandler.removeCallbacks(mAdvanceTicker);
        mStories.clear();
    }

    public void reflowText() {
        if (mStories.size() > 0) {
            Story s = mStories.get(0);
            mTextSwitcher.setCurrentText(s.getTitle());
        }
    }

    private void scheduleAdvance() {
        mHandler.postDelayed(mAdvanceTicker, TICKER_SEGMENT_DELAY);
    }

    private Runnable mAdvanceTicker = new Runnable() {
        public void run() {
            if(mStarted){
                if (mStories.size() > mIndex) {

                    Story s = mStories.get(mIndex);
                    if (mTextSwitcher != null && s != null && !StringUtils.isNullOrEmpty(s.getTitle())) {
                        mTextSwitcher.setText(s.getTitle());
                        mTextSwitcher.getCurrentView().setTag(s.getLink());
                    } else {
                        scheduleAdvance();
                    }

                    if ((mStories.size()-1) == mIndex) {
                        mIndex = 0;
                    } else {
                        mIndex++;
                    }

                } else if (mStories.size() > 0) {
                    mIndex = 0;
                    scheduleAdvance();
                }
            }else{
                if(mRestart){
                    scheduleAdvance();
                    mStarted = true;
                    mRestart = false;
                }
            }
        }
    };

    private Animation.AnimationListener mPushLeftOutAnimationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation arg0) {
            mTextSwitcher.getCurrentView().setVisibility(View.INVISIBLE);
            if(mStarted){
                scheduleAdvance();
            }else{
                mStarted = true;
            }
        }

        public void onAnimationRepeat(Animation arg0) {
        }

        public void onAnimationStart(Animation arg0) {
        }
    };
    
    private Animation.AnimationListener mPushUpInAnimationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation arg0) {
            Animation a = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out);
            a.setAnimationListener(mPushLeftOutAnimationListener);
            mTextSwitcher.getCurrentView().startAnimation(a);
        }

        public void onAnimationRepeat(Animation arg0) {
        }

        public void onAnimationStart(Animation arg0) {
        }
    };
    
    public boolean isStarted(){
    	return mStarted;
    }
}
