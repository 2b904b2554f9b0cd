package com.obvavia.cventconnect.ctcontrols.containers;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.modals.CTModal;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

/**
 * ModalContainer that displays animating side panel that can contain child views in its
 * scrolling view.
 * 
 */
public class CTContainerPanel extends CTModal {

	// settings constants
	private static final String SETTING_BACKGROUND_COLOR = "PanelBackColor";
	private static final String SETTING_TITLE_COLOR = "PanelTextColor";

	// panel title
	private String mTitle = "Default Title";
	//animation
	private Animation slide_in;
	private Animation slide_out;
	private Animation fade_in;
	private Animation fade_out;

	private CTModal self;
	protected BaseFragmentActivity mContext;

	// colors
	private int title_color = 0;

	// states
	private boolean isOpen = false;

	private final int title_height;

	//root containers (main panel, listview container, title bar)
	private CTContainerClear mPanel;
	private CTContainerScrollView scrollLayout;
	private CTContainerClear doStuffContainer;
	private CTContainerStyled contentContainer;

	//listener for panel interaction
	private PanelListener mListener;

	//title (if any)
	private TextView title;

	//for the side panel functionality
	private Point mScreenSize;

	//for the transition
	private TransitionDrawable mTransition;

	// instantiates panel over primary activity
	public CTContainerPanel(BaseFragmentActivity context) {
		super(context, false);

		// Created before drawPanel(), which places it in the content area.
		scrollLayout = new CTContainerScrollView(context);

		this.self = this;
		mContext = context;

		// Title bar height. It is also subtracted from the screen height for the content's minimum
		// height.
		title_height = getPx(44);

		//get the screen dimensions to configure panel size
		mScreenSize = getScreenSize();

		//create the panel
		mPanel = new CTContainerClear(mContext, this.getBaseView());

		//Set text title color
		title_color = 
				ColorUtils.parseColorSetting(SeedPreferences.getSettings(mContext).getString(
						CTContainerPanel.SETTING_TITLE_COLOR, "#ff000000"));

		//configure all views 
		drawPanel();
	}

	// sets title for panel
	public void setTitle(String title) {
		mTitle = title;
		// title always exists here because the constructor builds it through drawPanel().
		this.title.setText(title);
	}

	/**
	 * Add a child view to the root container.
	 */
	public void addView(View v){
		contentContainer.addView(v);
	}

	// returns root container for adding items
	public CTContainerStyled getRootContainer() {
		return contentContainer;
	}

	/**
	 * Toggle the open or closed state of the panel and make appropriate
	 * subsequent changes to the user interface
	 */
	public void togglePanel() {

		//Only perform action respective to the state of panel(open or closed)
		if(!isOpen){
			attachPanel(mContext);
			animateIn();//start animation
		}else{
			animateOut();//start animation
		}
	}

	/**
	 * Pass a custom PanelListener to receive event action callbacks when the side panel opens
	 * and closes.
	 */
	public void setPanelListener(PanelListener listener){
		mListener = listener;
	}

	/**
	 * @return Returns the custom listener being used by the side panel
	 */
	public PanelListener getPanelListener(){
		return mListener;
	}

	/**
	 * @return Returns the primary panel container
	 */
	protected CTContainerClear getPanel(){
		return mPanel;
	}

	/**
	 * @return Returns the scroll view container for the side panel
	 */
	protected CTContainerScrollView getScrollView(){
		return scrollLayout;
	}

	/**
	 * @return Returns the bottom view property container
	 */
	protected CTContainerClear getDoStuffContainer(){
		return doStuffContainer;
	}


	//	/** INIT METHODS **/

	//Constructs the side panel and adds it to its parent container
	private void drawPanel() {
		//consume all touch events sent to panel
		mPanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		//set layout parameters to match spec provided for panel 
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mPanel.getLayoutParams();
		// 250 dp wide and the full screen height, pinned to the top right.
		lp.width = SeedUtils.getScaledPixels(250, mContext);//250dp constant width
		lp.height = mScreenSize.y;
		lp.gravity = Gravity.RIGHT | Gravity.TOP;
		//re-assign lp to allow for px conversion
		mPanel.setLayoutParams(lp);

		//set panel transition animation definitions
		setAnimations();

		//build panel views
		drawTitle();
		drawContent();

		// add panel to customDialog layout
		setView(mPanel);

	}

	//draws title bar
	private void drawTitle() {
		//container for title bar and close button
		RelativeLayout titlebar = new RelativeLayout(mContext);

		// create image for close button
		CTComponentIcon closebutton = 
				new CTComponentIcon(mContext, "button_title_close.png");

		// construct textview for title
		title = new TextView(mContext);

		//set layout parameters for title bar
		LinearLayout.LayoutParams titlelp = new LinearLayout.LayoutParams(	
				LinearLayout.LayoutParams.MATCH_PARENT, title_height);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		//position title and title bar
		titlelp.gravity = Gravity.TOP;

		// configure text view and add to banner panel
		title.setText(mTitle);
		title.setTextColor(title_color);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTypeface(null, Typeface.BOLD);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);

		title.setLayoutParams(lp);

		//center title in title bar
		title.setGravity(Gravity.CENTER);

		// set title bar background
		titlebar.setBackgroundDrawable(
				FileUtils.getDrawable(mContext, 
						"back_title_" + 
								Instance.getSelectedInstanceId(
										SeedPreferences.getSettings(mContext))  + 
										".png"));

		//add close button to title bar
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// A 35 dp square, centered vertically in the 44 dp bar.
		lp1.height = getPx(35);
		lp1.width = getPx(35);

		closebutton.setLayoutParams(lp1);

		closebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//toggle the open state of the panel
				togglePanel();
			}
		});

		// add banner panel and text view to root container
		titlebar.addView(title);
		titlebar.addView(closebutton);

		titlebar.setLayoutParams(titlelp);

		mPanel.addView(titlebar);
	}

	//draws content within side panel
	private void drawContent() {
		//create storage container for (removable) panel content
		contentContainer = new CTContainerStyled(mContext);

		// The scroll view fills this whole area. doStuffContainer is added after it, so it draws
		// over the scroll view's bottom edge.
		RelativeLayout s = new RelativeLayout(mContext);

		//add transitions to scroll layout
		s.setLayoutTransition(new LayoutTransition());

		// set layout parameters
		s.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		//this container will hold doStuffContainer at the bottom for now
		doStuffContainer = new CTContainerClear(mContext, null, XLayoutAttribute.Edge);

		scrollLayout.setId(R.id.gen_id_1);
		doStuffContainer.setId(R.id.gen_id_2);

		RelativeLayout.LayoutParams scrollp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		scrollLayout.setLayoutParams(scrollp);

		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		doStuffContainer.setLayoutParams(lp0);

		String color;

		// get color preference from settings
		color = SeedPreferences.getSettings(mContext).getString(
				CTContainerPanel.SETTING_BACKGROUND_COLOR, "#ff123456");

		// set background color using background color preference
		contentContainer.setBackgroundColor(ColorUtils.parseColorSetting(color));
		// Keeps the background color reaching the bottom even with little content. For example,
		// 1920 px minus 44 dp at a 3.0 density (132 px) gives 1788 px.
		contentContainer.setMinimumHeight(mScreenSize.y - title_height);

		// add scroll view to root container
		s.addView(scrollLayout);
		s.addView(doStuffContainer);

		//set container to body view of side panel
		mPanel.addView(s);
		//add content container to the scroll view
		scrollLayout.addView(contentContainer);

		//configure content container
		contentContainer.setTopMargin(0);
		contentContainer.setTopPadding(0);
		contentContainer.setBottomPadding(50);
		contentContainer.setXPaddingForChildren(20);

		//initialize the container
		contentContainer.init();
	}

	//	/** ANIMATION **/

	//plays the slide-in animation of side panel
	private void animateIn() {
		//start the panel animation
		mPanel.startAnimation(slide_in);
		// The window background fades over 150 ms from fully transparent to the 153 alpha gray
		// while the panel slides in.
		mTransition.startTransition(150);
	}

	private void animateOut() {
		//start the panel animation
		mPanel.startAnimation(slide_out);
		mTransition.reverseTransition(150);
	}

	protected int getPx(int dip) {
		return SeedUtils.getScaledPixels(dip, mContext);
	}

	//bake animation movements into animation definitions for panel
	private void setAnimations() {
		// set panel slide-in animation
		slide_in = AnimationUtils
				.loadAnimation(mContext, R.anim.slide_in_right);
		// add animation listener to trigger callbacks related to panel opening
		slide_in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Listeners hear about the opening before the panel becomes visible.
				notifyPanelOpen();
				mPanel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				//Does not repeat
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				notifyPanelOpened();
				// The open state changes only here, after the slide-in completes.
				isOpen = true;
			}
		});

		// configure animation for panel slide out
		slide_out = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
		// add animation listener to trigger callbacks related to panel closing
		slide_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				notifyPanelClose();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				//Does not repeat
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//update panel open state
				isOpen = false;
				//hide the panel view
				mPanel.setVisibility(View.INVISIBLE);
				// Posted so the dialog is dismissed after this animation callback returns rather
				// than during it. The listener hears "closed" only after the dismissal.
				mPanel.post(new Runnable() {
					@Override
					public void run() {
						detachPanel();//remove the panel
						notifyPanelClosed();
					}
				});
			}
		});

		// configure fade-in animation
		fade_in = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		fade_in.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { 
				// Does not need to be implemented
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				//Does not repeat
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Does not need to be implemented
			}
		});

		// configure fade-out animation
		fade_out = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		fade_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { 
				//Does not need to be implemented
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				//Does not repeat
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//Does not need to be implemented
			}
		});

		// The same gray at alpha 0 and alpha 153 (60% of 255). This is the dimmed window
		// background behind the panel.
		ColorDrawable[] color = {
				new ColorDrawable(Color.argb(0, 50, 55, 58)),
				new ColorDrawable(Color.argb(153, 50, 55, 58)) };
		mTransition = new TransitionDrawable(color);
	}

	//	/** PANEL STATE **/

	private void attachPanel(BaseFragmentActivity activity) {
		// Every open shows the dialog under the same tag. Closing always goes through
		// detachPanel().
		this.show(activity.getSupportFragmentManager(), "tag");
	}

	private void detachPanel() {
		this.dismiss();
	}


	//	/** NOTIFIERS **/

	//notifies listener that a panel open transition will begin
	private void notifyPanelOpen(){
		if(mListener != null)
			mListener.OnPanelOpen();
	}

	//notifies listener that the panel open transition has completed
	private void notifyPanelOpened(){
		if(mListener != null)
			mListener.OnPanelOpened();
	}

	//notifies listener that a panel close transition will begin
	private void notifyPanelClose(){
		if(mListener != null)
			mListener.OnPanelClose();
	}

	//notifies listener that the panel close transition has completed
	private void notifyPanelClosed(){
		if(mListener != null)
			mListener.OnPanelClosed();
	}


	//	/** LOAD INTERRUPTS **/

	//closes the panel on background clicks and the back key
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//handles clicking on the background around the panel
		((View)mPanel.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only starts the slide-out. The dialog is dismissed when that animation ends.
				animateOut();
			}
		});

		//handles click of back button on android devices
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the key-up event keeps the dialog's own back handling from dismissing
				// it without the slide-out. Key-down is passed on unhandled.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

					animateOut();

					return true;
				}
				return false;
			}
		});

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set once the dialog window exists; mTransition is the fading background started by
		// animateIn().
		getDialog().getWindow().setBackgroundDrawable(mTransition);
	}

	/**
	 * Called in pairs around each animation: OnPanelOpen then OnPanelOpened, OnPanelClose then
	 * OnPanelClosed.
	 */
	public interface PanelListener{
		public void OnPanelOpen();
		public void OnPanelOpened();
		public void OnPanelClose();
		public void OnPanelClosed();
	}
}
