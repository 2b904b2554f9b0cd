/*
 * Shows one show's ticket tiers and lets the user pick a quantity per tier before checking out.
 * onActivityCreated builds a scrolling area above a toolbar that holds the subtotal text and a
 * Checkout button, adds the show's name and date, and starts an async request for the tiers.
 * GetShowTiersTask.onPostExecute fills mOrderRequest with one TierOrder per tier from addTier. The
 * plus and minus listeners of each row change that TierOrder's count and call refreshCartTotal,
 * which recomputes the subtotal and turns Checkout on or off. Counts are saved to settings on
 * pause, read back when rows are built, and zeroed on destroy.
 */
package com.obvavia.cventconnect.ticketing;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerCollapse;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerModal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerScrollView;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerToolbar;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.ticketing.asynctasks.TicketInfoAsyncTask;
import com.obvavia.cventconnect.ticketing.models.Show;
import com.obvavia.cventconnect.ticketing.models.ShowTier;
import com.obvavia.cventconnect.ticketing.models.ShowTiers;
import com.obvavia.cventconnect.ticketing.models.TierOrder;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Acts as the click listener for the Checkout button only; the button variant of setDisabledState
 * attaches or detaches it.
 */
public class TicketSelectionFragment extends BaseFragment implements OnClickListener
{
	/**
	 * refreshCartTotal appends the rounded total to this prefix, giving for example "Subtotal:
	 * $33.00".
	 */
	private static final String CART_TOTAL_TEXT = "Subtotal: $";
	private static final int SETTINGS_TITLE_SIZE = 20;
	private static final int SETTINGS_MENU_HEADER_SIZE = 15;
	/**
	 * Keys into getSettings() for theme colours; each lookup supplies its own fallback colour
	 * string.
	 */
	private static final String SETTINGS_TOOLBAR_TEXT_SELECTED_COLOR = "ToolbarTextSelectedColor";
	private static final String SETTINGS_INFO_PARENT_CELL_COLOR = "InfoParentCellColor";
	private static final String SETTINGS_INFO_PARENT_TEXT_COLOR = "InfoParentTextColor";
	private static final String SETTINGS_INFO_CHILD_CELL_COLOR = "InfoChildCellColor";
	private Show mEvent;
	/**
	 * One TierOrder per displayed tier, in tier order. Row listeners mutate its entries in place,
	 * and the whole list is sent to the purchase screen.
	 */
	private ArrayList<TierOrder> mOrderRequest;
	private CTComponentText mCartTotal;
	private CTComponentButton mCheckoutButton;
	private CTContainerBase mViewHolder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		setLayoutID(R.layout.ticket_selection);
		// Inflated with attachToRoot false, so the framework attaches the returned root itself.
		final RelativeLayout root = (RelativeLayout) inflater.inflate(getLayoutID(), container, false);
		setRootView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The UI, mOrderRequest and the tier request are only set up on a fresh creation; a
		// restored instance skips this whole block.
		if (savedInstanceState == null)
		{
			mOrderRequest = new ArrayList<TierOrder>();

			// Get the extras, if any have been sent from the previous activity
			final Bundle extras = getActivity().getIntent().getExtras();
			// The mEvent check keeps a show that was already set; the Parcelable extra is read
			// only when none is.
			if (extras != null && mEvent == null)
			{
				mEvent = extras.getParcelable("com.obvavia.ticketing.show");
			}

			RelativeLayout layoutRoot = (RelativeLayout) getActivity().findViewById(R.id.ticket_selection_layout_root);
			CTContainerClear baseContainer = new CTContainerClear(getActivity());
			((LinearLayout.LayoutParams) baseContainer.getLayoutParams()).gravity = Gravity.TOP;
			baseContainer.setGravity(Gravity.TOP);
			CTContainerScrollView scrollView = new CTContainerScrollView(getActivity());
			baseContainer.addView(scrollView);
			// Container inside the scroll view; setupEventInfo and addTier append their views
			// here, so rows appear in the order they are added.
			mViewHolder = new CTContainerBase(getActivity(), scrollView);
			scrollView.addView(mViewHolder);

			// Add toolbar
			CTContainerToolbar toolBar = new CTContainerToolbar(getActivity());
			// The id is needed for the ABOVE rule below, which pins the scrolling area to the top
			// edge of this toolbar.
			toolBar.setId(R.id.ticket_purchase_toolbar);
			CTContainerHorizontal toolbarViewHolder = new CTContainerHorizontal(getActivity(), toolBar, XLayoutAttribute.Edge);
			toolbarViewHolder.setTopMargin(0);
			mCartTotal = new CTComponentText(getActivity(), toolbarViewHolder, 4);
			((ViewGroup.MarginLayoutParams) mCartTotal.getLayoutParams()).leftMargin = SeedUtils.getScaledPixels(15, getActivity());
			mCartTotal.setGravity(Gravity.LEFT);
			toolbarViewHolder.addView(mCartTotal);
			mCheckoutButton = new CTComponentButton(getActivity(), toolbarViewHolder, XLayoutAttribute.Edge, Gravity.LEFT);
			mCheckoutButton.setBackgroundDrawable(FileUtils.getDrawable(getActivity(), "back_toolbar_on.png"));
			mCheckoutButton.setText("Checkout");
			mCheckoutButton.setTextColor(Color.parseColor(getSettings().getString(SETTINGS_TOOLBAR_TEXT_SELECTED_COLOR, "#000000")));
			// Checkout starts without a listener until refreshCartTotal finds at least one ticket
			// selected.
			setDisabledState(mCheckoutButton, true);
			toolbarViewHolder.addView(mCheckoutButton);
			toolBar.addView(toolbarViewHolder);
			layoutRoot.addView(toolBar);

			// Copies the container's current params into RelativeLayout params, because addRule
			// only exists on that type.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(baseContainer.getLayoutParams());
			lp.addRule(RelativeLayout.ABOVE, R.id.ticket_purchase_toolbar);
			baseContainer.setLayoutParams(lp);
			layoutRoot.addView(baseContainer);
			// Event info is added first so it sits above the tiers, which arrive later from the
			// async task.
			setupEventInfo();
			getTiers();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Store the number of tickets selected for each tier
		SeedPreferences.Editor editor = getSettings().edit();
		// Each key is the show timing ID followed directly by the tier ID, e.g. timing 42 and tier
		// 7 give "427"; addTier reads the same key.
		if (mOrderRequest != null && mOrderRequest.size() > 0)
		{
			for (TierOrder order : mOrderRequest)
			{
				editor.putInt(String.valueOf(mEvent.getShowTimingID()) + order.mShowTierId, order.mCount);
			}
		}
		// Commits even when nothing was written, so an empty list just leaves settings unchanged.
		editor.commit();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Clear the number of tickets stored for each tier
		SeedPreferences.Editor editor = getSettings().edit();
		if (mOrderRequest != null && mOrderRequest.size() > 0)
		{
			for (TierOrder order : mOrderRequest)
			{
				// Counts are overwritten with 0 rather than removed, so a later addTier for this
				// show starts its rows at zero.
				editor.putInt(String.valueOf(mEvent.getShowTimingID()) + order.mShowTierId, 0);
			}
		}
		editor.commit();
	}

	/**
	 * Builds one collapsible tier row inside viewHolder and returns its TierOrder. The row's
	 * buttons keep that object's mCount in sync, so the caller must add it to mOrderRequest for
	 * the subtotal to count it.
	 */
	private TierOrder addTier(CTContainerBase viewHolder, final ShowTier showTier)
	{
		// Strips the dollar sign before parsing, e.g. "$12.50" becomes 12.5; any other non-numeric
		// text makes parseDouble throw NumberFormatException.
		final double ticketPrice = Double.parseDouble(showTier.getTicketPrice().replace("$", ""));
		// The starting count is the value saved by onPause for this show and tier, or 0 when none
		// is stored.
		final TierOrder result = new TierOrder(showTier.getTierName(), ticketPrice, getSettings().getInt(String.valueOf(mEvent.getShowTimingID()) + showTier.getShowTierID(), 0), showTier.getShowTierID());

		CTContainerCollapse tierContainer = new CTContainerCollapse(getActivity(), viewHolder);
		viewHolder.addView(tierContainer);

		CTContainerStyled tierHeaderBackground = new CTContainerStyled(getActivity(), tierContainer);
		tierHeaderBackground.setBackgroundColor(Color.parseColor(getSettings().getString(SETTINGS_INFO_PARENT_CELL_COLOR, "#66666666")));
		tierHeaderBackground.setTopMargin(0);
		tierContainer.addView(tierHeaderBackground);

		CTContainerHorizontal tierHeaderContainer = new CTContainerHorizontal(getActivity(), tierHeaderBackground);
		tierHeaderContainer.setGravity(Gravity.CENTER_VERTICAL);
		tierHeaderContainer.setTopMargin(0);
		tierHeaderBackground.addView(tierHeaderContainer);

		CTContainerClear tierNamePriceHolder = new CTContainerClear(getActivity(), tierHeaderContainer, XLayoutAttribute.Edge, 8);
		tierNamePriceHolder.setTopMargin(0);
		tierHeaderContainer.addView(tierNamePriceHolder);

		if (!StringUtils.isNullOrEmpty(showTier.getTierName()))
		{
			// Tier Name
			CTComponentText ticketTierName = new CTComponentText(getActivity(), tierNamePriceHolder);
			ticketTierName.setTextColor(Color.parseColor(getSettings().getString(SETTINGS_INFO_PARENT_TEXT_COLOR, "#000000")));
			ticketTierName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) SETTINGS_MENU_HEADER_SIZE);
			ticketTierName.setTypeface(Typeface.DEFAULT_BOLD);
			ticketTierName.setText(showTier.getTierName());
			ticketTierName.setGravity(Gravity.LEFT);
			ticketTierName.setIncludeFontPadding(false);
			tierNamePriceHolder.addView(ticketTierName);
		}

		// Tiers with zero or fewer tickets show "SOLD OUT!"; otherwise the price is rounded
		// half-up to cents, e.g. 12.5 becomes "$12.50".
		final String priceString = showTier.getAvailableTickets() <= 0 ? "SOLD OUT!" : "$" + new BigDecimal(ticketPrice).setScale(2, BigDecimal.ROUND_HALF_UP);

		// Tier Price
		CTComponentText ticketTierPrice = new CTComponentText(getActivity(), tierNamePriceHolder);
		ticketTierPrice.setTextColor(Color.parseColor(getSettings().getString(SETTINGS_INFO_PARENT_TEXT_COLOR, "#000000")));
		ticketTierPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) SETTINGS_MENU_HEADER_SIZE);
		ticketTierPrice.setIncludeFontPadding(false);
		ticketTierPrice.setGravity(Gravity.LEFT);
		ticketTierPrice.setText(priceString);
		tierNamePriceHolder.addView(ticketTierPrice);

		CTContainerHorizontal quantityControlsContainer = new CTContainerHorizontal(getActivity(), tierHeaderContainer, XLayoutAttribute.Edge, 7);
		quantityControlsContainer.setTopMargin(0);
		((LinearLayout.LayoutParams) quantityControlsContainer.getLayoutParams()).gravity = Gravity.CENTER;

		// Its text is the working copy of the count: both click handlers parse it back, change it,
		// and write it to both the view and result.mCount.
		final CTComponentText tierCount = new CTComponentText(getActivity(), quantityControlsContainer, 2);
		tierCount.setText(String.valueOf(result.mCount));
		tierCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) SETTINGS_TITLE_SIZE);
		tierCount.setTextColor(Color.parseColor(getSettings().getString(SETTINGS_INFO_PARENT_TEXT_COLOR, "#000000")));
		// Remove the horizontal padding around the count
		tierCount.setPadding(0, tierCount.getPaddingTop(), 0, tierCount.getPaddingBottom());

		final CTComponentIcon addButton = new CTComponentIcon(getActivity(), quantityControlsContainer, "button_add.png", 1);
		// Sold-out tiers get a disabled add icon from the start; the subtract icon is disabled
		// when the restored count is zero.
		if (showTier.getAvailableTickets() <= 0)
		{
			setDisabledState(addButton, true);
		}
		final CTComponentIcon subtractButton = new CTComponentIcon(getActivity(), quantityControlsContainer, "button_subtract.png", 1);
		if (result.mCount == 0)
		{
			setDisabledState(subtractButton, true);
		}

		subtractButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any subtract press leaves room below the limit, so add is turned back on before
				// the count is checked.
				setDisabledState(addButton, false);

				// At 0 the count is left unchanged and the total is not recomputed; subtract is
				// simply disabled again.
				int count = Integer.parseInt(tierCount.getText().toString());
				if (count > 0)
				{
					--count;
					tierCount.setText(String.valueOf(count));
					result.mCount = count;
					refreshCartTotal();
				}

				// Disable subtract if the quantity is now zero
				if (count <= 0)
				{
					setDisabledState(subtractButton, true);
				}
			}
		});

		addButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setDisabledState(subtractButton, false);

				// Example with 3 tickets available: count 2 becomes 3, and since 3 >= 3 the add
				// icon is disabled; a tier with 500 available stops at 99.
				int count = Integer.parseInt(tierCount.getText().toString());

				// Don't allow more purchases than available tickets, or more than 99
				if (count < showTier.getAvailableTickets() && count < 99)
				{
					++count;
					tierCount.setText(String.valueOf(count));
					result.mCount = count;
					refreshCartTotal();
				}

				// Disable add if the quantity has reached the max available or 99
				if (count >= showTier.getAvailableTickets() || count >= 99)
				{
					setDisabledState(addButton, true);
				}
			}
		});

		// Add the subtract button first so it appears to the left of the add button
		quantityControlsContainer.addView(subtractButton);
		quantityControlsContainer.addView(tierCount);
		quantityControlsContainer.addView(addButton);

		tierHeaderContainer.addView(quantityControlsContainer);

		final String description = null;
		if (!StringUtils.isNullOrEmpty(description))
		{
			CTContainerStyled descriptionHolder = new CTContainerStyled(getActivity(), tierContainer);
			descriptionHolder.setTopMargin(0);
			descriptionHolder.setBackgroundColor(Color.parseColor(getSettings().getString(SETTINGS_INFO_CHILD_CELL_COLOR, "#66666666")));
			CTComponentText descriptionText = new CTComponentText(getActivity(), descriptionHolder);
			descriptionText.setText(showTier.getValuesAsString());
			descriptionText.setGravity(Gravity.LEFT);
			descriptionHolder.addView(descriptionText);
			tierContainer.addView(descriptionHolder);
		}

		return result;
	}

	/**
	 * Icon variant: sets the icon's own disabled flag and dims it to 0.6 alpha, or back to full
	 * opacity.
	 */
	private void setDisabledState(CTComponentIcon button, boolean isDisabled)
	{
		button.setDisabledState(isDisabled);
		if (isDisabled)
		{
			button.setAlpha(0.6f);
		}
		else
		{
			button.setAlpha(1.0f);
		}
	}

	/**
	 * Button variant: disabling removes the click listener rather than setting a flag, and
	 * enabling attaches this fragment, so onClick below runs on press.
	 */
	private void setDisabledState(CTComponentButton button, boolean isDisabled)
	{
		if (isDisabled)
		{
			button.setOnClickListener(null);
			button.setAlpha(0.4f);
		}
		else
		{
			button.setOnClickListener(this);
			button.setAlpha(1.0f);
		}
	}

	/**
	 * Sums count times price for every TierOrder and totals the tickets. For 2 × 12.5 plus 1 × 8
	 * the label reads "Subtotal: $33.00", and Checkout is enabled only when the ticket count is
	 * above zero.
	 */
	private void refreshCartTotal()
	{
		StringBuilder totalString = new StringBuilder(CART_TOTAL_TEXT);

		BigDecimal total = new BigDecimal(0);
		int count = 0;
		for (TierOrder order : mOrderRequest)
		{
			// The product is a double, so BigDecimal keeps its exact binary value; the setScale
			// below rounds the sum half-up to two decimals for display.
			total = total.add(new BigDecimal(order.mCount * order.mPrice));
			count += order.mCount;
		}

		total = total.setScale(2, BigDecimal.ROUND_HALF_UP);

		if (count == 0)
		{
			setDisabledState(mCheckoutButton, true);
		}
		else
		{
			setDisabledState(mCheckoutButton, false);
		}
		totalString.append(total.toString());

		mCartTotal.setText(totalString);
	}

	/**
	 * Needs mEvent set and mViewHolder built, which is why onActivityCreated calls it only after
	 * both.
	 */
	private void setupEventInfo()
	{
		CTContainerStyled eventInfoContainer = new CTContainerStyled(getActivity(), mViewHolder);
		mViewHolder.addView(eventInfoContainer);
		CTComponentText eventName = new CTComponentText(getActivity(), eventInfoContainer);
		eventName.setText(mEvent.getShowName());
		eventName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) SETTINGS_TITLE_SIZE);
		eventName.setTypeface(Typeface.DEFAULT_BOLD);
		eventInfoContainer.addView(eventName);
		CTComponentText eventDate = new CTComponentText(getActivity(), eventInfoContainer);
		eventDate.setText(mEvent.getShowDate());
		eventInfoContainer.addView(eventDate);
	}

	/**
	 * Only the first of the nine parameters is filled, with the show timing ID; the rest stay
	 * null.
	 */
	private void getTiers()
	{
		String[] inputParams = new String[9];
		inputParams[0] = String.valueOf(mEvent.getShowTimingID());
		GetShowTiersTask mBuyTicketsTotalTask = new GetShowTiersTask();
		mBuyTicketsTotalTask.execute(inputParams);
	}

	/**
	 * Inner class so its result handler can add rows to mViewHolder and replace mOrderRequest on
	 * the fragment.
	 */
	protected class GetShowTiersTask extends TicketInfoAsyncTask
	{
		private static final String LOG_TAG = "GetShowTiersTask";

		@Override
		public void onPostExecute(ShowTiers tiers)
		{
			// Returns early when the fragment is no longer attached, since every later step needs
			// the activity.
			if (getActivity() == null)
				return;
			// Starts a new list so only the rows built from this response feed the subtotal and
			// checkout.
			mOrderRequest = new ArrayList<TierOrder>();

			if (tiers.isValid() && tiers.size() > 0)
			{
				// Add tiers
				for (int i = 0; i < tiers.size(); i++)
				{
					final ShowTier tier = tiers.get(i);
					// The first invalid tier shows a toast and stops; rows added before it stay,
					// and refreshCartTotal is not reached.
					if (!tier.isValid())
					{
						Toast.makeText(getActivity(), "Error Code " + tiers.get(i).getErrorCode() + ": " + tiers.get(i).getErrorMessage(), Toast.LENGTH_SHORT).show();
						return;
					}
					mOrderRequest.add(addTier(mViewHolder, tier));
				}
				// Run once after all rows exist, so restored counts show in the subtotal and can
				// enable Checkout straight away.
				refreshCartTotal();
			}
			else
			{
				if (!StringUtils.isNullOrEmpty(tiers.getErrorMessage()))
					Log.e(LOG_TAG, "Error Code " + tiers.getErrorCode() + ": " + tiers.getErrorMessage());
				else
					Log.e(LOG_TAG, "No valid tiers");

				// Shown when the response is invalid or has no tiers, after the reason is logged.
				getNoTicketsModal().show();
			}
		}

		private CTContainerModal getNoTicketsModal()
		{
			final CTContainerModal noTicketsModal = new CTContainerModal(getActivity(), "Error", false);
			// Not cancelable, so OK is the only way out, and it also finishes the hosting
			// activity.
			noTicketsModal.setCancelable(false);

			CTContainerClear messageHolder = new CTContainerClear(getActivity(), noTicketsModal.getBodyContainer());
			noTicketsModal.addView(messageHolder);
			CTComponentText message = new CTComponentText(getActivity(), messageHolder);
			message.setText("Ticketing info for this event is not available at this time. Please try again soon.");
			messageHolder.addView(message);

			CTContainerHorizontal buttonHolder = new CTContainerHorizontal(getActivity(), noTicketsModal.getBodyContainer());
			noTicketsModal.addView(buttonHolder);
			final CTComponentButton okButton = new CTComponentButton(getActivity(), buttonHolder, XLayoutAttribute.Edge);
			okButton.setText("OK");

			okButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					noTicketsModal.dismiss();
					getActivity().finish();
				}
			});
			buttonHolder.addView(okButton);

			return noTicketsModal;
		}
	}

	/**
	 * Reached only from the Checkout button. It sends the show and the full order list, including
	 * tiers with a zero count, under the two extras keys.
	 */
	@Override
	public void onClick(View v)
	{
		Intent i = new Intent();
		i.setClass(getActivity(), TicketPurchaseActivity.class);
		i.putExtra("com.obvavia.ticketing.event", mEvent);
		i.putExtra("com.obvavia.ticketing.tiers", mOrderRequest);

		startActivity(i);
	}
}
