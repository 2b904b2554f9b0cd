/*
 * Keeps a group of ObservableScrollViews at the same vertical position. Adding a view registers
 * this syncer as that view's listener, so a scroll in any member scrolls the others.
 */
package com.obvavia.cventconnect.gridsched;

/**
 * A ScrollSyncer that controls scrolling for a set of instances of
 * ObservableScrollView.
 * 
 */
public class ScrollViewSyncer extends ScrollSyncer<ObservableScrollView> implements ObservableScrollView.OnScrollListener {

	public ScrollViewSyncer() {
		super();
	}

	@Override
	public boolean add(ObservableScrollView view) {
		if (super.add(view)) {
			view.setOnScrollListener(this);
			return true;
		}
		return false;
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
		for (ObservableScrollView scroller : mViewSet) {
			// The view that fired the event is skipped, and every other member is moved to its
			// vertical offset with x forced to 0.
			if (scroller != scrollView) {
				scroller.scrollTo(0, t);
			}
		}
		notifyOnScrollListeners(l, t, oldl, oldt);
	}
}
