/*
 * Shows one ticket of a saved order as a page. The event index and ticket position travel in the
 * fragment's arguments. onCreateView uses them to look up the event in the My Tickets list read
 * from the settings, then the ticket in that event's list. It fills four text views with the event
 * name, show date, tier name and ticket id.
 */
package com.obvavia.cventconnect.ticketing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.fragments.BaseFragment;

/**
 * A page of CardSliderActivity's TicketingSlider: one ticket of an order saved in My Tickets
 */
public class TicketSliderFragment extends BaseFragment {

	private static final String ARG_EVENT_INDEX = "com.obvavia.ticketing.eventIndex";
	private static final String ARG_TICKET_POSITION = "com.obvavia.ticketing.ticketPosition";

	/**
	 * Keeping the indexes in the arguments bundle lets a fragment the system recreates find them
	 * again.
	 */
	public static TicketSliderFragment newInstance(int eventIndex, int ticketPosition) {
		TicketSliderFragment fragment = new TicketSliderFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_EVENT_INDEX, eventIndex);
		args.putInt(ARG_TICKET_POSITION, ticketPosition);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setLayoutID(R.layout.ticket_slider_fragment);
		View root = inflater.inflate(getLayoutID(), container, false);
		setRootView(root);

		// The list is read again on each view creation, so both indexes must be valid for the list
		// as saved at that moment.
		EventJSON event = TicketingUtils.getMyTickets(getSettings()).get(getArguments().getInt(ARG_EVENT_INDEX));
		TicketJSON ticket = event.getTicketsList().get(getArguments().getInt(ARG_TICKET_POSITION));
		((TextView) root.findViewById(R.id.ticket_slider_event_name)).setText(event.getName());
		((TextView) root.findViewById(R.id.ticket_slider_show_date)).setText(event.getShowDate());
		((TextView) root.findViewById(R.id.ticket_slider_tier_name)).setText(ticket.getTierName());
		((TextView) root.findViewById(R.id.ticket_slider_ticket_id)).setText("Ticket " + ticket.getTicketId());
		return root;
	}
}
