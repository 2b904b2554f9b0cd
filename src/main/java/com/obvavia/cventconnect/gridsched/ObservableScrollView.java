/*
 * Extends ScrollView so that any number of listeners can watch its scroll position. Each time the
 * view's scroll offsets change, every registered listener gets this view plus the new and old
 * horizontal and vertical offsets.
 */
package com.obvavia.cventconnect.gridsched;

import android.content.Context;
import android.widget.ScrollView;

import java.util.HashSet;
import java.util.Set;

/**
 * A scroll view that enables the attaching of an OnScrollListener
 * 
 */

public class ObservableScrollView extends ScrollView {
	
	public interface OnScrollListener {
		
		public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
	}
	
	/**
	 * A HashSet, so adding a listener twice keeps one entry, and add/remove return false for a
	 * duplicate or an absent listener. Notification order is not defined.
	 */
	protected Set<OnScrollListener> mScrollListeners = new HashSet<OnScrollListener>();

	public ObservableScrollView(Context context) {
		super(context);
	}

    public boolean setOnScrollListener(OnScrollListener listener) {
    	return mScrollListeners.add(listener);
    }
    
    public boolean removeOnScrollListener(OnScrollListener listener) {
    	return mScrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        for (OnScrollListener listener : mScrollListeners) {
        	listener.onScrollChanged(this, l, t, oldl, oldt);
		}
    }
}
