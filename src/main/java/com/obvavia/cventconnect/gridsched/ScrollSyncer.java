package com.obvavia.cventconnect.gridsched;

import java.util.HashSet;
import java.util.Set;

/**
 * A class that manages the simultaneous scrolling of a set of instances of a type.
 * It provides methods for adding/removing views from the set to scroll.
 * 
 * @param <T> This type is the type of the class to scroll.
 * 
 */
public abstract class ScrollSyncer<T> {

	public interface OnScrollListener {

		public void onScrollViewsScrolled(int l, int t, int oldl, int oldt);

		public void onListsScrolled(int newFirst);
	}

	protected Set<OnScrollListener> mScrollListeners = new HashSet<OnScrollListener>();

	/**
	 * All views in this set scroll together. A HashSet ignores duplicates, so add returns false
	 * for a view that is already present.
	 */
	protected Set<T> mViewSet = new HashSet<T>();

	public boolean add(T viewToScroll) {
		return mViewSet.add(viewToScroll);
	}

	public boolean remove(T viewToScroll) {
		return mViewSet.remove(viewToScroll);
	}

	/**
	 * Only the views are cleared; registered scroll listeners stay attached.
	 */
	public void clear() {
		mViewSet.clear();
	}

	public boolean setOnScrollListener(OnScrollListener listener) {
		return mScrollListeners.add(listener);
	}

	public boolean removeOnScrollListener(OnScrollListener listener) {
		return mScrollListeners.remove(listener);
	}

	/**
	 * Reports a scroll of the synced scroll views, with the new and old left/top offsets.
	 */
	public void notifyOnScrollListeners(int l, int t, int oldl, int oldt) {
		for (OnScrollListener listener : mScrollListeners) {
			listener.onScrollViewsScrolled(l, t, oldl, oldt);
		}
	}

	/**
	 * Reports that the synced lists now show newFirst as their first visible position.
	 */
	public void notifyOnScrollListeners(int newFirst) {
		for (OnScrollListener listener : mScrollListeners) {
			listener.onListsScrolled(newFirst);
		}
	}
}
