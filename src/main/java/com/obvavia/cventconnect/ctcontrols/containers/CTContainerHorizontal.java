/*
 * Lays out its children in a single centered row and sizes itself inside its parent from the
 * layout attribute and weight it is given. The two shorter constructors fall through to the full
 * one with Padding and a weight of 0. Each child added after the first gets a gap: mSpacer is
 * split in half between the previous child's right margin and the new child's left margin.
 */
package com.obvavia.cventconnect.ctcontrols.containers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.enums.XLayoutAttribute;

/**
 * 
 * LinearLayout designed to display its child views horizontally in a single
 * row. It can be nested in containers for setups where its child views must
 * display horizontally (like stacked buttons).
 *
 */
public class CTContainerHorizontal extends CTContainerBase {

	/**
	 * Total gap between neighbouring children before scaling; it is halved per side, so 10 gives 5
	 * + 5 and an odd 7 gives 3 + 3.
	 */
	private int mSpacer = 10;

	public CTContainerHorizontal(Context context, ICTParentContainer containerBase) {
		this(context, containerBase, XLayoutAttribute.Padding);
	}

	public CTContainerHorizontal(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt) {
		this(context, containerBase, xLayoutAtt, 0);
	}

	public CTContainerHorizontal(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt, int weight) {
		super(context, containerBase, xLayoutAtt);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		setBottomPadding(0);
		setXPaddingForChildren(0);
		setTopMargin(20);

		LinearLayout.LayoutParams lp;
		// A positive weight gives width 0 so a LinearLayout parent shares out the row width by
		// weight; otherwise it fills the parent's width.
		if (weight > 0) {
			lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
		} else {
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		if (containerBase != null) {
			// The parent must be stored first, because the next lines read it back through
			// getParentContainer().
			setParentContainer(containerBase);
			if (xLayoutAtt == XLayoutAttribute.Padding) {
				setXMarginFromParent(getParentContainer().getXMarginForChildren());
			}

			if (xLayoutAtt == XLayoutAttribute.Center) {
				// Center overrides the width chosen above, including a weighted width of 0.
				lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
		}

		setLayoutParams(lp);

		// init() runs last, after the padding and margin values above are set.
		init();
	}

	@Override
	public void addView(View child) {
		// The gap is set before the super call, while the last existing child is still the
		// previous neighbour.
		addSpacer(child);
		super.addView(child);
	}

	/**
	 * Add spacing between views
	 */
	private void addSpacer(View child) {
		if (getChildCount() > 0) {
			// Both the previous child and the new child must already have margin-type layout
			// params.
			ViewGroup.MarginLayoutParams previousChildParams = (ViewGroup.MarginLayoutParams) getChildAt(getChildCount() - 1).getLayoutParams();
			ViewGroup.MarginLayoutParams currentChildParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

			currentChildParams.leftMargin = previousChildParams.rightMargin = scaledPixels(mSpacer/2);
		}
	}

	/**
	 * Set custom spacing between child views
	 */
	public void setSpacer(int spacer) {
		// Only children added after this call use the new value.
		mSpacer = spacer;
	}
}
