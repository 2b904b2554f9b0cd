/*
 * Builds a two-tab ticketing screen: "Buy Tickets" lists upcoming shows fetched in the background,
 * and "My Tickets" lists events purchased on this device. The constructor starts
 * GetUpcomingShowsTask, and onActivityCreated builds both tabs through setupLeftTab and
 * setupRightTab. Those methods create the lists, adapters and message containers that the task's
 * callbacks and onResume later update. getMyTicketsCursor turns stored purchases into the cursor
 * that onResume swaps in. Row clicks read an Integer index from the row view's tag and pass it to
 * TicketingUtils.
 */
package com.obvavia.cventconnect.ticketing;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentThrobber;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerList;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerOverlay;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStack;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerTabsOld;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.ticketing.asynctasks.AvailableTicketsAsyncTask;
import com.obvavia.cventconnect.ticketing.models.Shows;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.LogUtils;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.util.ArrayList;

public class MyTicketsFragment extends BaseFragment {
	private CTContainerList mBuyTicketsList;
	private CTContainerList mMyTicketsList;
	/**
	 * Visible in the My Tickets tab until onResume gets a non-null tickets cursor and hides it.
	 */
	private CTContainerBase mMyTicketEmptyContainer;
	private CTContainerBase mNoEventsAvailableContainer;
	private BuyTicketsListAdapter mBuyTicketsAdapter;
	private MyTicketsListAdapter mMyTicketsAdapter;
	private CTContainerOverlay mLoadingOverlay;
	/**
	 * Set only when a valid, non-empty fetch arrives; the buy list's click handler indexes into
	 * it.
	 */
	private Shows mMyShows;

	private static final String BUYTICKETS_NOT_AVAILABLE_TEXT = "No events can be displayed at this time. Please try again later.";
	private static final String MYTICKETS_EMPTY_TEXT = "You have not purchased any tickets on this device.";
	/**
	 * Intent extra read in onActivityCreated to choose the starting tab; 0 when absent.
	 */
	public static final String INTENT_TAB_INDEX = "ticketing.tabindex";

	public MyTicketsFragment(){
		super();
		setLayoutID(R.layout.ticketing_mytickets_fragment);

		// Start the task in the background
		GetUpcomingShowsTask buyTicketsTask = new GetUpcomingShowsTask();
		// The fetch starts as soon as the fragment is constructed; its callbacks use the overlay,
		// adapter and containers that setupLeftTab creates.
		buyTicketsTask.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout root = (RelativeLayout)inflater.inflate(getLayoutID(), container, false);
		setRootView(root);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstancesState) {
		super.onActivityCreated(savedInstancesState);

		RelativeLayout root = (RelativeLayout) getRootView().findViewById(R.id.ticketing_mytickets_fragment_root);

		CTContainerBase baseView = new CTContainerBase(getActivity());
		baseView.setBottomPadding(0);
		
		baseView.init();	
		
		root.addView(baseView);

		// Setup both of the tabs
		CTContainerTabsOld tabs = new CTContainerTabsOld(getActivity(), baseView);
		tabs.getmTabViewContainer().setGravity(Gravity.NO_GRAVITY);
		
		baseView.addView(tabs);
		// Tab 1 is chosen here first; the final choice comes from the intent extra once both tabs
		// have been added.
		tabs.setSelectedTab(1);

		CTContainerStack buyTicketsLeftTab = new CTContainerStack(getActivity());
		buyTicketsLeftTab.setTabTitle("Buy Tickets");
		buyTicketsLeftTab.setTopMargin(0);
		buyTicketsLeftTab.setBottomPadding(0);
		buyTicketsLeftTab.setXPaddingForChildren(0);

		buyTicketsLeftTab.init();
		setupLeftTab(buyTicketsLeftTab);

		CTContainerBase myTicketsRightTab = new CTContainerBase(getActivity());
		myTicketsRightTab.setTabTitle("My Tickets");
		myTicketsRightTab.setTopMargin(0);
		myTicketsRightTab.setBottomPadding(0);
		myTicketsRightTab.setXPaddingForChildren(0);

		myTicketsRightTab.init();
		setupRightTab(myTicketsRightTab);

		// The order of addTab sets tab positions: 0 is Buy Tickets and 1 is My Tickets, matching
		// INTENT_TAB_INDEX values.
		tabs.addTab(buyTicketsLeftTab);
		tabs.addTab(myTicketsRightTab);

		// Need to update tab if we get an intent
		tabs.setSelectedTab(getActivity().getIntent().getExtras().getInt(INTENT_TAB_INDEX, 0));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both fields are set in setupRightTab. A null cursor means no stored purchases, so the
		// empty message stays visible.
		if (mMyTicketsAdapter != null && mMyTicketEmptyContainer != null) {
			Cursor myCursor = getMyTicketsCursor();
			if (myCursor != null) {
				mMyTicketEmptyContainer.setVisibility(View.GONE);
				// CursorAdapter.swapCursor hands back the previous cursor without closing it.
				mMyTicketsAdapter.swapCursor(myCursor);
			}
		}

	}

	/**
	 * Builds the Buy Tickets tab: a loading overlay with a throbber and text, the shows list, and
	 * a hidden "no events" message. The overlay stays up until GetUpcomingShowsTask dismisses it.
	 */
	public void setupLeftTab(CTContainerStack base){

		// Set our loading overlay
		mLoadingOverlay = new CTContainerOverlay(getActivity(), false, base);

		CTComponentThrobber throbber = new CTComponentThrobber(getActivity());
		throbber.start();

		CTContainerClear loadingTextContainer = new CTContainerClear(getActivity(), mLoadingOverlay);
		CTComponentText loadingTextView = new CTComponentText(getActivity(), loadingTextContainer);
		loadingTextView.setText("Loading");
		loadingTextView.setTextColor(ColorUtils.parseColorSetting("#FFFFFF"));
		loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

		loadingTextContainer.addView(loadingTextView);
		mLoadingOverlay.addView(throbber);
		mLoadingOverlay.addView(loadingTextContainer);

		mBuyTicketsList = new CTContainerList(getActivity());
		// Starts with a null cursor; onPostExecute supplies the shows cursor later.
		mBuyTicketsAdapter = new BuyTicketsListAdapter(getActivity(), null, getSettings(), getSkinPath(), false);
		mBuyTicketsList.setAdapter(mBuyTicketsAdapter);
		mBuyTicketsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is unboxed as an Integer index into mMyShows.
				int showIndex = (Integer)view.getTag();
				
				// Open the ticket selection for the chosen show
				TicketingUtils.launchTicketSelectionActivity(getActivity(), mMyShows.get(showIndex));

				System.out.println("Chosen ShowString: " + mMyShows.get(showIndex).getValuesAsString());
			}
		});

		// Create the container for the "No events available..." messages
		mNoEventsAvailableContainer = new CTContainerBase(getActivity());
		mNoEventsAvailableContainer.setTopMargin(0);
		mNoEventsAvailableContainer.setBottomMargin(0);
		mNoEventsAvailableContainer.setGravity(Gravity.CENTER);

		mNoEventsAvailableContainer.init();
		// Hidden until showNoEventsAvailable runs after a cancelled, failed or empty fetch.
		mNoEventsAvailableContainer.setVisibility(View.GONE);

		CTContainerStyled myStyledContainer = new CTContainerStyled(getActivity(), mNoEventsAvailableContainer);
		CTComponentText emptyTextview = new CTComponentText(getActivity(), myStyledContainer);
		emptyTextview.setText(BUYTICKETS_NOT_AVAILABLE_TEXT);
		emptyTextview.setTextColor(ColorUtils.parseColorSetting("#000000"));
		myStyledContainer.addView(emptyTextview);

		// Add the text to the back
		mNoEventsAvailableContainer.addView(myStyledContainer);

		// Show it
		mLoadingOverlay.show();
		base.addView(mBuyTicketsList);
		base.addView(mNoEventsAvailableContainer);
	}

	protected class GetUpcomingShowsTask extends AvailableTicketsAsyncTask {
		@Override
		public void onCancelled() {
			// On cancellation the no-events message is shown, plus a dialog when there is no
			// network connection.
			showNoEventsAvailable();

			if (!SeedUtils.isConnected(getActivity())) {
				SeedUtils.showNoConnectionDialog(getActivity());
			}

			super.onCancelled();
		}

		@Override
		public void onPostExecute(Shows shows) {

			// If the model is valid, then let's do something with it
			if (shows.isValid() && shows.size() > 0) {
				// Reached only for a valid, non-empty result; anything else falls through to the
				// no-events branch.
				mMyShows = shows;

				// Create our Cursor
				MatrixCursor buyTicketsMatrix = new MatrixCursor(new String[] { "_id", "ShowIndex", "FestivalName", "ShowDate" });

				// Loop through the shows returned from the AsyncTask
				for (int i = 0; i < shows.size(); i++) {
					// Invalid shows are skipped but keep their index, so _id and ShowIndex follow
					// the position in shows. With shows 0 and 2 valid and 1 invalid, the rows are
					// ("1", 0) and ("3", 2).
					if (shows.get(i).isValid()) {
						buyTicketsMatrix.addRow(new Object[] { "" + (i + 1),
								i,
								shows.get(i).getShowName(),
								shows.get(i).getShowDate()});
					} else {
						continue;
					}
				}

				// Let's swap the cursor
				if (buyTicketsMatrix != null) {
					mLoadingOverlay.dismiss();
					mBuyTicketsAdapter.swapCursor(buyTicketsMatrix);
				}
			} else {
				// Check if an error message was returned
				if (!StringUtils.isNullOrEmpty(shows.getErrorMessage())) {
					// Both branches show the same message; the error text is only logged.
					LogUtils.LOGW("AvailableTicketsAsyncTask - Error", shows.getErrorMessage());
					showNoEventsAvailable();
				} else {
					showNoEventsAvailable();
				}
			}
		}

		/**
		 * Shared by onCancelled and onPostExecute to replace the loading overlay with the message.
		 */
		public void showNoEventsAvailable(){
			mLoadingOverlay.dismiss();

			mNoEventsAvailableContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the My Tickets tab: the empty-state message is added first, then the list of
	 * purchases.
	 */
	public void setupRightTab(CTContainerBase base){

		mMyTicketEmptyContainer = new CTContainerBase(getActivity());
		mMyTicketEmptyContainer.setTopMargin(0);
		mMyTicketEmptyContainer.setBottomMargin(0);
		mMyTicketEmptyContainer.setGravity(Gravity.CENTER);

		mMyTicketEmptyContainer.init();

		CTContainerStyled myStyledContainer = new CTContainerStyled(getActivity(), mMyTicketEmptyContainer);

		CTComponentText emptyTextview = new CTComponentText(getActivity(), myStyledContainer);
		emptyTextview.setText(MYTICKETS_EMPTY_TEXT);
		emptyTextview.setTextColor(ColorUtils.parseColorSetting("#000000"));
		myStyledContainer.addView(emptyTextview);

		// Add the text to the back
		mMyTicketEmptyContainer.addView(myStyledContainer);

		mMyTicketsList = new CTContainerList(getActivity());

		// Created with a null cursor; onResume supplies the purchases cursor.
		mMyTicketsAdapter = new MyTicketsListAdapter(getActivity(), null, getSettings(), getSkinPath(), false);
		getMyTicketsCursor();
		mMyTicketsList.setAdapter(mMyTicketsAdapter);
		mMyTicketsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tag holds the row's Index value, set in MyTicketsListAdapter.bindView.
				int index = (Integer) view.getTag();

				// Show the purchased tickets of the chosen event
				TicketingUtils.launchTicketSlider(getActivity(), index);
			}
		});

		base.addView(mMyTicketEmptyContainer);
		base.addView(mMyTicketsList);
	}

	/**
	 * Creates a cursor to display the festivals purchased on this device
	 */
	public MatrixCursor getMyTicketsCursor() {
		// Returns null only when TicketingUtils.getMyTickets returns null; an empty list still
		// gives a cursor, just with no rows.
		MatrixCursor matrix;
		ArrayList<EventJSON> MyTicketsJSON = TicketingUtils.getMyTickets(getSettings());

		// If there are no tickets, there is no reason to build out the cursor
		if (MyTicketsJSON == null) {
			matrix = null;
		}
		// However, if there are items in the cursor, we should get the IDs and properties
		else {
			// counter supplies each event's Index column (0-based) and _id (1-based), in list
			// order.
			int counter = 0;
			// Create the cursor from the purchased events
			matrix = new MatrixCursor(new String[] { "_id", "Index", MyTicketsCellView.DB_COL_NAME, MyTicketsCellView.DB_COL_PURCHASE_DATE, MyTicketsCellView.DB_COL_NUM_TICKETS });
			// Now we add the selected rows
			for (EventJSON currentEvent : MyTicketsJSON) {
				int numberOfTickets = currentEvent.getTicketsList().size();
				String numTicketsString;
				// Labels by count: 0 gives "NO TICKETS PURCHASED", 1 gives "1 Ticket", 3 gives "3
				// Tickets".
				if (numberOfTickets < 1) {
					numTicketsString = "NO TICKETS PURCHASED";
				} else if (numberOfTickets == 1) {
						numTicketsString = "1 Ticket";
				} else {
						numTicketsString = numberOfTickets + " Tickets";
				}
				// Column names match MyTicketsCellView and MyTicketsListAdapter; the date value
				// already carries its "Purchased on " prefix.
				matrix.addRow(new Object[] {
						(counter + 1),
						counter,
						currentEvent.getName(),
						"Purchased on " + currentEvent.getPurchaseDate(),
						numTicketsString });
				counter++;
			}

			// Puts the cursor on its first row before returning it; with no rows moveToFirst
			// returns false.
			matrix.moveToFirst();
		}

		return matrix;
	}
}
