package com.obvavia.cventconnect.ctcontrols.containers;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.activities.interfaces.ITabContainer;
import com.obvavia.cventconnect.ctcontrols.CTAnimation;
import com.obvavia.cventconnect.util.SeedUtils;

/**
 * ListView class with a variable size footer. It is used primarily for lists
 * that need to scroll past CTComponentContainerViewControlButtons.
 * 
 */
public class CTContainerList extends ListView implements ICTParentContainer, ITabContainer {
	
	protected int mXPaddingForChildren = 20;
	protected int mTopPadding = 0;
	protected int mBottomPadding = 0;
	protected int mBottomFooter = 20;
	protected int mXMargin = 0;

	private ICTParentContainer mParentContainer;

	/**
	 * Default constructor.
	 */
	public CTContainerList(Context context) {
		super(context);
		init();
	}

	/**
	 * Construct a ListView with a custom footer height.
	 * @param footerHeight Height of the list footer in dp.
	 */
	public CTContainerList(Context context, int footerHeight) {
		// footerHeight is in dp and is scaled to pixels when the footer is built in init().
		super(context);
		mBottomFooter = footerHeight;
		init();
	}
	
	/**
	 * Uses the provided container as its parent
	 * @param containerBase
	 */
	public CTContainerList(Context context, CTContainerList containerBase) {
		super(context);

		setParentContainer(containerBase);
		init();
	}

	/**
	 * Appearing and disappearing views are not animated unless anim is given. When it is, anim's
	 * duration replaces the 150 ms set below for every transition type. With animate false this
	 * only clears the layout animation and leaves any layout transition set by an earlier call in
	 * place.
	 */
	public void animateLayoutChange(boolean animate, CTAnimation anim) {
		//remove animations from the layout transition when it is not to be used
		LayoutTransition lt = new LayoutTransition();

		lt.setDuration(LayoutTransition.CHANGE_APPEARING, 150);
		//do not animate appearing view
		lt.setAnimator(LayoutTransition.APPEARING, null);
		//do not animate disappearing view
		lt.setAnimator(LayoutTransition.DISAPPEARING, null);
		//animate container during transition
		lt.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 150);
		lt.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

		if(anim != null) {
			lt.setAnimator(LayoutTransition.APPEARING, anim.generateAnimator());
			lt.setDuration((long) anim.getDuration());
			lt.setAnimator(LayoutTransition.DISAPPEARING, anim.generateAnimator());
		}

		//enable transition changing when layout is updated
		if(animate)
			setLayoutTransition(lt);
		else
			setLayoutAnimation(null);
	}
	
	/**
	 * Runs once from each constructor, so the footer and padding use the values present then.
	 * Later calls to setBottomFooter, setTopPadding or setBottomPadding change nothing on screen
	 * until setFooter() or setPadding() run again. Calling init() again adds a second footer.
	 */
	protected void init() {
		setFooter();
		setPadding();
		setDivider(null);
	}
	
	protected void setPadding(){
		setPadding(
				0
				,mTopPadding
				,0
				,mBottomPadding
				);
	}
	
	protected void setFooter(){
		View footerView = new View(getContext());
		// A blank footer row lets the last item scroll clear of anything drawn over the list's
		// bottom. The default 20 dp is about 40 px at a 2.0 density.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, SeedUtils.getScaledPixels(mBottomFooter, getContext()));
		
		footerView.setLayoutParams(lp);
		
		addFooterView(footerView);
	}
	
	protected void setParentContainer(ICTParentContainer parentContainer) {
		mParentContainer = parentContainer;
	}

	public ICTParentContainer getParentContainer() {
		return mParentContainer;
	}
	
	public int getXMarginForChildren() {
		return mXPaddingForChildren;
	}

	public int setXPaddingForChildren() {
		return mXPaddingForChildren;
	}
	
	//SETTERS
	public void setTopPadding(int padding) {
		mTopPadding = padding;
	}

	public void setBottomPadding(int padding) {
		mBottomPadding = padding;
	}

	public void setBottomFooter(int footer) {
		mBottomFooter = footer;
	}

	//GETTERS
	public int getBottomFooter() {
		return mBottomFooter;
	}

	protected String mTabTitle;
	
	/* (non-Javadoc)
	 * @see com.obvavia.cventconnect.activities.interfaces.ITabContainer#getTabTitle()
	 */
	@Override
	public String getTabTitle() {
		return mTabTitle;
	}
	
	/* (non-Javadoc)
	 * @see com.obvavia.cventconnect.activities.interfaces.ITabContainer#setTabTitle(java.lang.String)
	 */
	@Override
	public void setTabTitle(String title){
		mTabTitle = title;
	}

	/* (non-Javadoc)
	 * @see com.obvavia.cventconnect.activities.interfaces.ITabContainer#getTabView()
	 */
	@Override
	public View getTabView() {
		// The list itself is the tab's content view.
		return this;
	}
}
