/*
 * Runs a ticket checkout screen: it reads the chosen show and tier counts from the launching
 * intent, asks the server for a price breakdown, and collects buyer and card details.
 * onActivityCreated builds the form and calls calculateTotal, whose TicketTotalTask adds the price
 * rows and only then reveals the purchase button. A click validates both input groups, checks
 * connectivity, shows a processing overlay and runs CheckDuplicateTask. If there was a recent
 * purchase, a confirmation modal appears; otherwise, or on "Yes", purchaseTickets runs
 * BuyTicketsTask, which shows a completed or error overlay and saves the purchase to settings.
 * mTierIds and mQuantities are built once by calculateTotal and reused by purchaseTickets, and
 * mOverlay tracks the current overlay so the next one can dismiss it.
 */
package com.obvavia.cventconnect.ticketing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentSpacer;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentTextInput;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentThrobber;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerModal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerOverlay;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerScrollView;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.ctcontrols.modals.CTModal;
import com.obvavia.cventconnect.dispatch.PropertyBag;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.CTTextInputType;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.ticketing.asynctasks.BuyTicketsAsyncTask;
import com.obvavia.cventconnect.ticketing.asynctasks.BuyTicketsDupCheckAsyncTask;
import com.obvavia.cventconnect.ticketing.asynctasks.BuyTicketsTotalAsyncTask;
import com.obvavia.cventconnect.ticketing.models.Show;
import com.obvavia.cventconnect.ticketing.models.Ticket;
import com.obvavia.cventconnect.ticketing.models.TicketDupCheck;
import com.obvavia.cventconnect.ticketing.models.TicketTotal;
import com.obvavia.cventconnect.ticketing.models.TierOrder;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class TicketPurchaseFragment extends BaseFragment {

	/**
	 * Format arguments are the show name and the transaction time string returned by the duplicate
	 * check, in that order.
	 */
	private static final String MODAL_TOP_TEXT = "Another ticket purchase was made for %1$s on %2$s.";
	private static final String MODAL_BOTTOM_TEXT = "Would you like to continue with your current ticket purchase?";
	private static final String MODAL_CONNECTION_LOST = "The connection has been lost and your purchase was not completed. Try again later.";

	private static final String OVERLAY_TEXT_COLOR = "#ffffff";
	private static final String OVERLAY_COMPLETED_TEXT = "You can access your tickets in the My Tickets tab at any time.";
	private static final String OVERLAY_ERROR_TEXT = "There was an error in your submission, please try again.";

	private static final String LOG_TAG = "TicketPurchaseFragment";
	/**
	 * Text sizes below are applied in dip units.
	 */
	private static final int SETTINGS_MENU_HEADER_SIZE = 15;
	private static final int SETTINGS_TITLE_SIZE = 20;
	private static final int SETTINGS_EVENT_INFO_HEADER = 17;

	/**
	 * Settings key for the title colour; callers fall back to black when it is absent.
	 */
	private static final String SETTINGS_DETAIL_TITLE_TEXT_COLOR = "DetailTitleTextColor";

	private CTComponentTextInput mFirstNameInput;
	private CTComponentTextInput mLastNameInput;
	private CTComponentTextInput mEmailInput;
	private CTComponentTextInput mCreditCardInput;
	private CTComponentTextInput mExpDateInput;
	private CTComponentTextInput mCvvInput;
	/**
	 * Stays GONE until TicketTotalTask gets a valid total, so the purchase button cannot be
	 * pressed before the order is priced.
	 */
	CTContainerClear mButtonContainer;

	private Show mEvent;
	/**
	 * Every tier selection passed in, including tiers with a zero count; calculateTotal and
	 * savePurchase both skip zero counts.
	 */
	ArrayList<TierOrder> mOrder = null;
	/**
	 * Most recent overlay returned by getOverlay; each new overlay dismisses this one first, and
	 * the "No" button and the completed-tap handler dismiss it too.
	 */
	private CTModal mOverlay;
	private CTContainerStyled cartContainer;
	/**
	 * Comma-separated tier IDs and their matching counts, kept in the same order; built by
	 * calculateTotal and sent again unchanged by purchaseTickets.
	 */
	private StringBuilder mTierIds;
	private StringBuilder mQuantities;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout ID must be set before inflating, because getLayoutID supplies the resource to
		// inflate.
		setLayoutID(R.layout.ticket_purchase);

		// attachToRoot is false because the framework attaches the returned view itself; container
		// only supplies layout parameters.
		RelativeLayout root = (RelativeLayout) inflater.inflate(
				getLayoutID(), container, false);
		setRootView(root);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The form is built only on a fresh start; on a restore this method builds nothing, and
		// fields such as mEvent stay unset in the new instance.
		if (savedInstanceState == null) {
			RelativeLayout layoutRoot = (RelativeLayout) getActivity()
					.findViewById(R.id.ticket_purchase_layout_root);

			CTContainerClear baseContainer = new CTContainerClear(getActivity());
			layoutRoot.addView(baseContainer);

			CTContainerScrollView scrollView = new CTContainerScrollView(
					getActivity());
			baseContainer.addView(scrollView);

			CTContainerBase viewHolder = new CTContainerBase(getActivity(),
					scrollView);
			scrollView.addView(viewHolder);

			CTContainerClear reviewTextHolder = new CTContainerClear(
					getActivity(), viewHolder);
			CTComponentText reviewText = new CTComponentText(getActivity(),
					reviewTextHolder);

			reviewText.setText("Review Your Order");

			// Color.parseColor throws IllegalArgumentException if the stored setting is not a
			// valid colour string.
			reviewText.setTextColor(Color.parseColor(getSettings().getString(
					SETTINGS_DETAIL_TITLE_TEXT_COLOR, "#000000")));

			reviewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					SETTINGS_TITLE_SIZE);

			reviewText.setTypeface(Typeface.DEFAULT_BOLD);

			reviewText.setGravity(Gravity.CENTER);

			reviewTextHolder.addView(reviewText);
			viewHolder.addView(reviewTextHolder);

			// The launching intent must carry both extras; mEvent is dereferenced a few lines
			// below, so a missing show fails at once.
			Bundle extras = getActivity().getIntent().getExtras();

			mEvent = extras.getParcelable("com.obvavia.ticketing.event");
			// Unchecked cast: the extra is assumed to be an ArrayList of TierOrder.
			mOrder = (ArrayList<TierOrder>) extras
					.getSerializable("com.obvavia.ticketing.tiers");

			cartContainer = new CTContainerStyled(getActivity(),
					viewHolder);
			viewHolder.addView(cartContainer);
			CTComponentText eventNameText = new CTComponentText(getActivity(),
					cartContainer);
			eventNameText.setText(mEvent.getShowName());

			eventNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					SETTINGS_MENU_HEADER_SIZE);

			eventNameText.setTypeface(Typeface.DEFAULT_BOLD);

			cartContainer.addView(eventNameText);

			// Called after cartContainer exists and already holds the event name, because the
			// async result appends its price rows to that container beneath the name.
			calculateTotal();

			CTContainerClear paymentTextContainer = new CTContainerClear(
					getActivity(), viewHolder);
			viewHolder.addView(paymentTextContainer);
			CTComponentText paymentTextView = new CTComponentText(getActivity(),
					paymentTextContainer);
			paymentTextView.setText("Payment Info");

			paymentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					SETTINGS_TITLE_SIZE);

			paymentTextView.setTextColor(Color.parseColor(getSettings()
					.getString(SETTINGS_DETAIL_TITLE_TEXT_COLOR, "#000000")));

			paymentTextView.setTypeface(Typeface.DEFAULT_BOLD);
			paymentTextContainer.addView(paymentTextView);

			// Declared final so the purchase click handler can validate it.
			final CTContainerStyled customerInfoContainer = new CTContainerStyled(
					getActivity(), viewHolder);

			viewHolder.addView(customerInfoContainer);

			CTContainerHorizontal nameInputHolder = new CTContainerHorizontal(
					getActivity(), customerInfoContainer);
			nameInputHolder.setTopMargin(0);
			customerInfoContainer.addView(nameInputHolder);

			mFirstNameInput = new CTComponentTextInput(getActivity(),
					nameInputHolder, true, 1);
			mFirstNameInput.setLabel("First Name");
			nameInputHolder.addView(mFirstNameInput);

			mLastNameInput = new CTComponentTextInput(getActivity(),
					nameInputHolder, true, 1);
			mLastNameInput.setLabel("Last Name");
			nameInputHolder.addView(mLastNameInput);

			CTContainerHorizontal emailInputContainer = new CTContainerHorizontal(
					getActivity(), customerInfoContainer);
			emailInputContainer.setTopMargin(10);
			customerInfoContainer.addView(emailInputContainer);

			mEmailInput = new CTComponentTextInput(getActivity(),
					emailInputContainer, true);
			mEmailInput.setLabel("Email");
			mEmailInput.setInputType(CTTextInputType.Email);
			emailInputContainer.addView(mEmailInput);

			final CTContainerStyled creditCardContainer = new CTContainerStyled(
					getActivity(), viewHolder);
			viewHolder.addView(creditCardContainer);

			mCreditCardInput = new CTComponentTextInput(getActivity(),
					creditCardContainer, true);
			mCreditCardInput.setLabel("Credit Card Number");
			mCreditCardInput.setInputType(CTTextInputType.CreditCard);
			creditCardContainer.addView(mCreditCardInput);

			CTContainerHorizontal cardDataInputHolder = new CTContainerHorizontal(
					getActivity(), creditCardContainer);
			cardDataInputHolder.setTopMargin(10);
			creditCardContainer.addView(cardDataInputHolder);

			mExpDateInput = new CTComponentTextInput(getActivity(),
					cardDataInputHolder, true, 1);
			mExpDateInput.setInputType(CTTextInputType.ExpirationDateSpinner);
			mExpDateInput.setLabel("Exp. Date");
			cardDataInputHolder.addView(mExpDateInput);

			mCvvInput = new CTComponentTextInput(getActivity(),
					cardDataInputHolder, true, 1);
			mCvvInput.setLabel("CVV");
			mCvvInput.setInputType(CTTextInputType.Numeric);
			cardDataInputHolder.addView(mCvvInput);

			// Hidden at first; TicketTotalTask makes it visible only after a valid total.
			mButtonContainer = new CTContainerClear(getActivity(), viewHolder);
			mButtonContainer.setVisibility(View.GONE);
			viewHolder.addView(mButtonContainer);
			CTComponentButton purchaseButton = new CTComponentButton(
					getActivity(), mButtonContainer);
			purchaseButton.setText("Complete Purchase");
			purchaseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Non-short-circuit '&' so both containers are validated
					if (customerInfoContainer.validate() != null
							& creditCardContainer.validate() != null) {
						// Connectivity is checked before any overlay is shown, so an offline user
						// gets a dialog and the form stays usable.
						if (SeedUtils.isConnected(getActivity())) {
							checkDuplicate();
						} else {
							SeedUtils.showNoConnectionDialog(getActivity());
						}
					}
				}
			});
			mButtonContainer.addView(purchaseButton);
		}
	}

	/**
	 * Builds the parallel ID and count lists from tiers with a positive count, with a comma only
	 * between entries. For example, tiers (7, count 2), (9, count 0) and (12, count 1) give
	 * mTierIds "7,12" and mQuantities "2,1". If every count is zero, both strings are empty. It
	 * then sends the show timing ID and both lists to the total task.
	 */
	private void calculateTotal() {

		mTierIds = new StringBuilder();
		mQuantities = new StringBuilder();
		boolean isFirst = true;

		for (TierOrder order : mOrder) {

			if (order.mCount > 0) {
				if (isFirst == false) {
					mTierIds.append(",");
					mQuantities.append(",");
				} else {
					isFirst = false;
				}
				mTierIds.append(order.mShowTierId);
				mQuantities.append(order.mCount);
			}
		}

		String[] inputParams = {
				String.valueOf(this.mEvent.getShowTimingID()),
				mTierIds.toString(), mQuantities.toString() };

		TicketTotalTask ticketTotalTask = new TicketTotalTask();
		ticketTotalTask.execute(inputParams);

	}

	/**
	 * Inner class so the result handler can reach cartContainer and mButtonContainer.
	 */
	protected class TicketTotalTask extends BuyTicketsTotalAsyncTask {

		private static final String LOG_TAG = "TicketTotalTask";

		@Override
		public void onPostExecute(TicketTotal ticketTotal) {
			// The fragment may have been detached while the request ran; without an activity no
			// views can be built.
			if (getActivity() == null)
				return;

			if (ticketTotal.isValid()) {

				// Amounts are always shown in US dollars, while the symbol and grouping follow the
				// device's default locale. In a US locale, 12.5 becomes "$12.50".
				final NumberFormat formatter = NumberFormat.getCurrencyInstance();
				formatter.setCurrency(Currency.getInstance(Locale.US));

				// Breakdown rows use size 15, and the total row below uses 20 to stand out.
				addCartRow(cartContainer, "Subtotal:", formatter.format(ticketTotal.getSubTotal()), 15);
				addCartRow(cartContainer, "Fees:", formatter.format(ticketTotal.getServiceFee()), 15);
				addCartRow(cartContainer, "Tax:", formatter.format(ticketTotal.getTax()), 15);

				CTContainerClear spacerHolder = new CTContainerClear(getActivity(), cartContainer);
				spacerHolder.setTopMargin(5);
				CTComponentSpacer spacer = new CTComponentSpacer(getActivity(), spacerHolder);
				spacerHolder.addView(spacer);
				cartContainer.addView(spacerHolder);

				addCartRow(cartContainer, "Total:", formatter.format(ticketTotal.getAmount()), 20);

				mButtonContainer.setVisibility(View.VISIBLE);

			} else {
				// An invalid total is handled like a lost connection: a dialog appears and the
				// screen closes.
				onError(ticketTotal);
			}

		}

		@Override
		protected void onCancelled(TicketTotal ticketTotal) {
			super.onCancelled(ticketTotal);
			// A cancelled request goes through the same error path, so the screen still closes.
			onError(ticketTotal);
		}

		/**
		 * Logs the server's error message, or "Connection Lost!" if it is empty. It then shows the
		 * no-connection dialog whatever the cause, and finishes the activity when the dialog is
		 * dismissed, so the user never stays on a checkout without a price.
		 */
		private void onError(TicketTotal ticketTotal) {
			String error = (!StringUtils.isNullOrEmpty(ticketTotal
					.getErrorMessage())) ? ticketTotal.getErrorMessage()
					: "Connection Lost!";
			Log.e(LOG_TAG, error);

			AlertDialog finished = SeedUtils.getNoConnectionDialog(getActivity());
			finished.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							getActivity().finish();
						}
					});
			finished.show();
		}
	}

	/**
	 * The processing overlay is shown first and becomes mOverlay; it stays up until a later
	 * overlay or the "No" button replaces or dismisses it. Only the show timing ID and the entered
	 * email are sent for the duplicate check.
	 */
	private void checkDuplicate() {
		getOverlay(OverlayType.Processing).show(getFragmentManager(), "");

		String[] inputParams = {
				String.valueOf(this.mEvent.getShowTimingID()),
				mEmailInput.getValue() };

		CheckDuplicateTask mBuyTicketTask = new CheckDuplicateTask();
		mBuyTicketTask.execute(inputParams);
	}

	/**
	 * Parameter order is show timing ID, tier IDs, quantities, first name, last name, email, card
	 * number, expiry and CVV. Dashes are removed from the card number, so "4111-1111-1111-1111" is
	 * sent as "4111111111111111". No new overlay is created here, so the processing overlay from
	 * checkDuplicate stays visible while this runs.
	 */
	private void purchaseTickets() {
		String[] inputParams = { String.valueOf(mEvent.getShowTimingID()),
				mTierIds.toString(), mQuantities.toString(),
				mFirstNameInput.getValue(), mLastNameInput.getValue(),
				mEmailInput.getValue(),
				mCreditCardInput.getValue().replace("-", ""),
				mExpDateInput.getValue(), mCvvInput.getValue() };

		BuyTicketsTask mBuyTicketTask = new BuyTicketsTask();
		mBuyTicketTask.execute(inputParams);
	}

	protected class CheckDuplicateTask extends BuyTicketsDupCheckAsyncTask {

		private static final String LOG_TAG = "CheckDuplicateTask";

		@Override
		public void onPostExecute(TicketDupCheck ticket) {

			if (ticket.isValid()) {
				// A recent purchase pauses the flow on a confirmation modal shown over the
				// processing overlay; the purchase runs only if the user taps "Yes".
				if (ticket.hasPurchasedRecently()) {
					getModal(ticket.getTransactionTime()).show();
				} else {
					purchaseTickets();
				}
			} else {
				// If the server gives no message, "Invalid Ticket" is logged instead.
				String error = (!StringUtils
						.isNullOrEmpty(ticket.getErrorMessage())) ? ticket
						.getErrorMessage() : "Invalid Ticket";
				Log.e(LOG_TAG, error);
				// getOverlay dismisses the processing overlay before this error overlay replaces
				// it.
				getOverlay(OverlayType.Error).show(getFragmentManager(), "");
			}
		}
	}

	protected class BuyTicketsTask extends BuyTicketsAsyncTask {

		private static final String LOG_TAG = "BuyTicketsTask";

		@Override
		public void onPostExecute(Ticket ticket) {

			if (ticket.isValid()) {
				// The completed overlay replaces the processing one before the purchase is saved
				// locally.
				getOverlay(OverlayType.Completed).show(getFragmentManager(), "");
				savePurchase(ticket);
			} else {
				String error = (!StringUtils
						.isNullOrEmpty(ticket.getErrorMessage())) ? ticket
						.getErrorMessage() : "Invalid Ticket";
				Log.e(LOG_TAG, error);
				getOverlay(OverlayType.Error).show(getFragmentManager(), "");
			}
		}
	}

	/**
	 * Records the purchase in settings as one EventJSON holding one TicketJSON per ticket unit.
	 * For example, tier "Adult" with count 2 and "Child" with count 1 give three entries. All
	 * entries share the single ticket ID and payment ID from the server response, and tiers with a
	 * zero count add nothing. The list capacity is only an initial size; the list grows with the
	 * total count.
	 */
	private void savePurchase(Ticket ticket) {

		EventJSON eventJSON = new EventJSON();
		eventJSON.setName(mEvent.getShowName());

		// The pattern gives a full month name, a two-digit day, a four-digit year and 12-hour time
		// with an AM/PM marker, using the device's default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy hh:mm aaa");
		String time = df.format(new Date());
		eventJSON.setPurchaseDate(time);
		eventJSON.setShowDate(mEvent.getShowDate());

		int size = mOrder.size();
		ArrayList<TicketJSON> tickets = new ArrayList<TicketJSON>(size);

		for (TierOrder order : mOrder) {
			for (int i = 0; i < order.mCount; i++) {
				TicketJSON ticketJSON = new TicketJSON();
				ticketJSON.setTicketId(String.valueOf(ticket.getTicketID()));
				ticketJSON.setTierName(order.mName);
				ticketJSON.setPaymentId(String.valueOf(ticket.getPaymentID()));
				tickets.add(ticketJSON);
			}
		}
		eventJSON.setTicketsList(tickets);
		TicketingUtils.saveEvent(getSettings(), eventJSON);

	}

	public enum OverlayType {
		Processing, Completed, Error
	}

	/**
	 * Builds a non-cancelable modal with an icon, a message and direction text; which parts are
	 * added, and the background colour, depend on the type. It has a side effect: it dismisses the
	 * previous mOverlay and stores the new one, so callers must show what it returns or no overlay
	 * will be visible.
	 */
	private CTModal getOverlay(OverlayType modalType) {

		final CTModal overlay2 = new CTModal(this.getActivity(), true);
		overlay2.setCancelable(false);
		overlay2.setBackgroundColor(Color.parseColor("#E632373A"));
		CTContainerOverlay overlay = new CTContainerOverlay(getActivity(),
				false, overlay2);

		CTContainerClear iconHolder = new CTContainerClear(getActivity(),
				overlay);
		CTComponentIcon icon = new CTComponentIcon(this.getActivity(),
				iconHolder, null, XLayoutAttribute.Center, 0,
				CTComponentIcon.IconSelectType.None);
		iconHolder.addView(icon);

		CTContainerClear messageTextContainer = new CTContainerClear(
				getActivity(), overlay);

		CTComponentText messageText = new CTComponentText(getActivity(),
				messageTextContainer);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		messageText.setTypeface(Typeface.DEFAULT_BOLD);
		messageText.setTextColor(Color.parseColor(OVERLAY_TEXT_COLOR));
		messageTextContainer.addView(messageText);

		CTContainerClear directionTextContainer = new CTContainerClear(
				getActivity(), overlay);
		CTComponentText directionText = new CTComponentText(getActivity(),
				directionTextContainer);
		directionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SETTINGS_EVENT_INFO_HEADER);
		directionText.setTextColor(Color.parseColor(OVERLAY_TEXT_COLOR));

		directionTextContainer.addView(directionText);

		switch (modalType) {
		case Processing:
			// Processing shows a spinning throbber instead of an icon and has no direction text.
			CTComponentThrobber throbber = new CTComponentThrobber(
					getActivity());
			throbber.start();
			overlay.addView(throbber);

			messageText.setText("Processing Payment");
			overlay.addView(messageTextContainer);
			break;
		case Completed:
			// Replaces the default background colour set above for the success state.
			overlay2.setBackgroundColor(Color.parseColor("#E61e898c"));
			icon.setImageName("icon_success.png");
			overlay.addView(iconHolder);

			messageText.setText("Completed!");
			overlay.addView(messageTextContainer);

			directionText.setText(OVERLAY_COMPLETED_TEXT);
			overlay.addView(directionTextContainer);

			((CTContainerClear) overlay.getBaseView())
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							mOverlay.dismiss();

							SeedPreferences.Editor editor = getSettings().edit();
							if (mOrder != null && mOrder.size() > 0) {
								for (TierOrder order : mOrder) {
									String id = String
											.valueOf(mEvent.getShowTimingID());
									editor.putInt(id + order.mShowTierId, 0);
								}
							}
							editor.commit();

							PropertyBag propertyBag = new PropertyBag();
							propertyBag.putIntByKey("ticketing.tabindex", 1);
							URIRouter.launchClassByActionNumber(
									getActivity(), getActivity(),
									getSettings(), null, null,
									DispatchActions.Ticketing,
									propertyBag);
						}
					});
			break;

		case Error:
			// This call targets the inner overlay container, not overlay2, whose
			// setCancelable(false) above is left unchanged.
			overlay.setCancelable(true);
			icon.setImageName("icon_error.png");
			overlay.addView(iconHolder);

			messageText.setText("Error!");
			overlay.addView(messageTextContainer);
			directionText.setText(OVERLAY_ERROR_TEXT);
			overlay.addView(directionTextContainer);
			break;
		default:
			break;
		}

		// Dismissing first keeps only one tracked overlay on screen; for example, the processing
		// overlay goes away when the result overlay is built.
		if (mOverlay != null)
			mOverlay.dismiss();

		mOverlay = overlay2;

		overlay2.setView(overlay);
		return overlay2;
	}

	/**
	 * Asks whether to go on despite a recent purchase. It cannot be cancelled and has no close
	 * button, so the user must choose. "No" dismisses both this modal and the processing overlay,
	 * returning to the editable form. "Yes" dismisses only this modal and purchases, leaving the
	 * processing overlay up until the result overlay replaces it.
	 */
	private CTContainerModal getModal(String time) {

		final CTContainerModal modal = new CTContainerModal(getActivity());
		modal.setCancelable(false);
		modal.showCloseButton(false);
		modal.setTitle("Repeat Purchase");

		CTContainerClear topTextHolder = new CTContainerClear(getActivity(),
				modal.getBodyContainer());
		modal.addView(topTextHolder);
		CTComponentText topText = new CTComponentText(getActivity(),
				topTextHolder);
		// The transaction time is inserted exactly as the duplicate-check response gave it.
		topText.setText(String.format(MODAL_TOP_TEXT, mEvent.getShowName(),
				time));
		topTextHolder.addView(topText);

		CTContainerClear bottomTextHolder = new CTContainerClear(getActivity(),
				modal.getBodyContainer());
		modal.addView(bottomTextHolder);
		CTComponentText bottomText = new CTComponentText(getActivity(),
				bottomTextHolder);
		bottomText.setText(MODAL_BOTTOM_TEXT);
		bottomTextHolder.addView(bottomText);

		CTContainerHorizontal buttonHolder = new CTContainerHorizontal(
				getActivity(), modal.getBodyContainer());
		modal.addView(buttonHolder);

		CTComponentButton noButton = new CTComponentButton(getActivity(),
				buttonHolder, 1);
		noButton.setText("No");
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				modal.dismiss();
				mOverlay.dismiss();
			}
		});
		buttonHolder.addView(noButton);

		CTComponentButton yesButton = new CTComponentButton(getActivity(),
				buttonHolder, 1);
		yesButton.setText("Yes");
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				modal.dismiss();
				purchaseTickets();
			}
		});
		buttonHolder.addView(yesButton);

		return modal;
	}

	/**
	 * Builds a modal with the connection-lost message; unlike getModal, it can be cancelled and
	 * shows a close button.
	 */
	private CTContainerModal getConnectionLostModal() {

		final CTContainerModal modal = new CTContainerModal(getActivity());
		modal.setCancelable(true);
		modal.showCloseButton(true);
		modal.setTitle("Connection lost!");

		CTContainerClear topTextHolder = new CTContainerClear(getActivity(),
				modal.getBodyContainer());
		modal.addView(topTextHolder);
		CTComponentText topText = new CTComponentText(getActivity(),
				topTextHolder);
		topText.setText(MODAL_CONNECTION_LOST);
		topTextHolder.addView(topText);

		return modal;
	}

	/**
	 * Appends a horizontal row with the label left-aligned and the value right-aligned, both at
	 * the given size, to the cart container. For example, "Tax:" with "$1.20" at size 15 gives one
	 * breakdown row.
	 */
	private void addCartRow(final CTContainerStyled cartContainer, String key, String value, int fontSize) {
		final CTContainerHorizontal result = new CTContainerHorizontal(getActivity(), cartContainer);
		result.setTopMargin(5);
		cartContainer.addView(result);

		final CTComponentText keyText = new CTComponentText(getActivity(), result, 1);
		keyText.setText(key);
		keyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		keyText.setGravity(Gravity.LEFT);
		result.addView(keyText);

		final CTComponentText valueText = new CTComponentText(getActivity(), result, 1);
		valueText.setText(value);
		valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
		valueText.setGravity(Gravity.RIGHT);
		result.addView(valueText);
	}

}
