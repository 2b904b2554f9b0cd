/*
 * Builds a demo screen for the ticketing tasks: a scroll view holding a column of styled
 * containers, each followed by a button. Each button starts one task with fixed test parameters.
 * onCreate adds the sections in order: buy, totals, duplicate check, upcoming shows and show
 * tiers. It keeps each section's text views or container in fields that the inner task subclasses
 * fill in onPostExecute. Each subclass checks the result's validity, then either writes values to
 * the screen or shows a toast with the error text or a generic notice. The two action bar icons
 * only show toasts.
 */
package com.obvavia.cventconnect.ticketing;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentActionBarButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentSpacer;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.ticketing.asynctasks.AvailableTicketsAsyncTask;
import com.obvavia.cventconnect.ticketing.asynctasks.BuyTicketsAsyncTask;
import com.obvavia.cventconnect.ticketing.asynctasks.BuyTicketsDupCheckAsyncTask;
import com.obvavia.cventconnect.ticketing.asynctasks.BuyTicketsTotalAsyncTask;
import com.obvavia.cventconnect.ticketing.asynctasks.TicketInfoAsyncTask;
import com.obvavia.cventconnect.ticketing.models.ShowTiers;
import com.obvavia.cventconnect.ticketing.models.Shows;
import com.obvavia.cventconnect.ticketing.models.Ticket;
import com.obvavia.cventconnect.ticketing.models.TicketDupCheck;
import com.obvavia.cventconnect.ticketing.models.TicketTotal;
import com.obvavia.cventconnect.util.StringUtils;
import com.obvavia.memory.MemoryManager;

import java.text.NumberFormat;

public class CTTicketsTestActivity extends BaseFragmentActivity {

	// Container for Ticket Details
	private CTComponentText mTicketDupCheck;
	/**
	 * These fields are created in onCreate and stay null before it runs. Each section's task
	 * writes only to its own fields.
	 */
	private CTComponentText mTicketPaymentID;
	private CTComponentText mTicketAmount;
	private CTComponentText mTicketID;
	
	//Container for Ticket Total
	private CTComponentText mTicketTotalAmount;
	private CTComponentText mTicketTotalServiceFee;
	private CTComponentText mTicketTotalSubTotal;
	private CTComponentText mTicketTotalTax;
	
	//Available Tickets Container
	private CTContainerStyled mAvailableTicketsContainer;
	
	//Show Tiers Container
	private CTContainerStyled mGetShowTiersContainer;
	
	/**
	 * Adds two action items, info and search, that always show in the bar. Each uses its own icon
	 * view, whose click shows a toast. Both items share one item ID and one hint string.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		final CTComponentActionBarButton infoButtonIcon = new CTComponentActionBarButton(this, "button_title_info.png");

		infoButtonIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(CTTicketsTestActivity.this, "Info Button Pressed",
						Toast.LENGTH_SHORT).show();
			}
		});

		menu.add(0, R.id.scavhunt_info_action_item, 0,
				getString(R.string.scavhunt_action_bar_info_hint))
				.setActionView(infoButtonIcon)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		final CTComponentActionBarButton searchButtonIcon = new CTComponentActionBarButton(this, "button_title_search.png");

		searchButtonIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(CTTicketsTestActivity.this, "Search Button Pressed",
						Toast.LENGTH_SHORT).show();
			}
		});

		menu.add(0, R.id.scavhunt_info_action_item, 0,
				getString(R.string.scavhunt_action_bar_info_hint))
				.setActionView(searchButtonIcon)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MemoryManager.activityCreate(this); //Make sure MemoryManager has reference to context.
		Resources resources = this.getResources();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ct_container_test);

		// Set Background Image
		RelativeLayout root = (RelativeLayout) findViewById(R.id.ct_container_test_layout_root);
		// The background file name embeds the selected instance ID, so an ID of 7 gives
		// back_detail_7.png. The skin path is then used as the format pattern that receives this
		// name.
		String backImageName = "back_detail_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png";
		String imagePath = getSkinPath();
		root.setBackgroundDrawable(new BitmapDrawable(resources, String
				.format(imagePath, backImageName)));
		setRootView(root);

		// Set up layout
		ScrollView scrollLayout = new ScrollView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The ABOVE rule places the scroll area above the layout's toolbar, so scrolled content
		// stops where the toolbar begins.
		layoutParams.addRule(RelativeLayout.ABOVE, R.id.ct_container_toolbar);
		scrollLayout.setLayoutParams(layoutParams);
		root.addView(scrollLayout);

		// Create base container
		CTContainerBase baseView = new CTContainerBase(this);
		scrollLayout.addView(baseView);
		baseView.setBottomPadding(0);
		baseView.init();

		// Process Payment
		CTContainerStyled ticketContainer = new CTContainerStyled(this,
				baseView);
		baseView.addView(ticketContainer);

		CTComponentText title = new CTComponentText(this, ticketContainer);
		title.setTextSize(16);
		title.setText("Tickets: ");
		ticketContainer.addView(title);
		
		// BuyTicketsTestTask writes these three views. They are added before the Buy Ticket button
		// below them, so they exist before any tap.
		mTicketPaymentID = new CTComponentText(this, ticketContainer);
		mTicketAmount = new CTComponentText(this, ticketContainer);
		mTicketID = new CTComponentText(this, ticketContainer);

		ticketContainer.addView(mTicketPaymentID);
		ticketContainer.addView(mTicketAmount);
		ticketContainer.addView(mTicketID);

		// Each demo method adds its button straight to baseView, so the button sits below the
		// container added just before it.
		demoBuyTickets(baseView, "Buy Ticket",
				"http://ticketing-api.example/api/cardSwipe.cfc?wsdl/buy/working");
		
		// Ticket Total
		CTContainerStyled ticketsTotalContainer = new CTContainerStyled(this,
				baseView);
		baseView.addView(ticketsTotalContainer);

		CTComponentText title1 = new CTComponentText(this, ticketsTotalContainer);
		title1.setTextSize(16);
		title1.setText("Tickets Total: ");
		ticketsTotalContainer.addView(title1);
		
		mTicketTotalAmount = new CTComponentText(this, ticketsTotalContainer);
		mTicketTotalServiceFee = new CTComponentText(this, ticketsTotalContainer);
		mTicketTotalSubTotal = new CTComponentText(this, ticketsTotalContainer);
		mTicketTotalTax = new CTComponentText(this, ticketsTotalContainer);

		ticketsTotalContainer.addView(mTicketTotalAmount);
		ticketsTotalContainer.addView(mTicketTotalServiceFee);
		ticketsTotalContainer.addView(mTicketTotalSubTotal);
		ticketsTotalContainer.addView(mTicketTotalTax);

		demoTicketTotals(baseView, "Ticket Totals",
				"http://ticketing-api.example/api/cardSwipe.cfc?wsdl/total/working");
		
		// Process Payment Dup Check
		CTContainerStyled ticketContainer2 = new CTContainerStyled(this,
				baseView);
		baseView.addView(ticketContainer2);

		CTComponentText title2 = new CTComponentText(this, ticketContainer2);
		title2.setTextSize(16);
		title2.setText("Buy Ticket Duplicates Check: ");
		ticketContainer2.addView(title2);
		
		mTicketDupCheck = new CTComponentText(this, ticketContainer2);
		ticketContainer2.addView(mTicketDupCheck);

		demoBuyTicketsDupCheck(baseView, "Buy Ticket Dup Check",
				"http://ticketing-api.example/api/cardSwipe.cfc?wsdl/dupcheck/working");
		
		//Available Shows Container
		mAvailableTicketsContainer = new CTContainerStyled(this,
				baseView);
		baseView.addView(mAvailableTicketsContainer);
		
		demoUpcomingShows(baseView, "Upcoming Shows",
				"http://ticketing-api.example/api/cardSwipe.cfc?wsdl/tickets/working");
		
		//Show Teirs Container
		mGetShowTiersContainer = new CTContainerStyled(this,
				baseView);
		baseView.addView(mGetShowTiersContainer);
		
		demoGetShowTiers(baseView, "Show Tiers",
				"http://ticketing-api.example/api/cardSwipe.cfc?wsdl/tiers/working");
	}

	private void demoBuyTickets(CTContainerBase baseView, String buttonLabel,
			String postUrl) {
		CTComponentButton ticketButton = new CTComponentButton(this, baseView);

		ticketButton.setText(buttonLabel);

		ticketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buy task gets nine empty strings as parameters. A new task object is built
				// on every tap.
				String[] inputParams = {"","","","","","","","",""};
				BuyTicketsTestTask mBuyTicketTask = new BuyTicketsTestTask();
				mBuyTicketTask.execute(inputParams);
								
			}
		});

		baseView.addView(ticketButton);
	}
	
	private void demoBuyTicketsDupCheck(CTContainerBase baseView, String buttonLabel,
			String postUrl) {
		CTComponentButton ticketButton = new CTComponentButton(this, baseView);

		ticketButton.setText(buttonLabel);

		ticketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first two of nine slots get values; the other seven stay null.
				String[] inputParams = new String[9];
				inputParams[0] = "342001";
				inputParams[1] = "tester@mail.example";
				BuyTicketDupCheckTestTask mBuyTicketTask = new BuyTicketDupCheckTestTask();
				mBuyTicketTask.execute(inputParams);
								
			}
		});

		baseView.addView(ticketButton);
	}
	
	private void demoTicketTotals(CTContainerBase baseView, String buttonLabel,
			String postUrl) {
		CTComponentButton ticketTotalButton = new CTComponentButton(this, baseView);

		ticketTotalButton.setText(buttonLabel);

		ticketTotalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] inputParams = new String[9];
				// Slots 0 to 2 carry fixed test values, and slots 3 to 8 stay null.
				inputParams[0] = "339839";
				inputParams[1] = "195534";
				inputParams[2] = "2";
				BuyTicketsTotalTestTask mBuyTicketsTotalTask = new BuyTicketsTotalTestTask();
				mBuyTicketsTotalTask.execute(inputParams);
				
			}
		});

		baseView.addView(ticketTotalButton);
	}		
	
	private void demoUpcomingShows(CTContainerBase baseView, String buttonLabel,
			String postUrl) {
		CTComponentButton ticketTotalButton = new CTComponentButton(this, baseView);

		ticketTotalButton.setText(buttonLabel);

		ticketTotalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This task is started with no parameters, unlike the other four demos.
				GetUpcomingShowsTestTask mBuyTicketsTotalTask = new GetUpcomingShowsTestTask();
				mBuyTicketsTotalTask.execute();
				
			}
		});

		baseView.addView(ticketTotalButton);
	}
	
	private void demoGetShowTiers(CTContainerBase baseView, String buttonLabel,
			String postUrl) {
		CTComponentButton ticketTotalButton = new CTComponentButton(this, baseView);

		ticketTotalButton.setText(buttonLabel);

		ticketTotalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] inputParams = new String[9];
				// Only slot 0 is set; the other eight slots are passed as null.
				inputParams[0] = "252529";
				GetShowTiersTestTask mBuyTicketsTotalTask = new GetShowTiersTestTask();
				mBuyTicketsTotalTask.execute(inputParams);
				
			}
		});

		baseView.addView(ticketTotalButton);
	}
	
	/**
	 * On a valid result, the dup-check text is replaced by the result's values as one string. On
	 * an invalid result, a toast shows the error message, or "Invalid ticket" when the message is
	 * null or empty.
	 */
	protected class BuyTicketDupCheckTestTask extends BuyTicketsDupCheckAsyncTask
	{
		@Override
		public void onPostExecute(TicketDupCheck ticket) {
			if(ticket.isValid()){ //If valid info then continue
				mTicketDupCheck.setText(String.valueOf(ticket.getValuesAsString()));

			} else { 
				//If there is an error message, show it.
				if(!StringUtils.isNullOrEmpty(ticket.getErrorMessage())){
					Toast.makeText(CTTicketsTestActivity.this, ticket.getErrorMessage(), Toast.LENGTH_SHORT).show();
				} else { //Otherwise alert that some sort of invalid parameters happened, and we dont have a detailed error message.
					Toast.makeText(CTTicketsTestActivity.this, "Invalid ticket", Toast.LENGTH_SHORT).show();
				}

			}
		    
		}
		

	}
	
	/**
	 * A valid total writes amount, service fee, subtotal and tax through the default locale's
	 * currency format, so 12.5 shows as $12.50 in a US locale. An invalid total's toast puts the
	 * error code before the message; with no message, it shows a generic notice.
	 */
	protected class BuyTicketsTotalTestTask extends BuyTicketsTotalAsyncTask
	{
		@Override
		public void onPostExecute(TicketTotal ticketTotal) {
			if(ticketTotal.isValid()){ //If valid info then continue
				NumberFormat formatter = NumberFormat.getCurrencyInstance();
				mTicketTotalAmount.setText(formatter.format(ticketTotal.getAmount()));
				mTicketTotalServiceFee.setText(formatter.format(ticketTotal.getServiceFee()));
				mTicketTotalSubTotal.setText(formatter.format(ticketTotal.getSubTotal()));
				mTicketTotalTax.setText(formatter.format(ticketTotal.getTax()));
			} else {
				if(!StringUtils.isNullOrEmpty(ticketTotal.getErrorMessage())){
					Toast.makeText(CTTicketsTestActivity.this, "Error Code "+ ticketTotal.getErrorCode() + ": " + ticketTotal.getErrorMessage(), Toast.LENGTH_SHORT).show();
				} else { //Otherwise alert that some sort of invalid parameters happened, and we dont have a detailed error message.
					Toast.makeText(CTTicketsTestActivity.this, "Invalid ticket total", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * A valid ticket writes the payment ID, amount and ticket ID into the three views made in
	 * onCreate. The IDs pass through String.valueOf, while the amount is set as returned.
	 */
	protected class BuyTicketsTestTask extends BuyTicketsAsyncTask
	{
		@Override
		public void onPostExecute(Ticket ticket) {
			if(ticket.isValid()){ //If valid info then continue
				mTicketPaymentID.setText(String.valueOf(ticket.getPaymentID()));
				mTicketAmount.setText(ticket.getAmount());
				mTicketID.setText(String.valueOf(ticket.getTicketID()));

			} else { 
				//If there is an error message, show it.
				if(!StringUtils.isNullOrEmpty(ticket.getErrorMessage())){
					Toast.makeText(CTTicketsTestActivity.this, ticket.getErrorMessage(), Toast.LENGTH_SHORT).show();
				} else { //Otherwise alert that some sort of invalid parameters happened, and we dont have a detailed error message.
					Toast.makeText(CTTicketsTestActivity.this, "Invalid ticket", Toast.LENGTH_SHORT).show();
				}

			}
		    
		}
		

	}
	
	/**
	 * Adds one text line per show to the upcoming shows container. Each run adds to whatever an
	 * earlier run left there. The first invalid show stops the loop with a toast of its error
	 * message, and shows already added stay on screen. An invalid or empty list instead gives a
	 * toast with the error code and message, or "No valid shows" when there is no message.
	 */
	protected class GetUpcomingShowsTestTask extends AvailableTicketsAsyncTask
	{
		@Override
		public void onPostExecute(Shows shows) {
			if(shows.isValid() && shows.size() > 0){
				for(int i = 0; i < shows.size(); i++){
					if(shows.get(i).isValid()){ //If valid info then continue
						CTComponentText showInfoText = new CTComponentText(
								CTTicketsTestActivity.this,
								mAvailableTicketsContainer);
						showInfoText.setText(shows.get(i).getValuesAsString());
						mAvailableTicketsContainer.addView(showInfoText);
						
						CTComponentSpacer spacer = new CTComponentSpacer(
								CTTicketsTestActivity.this,
								mAvailableTicketsContainer);
						// A spacer goes between lines but not after the last one. For 3 shows this
						// adds text, spacer, text, spacer, text, because i = 2 is the last index.
						if(i != (shows.size() - 1))
							mAvailableTicketsContainer.addView(spacer);
	
	
					} else { 
						Toast.makeText(CTTicketsTestActivity.this, shows.get(i).getErrorMessage(), Toast.LENGTH_SHORT).show();
						break;
					}
				}
			} else {
				if(!StringUtils.isNullOrEmpty(shows.getErrorMessage())){
					Toast.makeText(CTTicketsTestActivity.this, "Error Code " + shows.getErrorCode() +": " + shows.getErrorMessage(), Toast.LENGTH_SHORT).show();
				} else { //Otherwise alert that we dont have a detailed error message.
					Toast.makeText(CTTicketsTestActivity.this, "No valid shows", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Works like GetUpcomingShowsTestTask, but for tiers in the tiers container. The toast for an
	 * invalid tier here also includes that tier's error code.
	 */
	protected class GetShowTiersTestTask extends TicketInfoAsyncTask
	{
		@Override
		public void onPostExecute(ShowTiers tiers) {
			if(tiers.isValid() && tiers.size() > 0){
				for(int i = 0; i < tiers.size(); i++){
					if(tiers.get(i).isValid()){ //If valid info then continue
						CTComponentText showTierText = new CTComponentText(
								CTTicketsTestActivity.this,
								mGetShowTiersContainer);
						showTierText.setText(tiers.get(i).getValuesAsString());
						mGetShowTiersContainer.addView(showTierText);
						
						CTComponentSpacer spacer = new CTComponentSpacer(
								CTTicketsTestActivity.this,
								mGetShowTiersContainer);
						// With a single tier, i = 0 is already the last index, so no spacer is
						// added.
						if(i != (tiers.size() - 1))
							mGetShowTiersContainer.addView(spacer);
	
	
					} else { 
						Toast.makeText(CTTicketsTestActivity.this, "Error Code "+ tiers.get(i).getErrorCode() + ": " + tiers.get(i).getErrorMessage(), Toast.LENGTH_SHORT).show();
						break;
					}
				}
			} else {
				if(!StringUtils.isNullOrEmpty(tiers.getErrorMessage())){
					Toast.makeText(CTTicketsTestActivity.this, "Error Code "+ tiers.getErrorCode() + ": "  + tiers.getErrorMessage(), Toast.LENGTH_SHORT).show();
				} else { //Otherwise alert that some sort of invalid parameters happened, and we dont have a detailed error message.
					Toast.makeText(CTTicketsTestActivity.this, "No valid tiers", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	protected boolean containsActionBar() {
		return false;
	}

	@Override
	protected boolean showMySchedButtonInActionBar() {
		return false;
	}
}
