/*
 * Exercises ticket browsing, selection and purchase under Robolectric against a TicketServer that
 * reads its shows from a data file, started before each test and stopped after. Screens are found
 * and tapped by their shown text, searching the activity's window and every showing dialog. Each
 * built activity is waited on with idleUntil until a text that only its loaded data brings
 * appears. Purchases are checked both on screen and through the orders TicketingUtils keeps in the
 * app's settings.
 */
package com.obvavia.cventconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavia.cventconnect.activities.CardSliderActivity;
import com.obvavia.cventconnect.activities.MainActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentTextInput;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerList;
import com.obvavia.cventconnect.ticketing.EventJSON;
import com.obvavia.cventconnect.ticketing.MyTicketsActivity;
import com.obvavia.cventconnect.ticketing.TicketJSON;
import com.obvavia.cventconnect.ticketing.TicketPurchaseActivity;
import com.obvavia.cventconnect.ticketing.TicketSelectionActivity;
import com.obvavia.cventconnect.ticketing.TicketingUtils;
import com.obvavia.cventconnect.ticketing.models.TierOrder;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ticketserver.TicketServer;

/**
 * Ticketing from the main menu's 'Tickets' item (action 43), against the ticket server stand-in that the TicketingUrl*
 * settings name: its data file holds Comedy Night (General Admission $25, VIP $60 with 2 tickets), Improv Jam (Front
 * Row sold out) and a past show; fee $2.50 a ticket, tax 8%.
 */
public class TicketingTest extends AppTestCase {

	/**
	 * A new server per test, so a change such as setApproving(true) lasts only for that test.
	 */
	private TicketServer mTicketServer;

	@Before
	public void startTicketServer() throws Exception {
		mTicketServer = new TicketServer(new File("stubs/ticketserver/shows.txt"), TicketServer.PORT);
		mTicketServer.start();
	}

	@After
	public void stopTicketServer() {
		mTicketServer.stop();
	}

	/** The shown text view with that text, on the screen or in a shown dialog; null if none */
	private static TextView shown(Activity activity, String text) {
		// The activity's decor view comes first, so a text shown both on the screen and in a
		// dialog is found on the screen.
		List<View> roots = new ArrayList<View>();
		roots.add(activity.getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				roots.add(dialog.getWindow().getDecorView());
			}
		}
		for (View root : roots) {
			for (TextView view : views(root, TextView.class)) {
				// isShown also needs every ancestor visible, so a text in a hidden tab or a
				// dismissed dialog is not found.
				if (view.isShown() && text.equals(view.getText().toString())) {
					return view;
				}
			}
		}
		return null;
	}

	/**
	 * Wraps shown as a condition for idleUntil, true once the text is on screen.
	 */
	private static Callable<Boolean> showing(final Activity activity, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shown(activity, text) != null;
			}
		};
	}

	/** Taps the shown text's button (the nearest view that takes clicks) */
	private static void tapText(Activity activity, String text) {
		View view = shown(activity, text);
		assertNotNull("No " + text + " shown", view);
		// Climbs from the text to the nearest ancestor with a click listener, so a label inside a
		// button taps that button.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// Lets what the click posts run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MyTicketsActivity openTickets(Intent intent) throws Exception {
		assertEquals(MyTicketsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MyTicketsActivity.class, intent).setup().get();
	}

	/** The main menu's Tickets item, with the upcoming shows loaded */
	private static MyTicketsActivity openTickets() throws Exception {
		MainActivity main = startApp();
		final MyTicketsActivity tickets = openTickets(tap(main, "Tickets"));
		// The show list loads from the server after the activity is set up; its first show's name
		// marks the end of that load.
		idleUntil("the upcoming shows", showing(tickets, "Comedy Night"));
		return tickets;
	}

	/** Taps the show in the Buy Tickets tab and opens its ticket selection with the tiers loaded */
	private static TicketSelectionActivity selectShow(MyTicketsActivity tickets, int position) throws Exception {
		// The first CTContainerList on the screen is the Buy Tickets list; the second is the My
		// Tickets list.
		ListView shows = views(tickets.getWindow().getDecorView(), CTContainerList.class).get(0);
		// The row's id is passed as position + 1.
		shows.performItemClick(shows.getChildAt(position), position, position + 1);
		Intent intent = lastStarted();
		assertEquals(TicketSelectionActivity.class.getName(), intent.getComponent().getClassName());
		TicketSelectionActivity selection = Robolectric.buildActivity(TicketSelectionActivity.class, intent).setup().get();
		// The selection's tiers load after setup; the first tier's name marks them loaded.
		idleUntil("the tiers", showing(selection, "General Admission"));
		return selection;
	}

	/** The tier's -, count and + (beside its name and price) */
	private static ViewGroup quantityControls(Activity activity, String tier) {
		// The tier name's grandparent is the tier's header row, whose second child holds the
		// quantity controls.
		ViewGroup header = (ViewGroup) shown(activity, tier).getParent().getParent();
		return (ViewGroup) header.getChildAt(1);
	}

	private static void tapQuantity(Activity activity, String tier, boolean add, int times) {
		// Child 0 is the minus button and child 2 the plus; each tap goes through the button's own
		// click handling, so its limits apply.
		CTComponentIcon button = (CTComponentIcon) quantityControls(activity, tier).getChildAt(add ? 2 : 0);
		for (int i = 0; i < times; i++) {
			button.performClick();
		}
	}

	private static String count(Activity activity, String tier) {
		// Child 1, between the two buttons, is the count as text.
		return ((TextView) quantityControls(activity, tier).getChildAt(1)).getText().toString();
	}

	/** Comedy Night's checkout with 1 General Admission and 2 VIP tickets, opened with its totals loaded */
	private static TicketPurchaseActivity checkout() throws Exception {
		// Totals for this order: 1 × $25 + 2 × $60 = $145 subtotal, fee 3 × $2.50 = $7.50, tax 8%
		// of $145 = $11.60, total $164.10.
		TicketSelectionActivity selection = selectShow(openTickets(), 0);
		tapQuantity(selection, "General Admission", true, 1);
		tapQuantity(selection, "VIP", true, 2);
		tapText(selection, "Checkout");
		Intent intent = lastStarted();
		assertEquals(TicketPurchaseActivity.class.getName(), intent.getComponent().getClassName());
		TicketPurchaseActivity purchase = Robolectric.buildActivity(TicketPurchaseActivity.class, intent).setup().get();
		idleUntil("the totals", showing(purchase, "Total:"));
		return purchase;
	}

	/**
	 * Matches an input by its label's text and fails the test at once if no input has that label.
	 */
	private static CTComponentTextInput input(Activity activity, String label) {
		for (CTComponentTextInput input : views(activity.getWindow().getDecorView(), CTComponentTextInput.class)) {
			if (label.equals(input.getLabel().getText().toString())) {
				return input;
			}
		}
		throw new AssertionError("No input " + label);
	}

	@Test
	public void buyTicketsListsTheUpcomingShowsAndAServerErrorShowsItsMessage() throws Exception {
		MyTicketsActivity tickets = openTickets();
		ListView shows = views(tickets.getWindow().getDecorView(), CTContainerList.class).get(0);
		// Rows are counted without the list's footer views: the data file holds three shows, but
		// the past one is left out, leaving two.
		assertEquals("the past show is not upcoming", 2, shows.getAdapter().getCount() - shows.getFooterViewsCount());
		assertNotNull(shown(tickets, "Improv Jam"));
		assertNotNull(shown(tickets, "05/02/2099 08:00 PM"));
		assertNull(shown(tickets, "No events can be displayed at this time. Please try again later."));

		// With a key the server does not accept, the same intent is opened again and the server
		// answers with an error.
		SeedPreferences.getSettings(tickets).edit().putString("TicketingKey", "not the venue's key").commit();
		MyTicketsActivity refused = openTickets(tickets.getIntent());
		idleUntil("the server's refusal", showing(refused, "No events can be displayed at this time. Please try again later."));
		ListView none = views(refused.getWindow().getDecorView(), CTContainerList.class).get(0);
		// The refused list keeps only its footers, no show rows.
		assertEquals(0, none.getAdapter().getCount() - none.getFooterViewsCount());
	}

	@Test
	public void ticketSelectionKeepsEachTierWithinItsTicketsAndNinetyNine() throws Exception {
		MyTicketsActivity tickets = openTickets();
		TicketSelectionActivity selection = selectShow(tickets, 0);
		assertNotNull(shown(selection, "$25.00"));
		assertNotNull(shown(selection, "$60.00"));
		assertNotNull(shown(selection, "Subtotal: $0.00"));

		// Three taps on a tier with two tickets left stop at 2.
		tapQuantity(selection, "VIP", true, 3);
		assertEquals("2 VIP tickets left", "2", count(selection, "VIP"));
		// A hundred taps stop at 99, the cap for any tier.
		tapQuantity(selection, "General Admission", true, 100);
		assertEquals("99", count(selection, "General Admission"));
		// 99 × $25 = $2475 plus 2 × $60 = $120 gives $2595.
		assertNotNull(shown(selection, "Subtotal: $2595.00"));
		// A hundred taps down stop at 0, never below.
		tapQuantity(selection, "General Admission", false, 100);
		assertEquals("0", count(selection, "General Admission"));
		assertNotNull(shown(selection, "Subtotal: $120.00"));

		tapText(selection, "Checkout");
		Intent checkout = lastStarted();
		assertEquals(TicketPurchaseActivity.class.getName(), checkout.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<TierOrder> order = (ArrayList<TierOrder>) checkout.getSerializableExtra("com.obvavia.ticketing.tiers");
		assertEquals(0, order.get(0).mCount);
		assertEquals(2, order.get(1).mCount);

		TicketSelectionActivity soldOut = selectShow(tickets, 1);
		// Improv Jam's one tier is sold out, so its plus button leaves the count at 0.
		assertNotNull(shown(soldOut, "SOLD OUT!"));
		tapQuantity(soldOut, "Front Row", true, 1);
		assertEquals("0", count(soldOut, "Front Row"));
	}

	/** The user leaves the ticket selection, then the checkout, before its reply arrives */
	@Test
	public void theSelectionAndTheCheckoutAreLeftBeforeTheirRepliesArrive() throws Exception {
		MyTicketsActivity tickets = openTickets();
		ListView shows = views(tickets.getWindow().getDecorView(), CTContainerList.class).get(0);
		shows.performItemClick(shows.getChildAt(0), 0, 1);
		// The selection is created, started, stopped and destroyed without being resumed, so its
		// tier request is still pending when it goes away; finishQueuedTasks then lets that reply
		// arrive, and the test passes if nothing fails on the closed screen.
		Robolectric.buildActivity(TicketSelectionActivity.class, lastStarted()).create().start().stop().destroy();
		finishQueuedTasks();

		TicketSelectionActivity selection = selectShow(tickets, 0);
		tapQuantity(selection, "VIP", true, 1);
		tapText(selection, "Checkout");
		// The same for the checkout: its totals reply arrives after the activity is destroyed.
		Robolectric.buildActivity(TicketPurchaseActivity.class, lastStarted()).create().start().stop().destroy();
		finishQueuedTasks();
	}

	@Test
	public void purchaseIsDeclinedUntilTheServerApprovesThenSavedToMyTicketsAndARepeatAsks() throws Exception {
		TicketPurchaseActivity purchase = checkout();
		// Subtotal, fee, tax and total as worked out in checkout().
		assertNotNull(shown(purchase, "$145.00"));
		assertNotNull(shown(purchase, "$7.50"));
		assertNotNull(shown(purchase, "$11.60"));
		assertNotNull(shown(purchase, "$164.10"));

		tapText(purchase, "Complete Purchase");
		// An empty form stops at validation: the first required field shows its error and no
		// payment is sent, so no processing dialog shows.
		assertEquals("\"First Name\" is required.", input(purchase, "First Name").getInput().getError().toString());
		assertNull(shown(purchase, "Processing Payment"));

		input(purchase, "First Name").getInput().setText("Ada");
		input(purchase, "Last Name").getInput().setText("Lovelace");
		input(purchase, "Email").getInput().setText("ada@example.com");
		input(purchase, "Credit Card Number").getInput().setText("4111-1111-1111-1111");
		input(purchase, "Exp. Date").getInput().setText("12/30");
		input(purchase, "CVV").getInput().setText("123");
		tapText(purchase, "Complete Purchase");
		// The server declines the card until setApproving(true), and a declined sale saves no
		// order, so there are still no saved tickets.
		idleUntil("the declined card", showing(purchase, "Error!"));
		assertNull(TicketingUtils.getMyTickets(SeedPreferences.getSettings(purchase)));

		mTicketServer.setApproving(true);
		tapText(purchase, "Complete Purchase");
		idleUntil("the sale", showing(purchase, "Completed!"));
		// The approved sale saves one order for the show with one ticket per seat, 1 + 2 = 3, in
		// tier order, so the last ticket is VIP.
		EventJSON saved = TicketingUtils.getMyTickets(SeedPreferences.getSettings(purchase)).get(0);
		assertEquals("Comedy Night", saved.getName());
		assertEquals(3, saved.getTicketsList().size());
		assertEquals("VIP", saved.getTicketsList().get(2).getTierName());

		// Tapping the completion message starts My Tickets with its second list, the saved orders,
		// in view.
		tapText(purchase, "Completed!");
		MyTicketsActivity myTickets = openTickets(lastStarted());
		ListView orders = views(myTickets.getWindow().getDecorView(), CTContainerList.class).get(1);
		assertTrue("the My Tickets tab is shown", orders.isShown());
		assertEquals(1, orders.getAdapter().getCount() - orders.getFooterViewsCount());
		assertNotNull(shown(myTickets, "Comedy Night"));

		// A second purchase right after the first asks whether to repeat it; answering No saves
		// nothing more.
		tapText(purchase, "Complete Purchase");
		idleUntil("the recent order", showing(purchase, "Repeat Purchase"));
		tapText(purchase, "No");
		assertEquals(1, TicketingUtils.getMyTickets(SeedPreferences.getSettings(purchase)).size());
	}

	@Test
	public void myTicketsListsTheSavedOrdersAndATicketOpensInTheCardSlider() throws Exception {
		// One saved order with two tickets, one per tier, written to the settings before the
		// Tickets screen opens.
		EventJSON order = new EventJSON();
		order.setName("Comedy Night");
		order.setShowDate("05/02/2099 08:00 PM");
		order.setPurchaseDate("May 01, 2099 10:00 AM");
		ArrayList<TicketJSON> list = new ArrayList<TicketJSON>();
		for (String tier : new String[] { "General Admission", "VIP" }) {
			TicketJSON ticket = new TicketJSON();
			ticket.setTicketId("5001");
			ticket.setPaymentId("1001");
			ticket.setTierName(tier);
			list.add(ticket);
		}
		order.setTicketsList(list);
		MainActivity main = startApp();
		TicketingUtils.saveEvent(SeedPreferences.getSettings(main), order);

		MyTicketsActivity tickets = openTickets(tap(main, "Tickets"));
		tapText(tickets, "My Tickets");
		// The order's row shows its purchase time and its ticket count.
		assertNotNull(shown(tickets, "Purchased on May 01, 2099 10:00 AM 2 Tickets"));
		ListView orders = views(tickets.getWindow().getDecorView(), CTContainerList.class).get(1);
		orders.performItemClick(orders.getChildAt(0), 0, 1);
		Intent intent = lastStarted();
		assertEquals(CardSliderActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("TicketingSlider", intent.getStringExtra("com.obvavia.cardslider.type"));
		// The slider is told which saved order to show by its index, 0 for the only one.
		assertEquals(0, intent.getIntExtra("com.obvavia.ticketing.indexID", -1));

		CardSliderActivity slider = Robolectric.buildActivity(CardSliderActivity.class, intent).setup().get();
		// Lets the slider's cards build before their texts are looked for.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shown(slider, "Comedy Night"));
		assertNotNull(shown(slider, "General Admission"));
		assertNotNull(shown(slider, "05/02/2099 08:00 PM"));
		// The first card is the first ticket, General Admission, labelled with its ticket id.
		assertNotNull(shown(slider, "Ticket 5001"));
	}
}
