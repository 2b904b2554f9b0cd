/*
 * A RelativeLayout used as a nested layout container that fills its parent's width and wraps its
 * content's height. It applies margins and padding from its int fields, each converted through
 * SeedUtils.getScaledPixels. The full constructor can record a parent container; for the Padding
 * attribute, it also takes the parent's child margin as its own left and right margin. It then
 * calls init(), which applies margins first and padding second. Only setTopMargin reapplies the
 * layout by itself. The other setters just store their value, so init() must run after them for
 * the change to take effect.
 */
package com.obvavia.cventconnect.ctcontrols.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.activities.interfaces.ITabContainer;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.SeedUtils;

/**
 * Container with default layout attributes for margin/padding.
 */
public class CTContainerStack extends RelativeLayout implements ICTParentContainer, ITabContainer {

	/* Default Margins and padding */
	protected int mXPaddingForChildren = 20;
	/**
	 * Used for both the left and the right margin, so horizontal spacing is always symmetric.
	 */
	protected int mXMarginFromParent = 0;
	/**
	 * Used for both the left and the right padding inside this container.
	 */
	protected int mXPaddingOverride = 0;
	protected int mTopMargin = 0;
	protected int mBottomMargin = 0;
	protected int mTopPadding = 0;
	protected int mBottomPadding = 0;
	protected String mTabTitle;
	private ICTParentContainer mParentContainer;

	public CTContainerStack(Context context, AttributeSet attrs) {
		this(context, null, XLayoutAttribute.Padding, attrs);
	}

	public CTContainerStack(Context context) {
		this(context, null, XLayoutAttribute.Padding, null);
	}

	public CTContainerStack(Context context, ICTParentContainer containerBase) {
		this(context, containerBase, XLayoutAttribute.Padding, null);
	}

	public CTContainerStack(Context context, XLayoutAttribute attribute) {
		this(context, null, attribute, null);
	}

	public CTContainerStack(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt, AttributeSet attrs) {
		super(context, attrs);

		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// With no parent container, the horizontal margin stays at its default of 0.
		if (containerBase != null) {

			this.setParentContainer(containerBase);

			if (xLayoutAtt == XLayoutAttribute.Padding)
				this.setXMarginFromParent(containerBase.getXMarginForChildren());
		}

		// The layout params must be set before init(), because setMargins reads them back and does
		// nothing while they are null.
		this.setLayoutParams(lp);
		init();
	}

	public void init() {

		this.setMargins();
		this.setPadding();
	}

	protected void setMargins() {

		/* setRelativeLayoutMargins */

		RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) this.getLayoutParams();

		if (currentParams != null) {

			// Field values are in unscaled units. Each one goes through scaledPixels before it
			// reaches the layout params.
			currentParams.setMargins(scaledPixels(mXMarginFromParent), scaledPixels(mTopMargin), scaledPixels(mXMarginFromParent), scaledPixels(mBottomMargin));

			this.setLayoutParams(currentParams);
		}

	}

	/**
	 * This no-argument overload applies the stored fields. The four-argument call inside it is
	 * View's own setPadding.
	 */
	protected void setPadding() {
		/* setRelativeLayoutPadding */
		this.setPadding(scaledPixels(mXPaddingOverride), scaledPixels(mTopPadding), scaledPixels(mXPaddingOverride), scaledPixels(mBottomPadding));

	}

	protected void setParentContainer(ICTParentContainer parentContainer) {

		this.mParentContainer = parentContainer;

	}

	public void setXMarginFromParent(int xMarginFromParent) {
		this.mXMarginFromParent = xMarginFromParent;
	}

	/**
	 * Child containers built with this one as their parent, using the Padding attribute, take this
	 * value (default 20) as their left and right margin.
	 */
	public int getXMarginForChildren() {
		return this.mXPaddingForChildren;
	}

	public void setBottomMargin(int bottomMargin) {
		this.mBottomMargin = bottomMargin;
	}

	public void setTopMargin(int topMargin) {
		this.mTopMargin = topMargin;
		// Unlike the other setters, this one reapplies all margins and padding at once through
		// init().
		this.init();
	}

	public void setBottomPadding(int bottomPadding) {
		this.mBottomPadding = bottomPadding;

	}

	public void setXPaddingForChildren(int xPaddingForChildren) {
		this.mXPaddingForChildren = xPaddingForChildren;

	}

	@Override
	public String getTabTitle() {
		return mTabTitle;
	}

	@Override
	public void setTabTitle(String text) {
		mTabTitle = text;
	}

	@Override
	public View getTabView() {
		return this;
	}

	/**
	 * Converts a size in unscaled units into pixels for this view's context.
	 */
	protected int scaledPixels(int dimension) {
		return SeedUtils.getScaledPixels(dimension, this.getContext());
	}
}
