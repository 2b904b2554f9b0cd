/*
 * A CTContainerBase whose children are centered, which gives nested containers no side margin,
 * adds a raw top margin of 20 with no bottom padding, and can take a layout weight.
 */
package com.obvavia.cventconnect.ctcontrols.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.enums.XLayoutAttribute;

public class CTContainerClear extends CTContainerBase {


	public CTContainerClear(Context context) {
		this(context, (ICTParentContainer) null, XLayoutAttribute.Padding);
	}

	public CTContainerClear(Context context, AttributeSet attrs) {
		this(context, (ICTParentContainer) null, XLayoutAttribute.Padding, attrs);
	}
	
	public CTContainerClear(Context context, ICTParentContainer containerBase) {
		this(context, containerBase, XLayoutAttribute.Padding);
	}

	public CTContainerClear(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt ) {
		this(context, containerBase, xLayoutAtt, 0);
	}
	
	public CTContainerClear(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt, AttributeSet attrs ) {
		this(context, containerBase, xLayoutAtt, 0, attrs);
	}
	
	public CTContainerClear(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt, int weight) {
		this(context, containerBase, xLayoutAtt, weight, null);
	}
	
	/**
	 * A weight above 0 gives zero width with that weight, so the container shares width inside a
	 * horizontal parent. The weight is kept only when a parent is given and the attribute is not
	 * Center, since those branches replace the params. Without a parent the container fills both
	 * dimensions with weight 1.
	 */
	public CTContainerClear(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt, int weight, AttributeSet attrs )
	{
		super(context, containerBase, xLayoutAtt, attrs);
		LinearLayout.LayoutParams lp;
		if(weight > 0)
			lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
		else
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		if(containerBase != null)
		{
			setParentContainer(containerBase);
			
			if(xLayoutAtt == XLayoutAttribute.Padding)
				setXMarginFromParent(getParentContainer().getXMarginForChildren());
			
			if(xLayoutAtt == XLayoutAttribute.Center)
			{
				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
		}
		else
		{
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		}
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		setGravity(Gravity.CENTER);
		setLayoutParams(lp);
		
		// setTopMargin already runs init(), but the bottom padding set after it needs the final
		// init() to take effect.
		setTopMargin(20);
		setBottomPadding(0);
		setXPaddingForChildren(0);
		
		init();		
	}

}
