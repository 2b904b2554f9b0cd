package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Select Input object is a CTContainerClear which houses a label (optional), and
 * any number of items.
 */
public class CTSelectInput extends CTContainerClear implements
		View.OnClickListener {

	/** Single selection mode, only one item can be selected at a time. */
	public static final int SINGLE_SELECT_MODE = 0;
	/** Multiselect mode, any number of items can be selected. */
	public static final int MULTI_SELECT_MODE = 1;

	/** Icons are styled to the right of each item. */
	public static final int ICON_RIGHT_MODE = 0;
	/** Icons are styled to the left of each item. */
	public static final int ICON_LEFT_MODE = 1;

	/** Toggle available. Icon will be selected to toggle. */
	public static final int TOGGLE_ICON_MODE = 0;
	/** Toggle available. Entire grid item will be used for toggle. */
	public static final int TOGGLE_GREY_MODE = 1;

	/**
	 * This is an unscaled value. It is passed through SeedUtils.getScaledPixels wherever it is
	 * used.
	 */
	private final int mIconMargin = 10;
	private int mIconSize = 10;

	/** Current selection mode of the select input. The default is single mode. */
	private int mCurrentMode = SINGLE_SELECT_MODE;

	/** Label inside the select input. */
	private CTComponentText mInputLabel;
	/** Main container which houses items. */
	private CTContainerClear mItemContainer;

	/** Single select icon file name. */
	private String mSingleSelectIcon = "ind_select_single.png";

	/** Multi select icon file name. */
	private String mMultiSelectIcon = "ind_select_multi.png";

	/**
	 * Used to show how and if left-floating icons or right-floating icons
	 * should be shown.
	 */
	private int mIconMode;

	/**
	 * Used to show whether the entire grid option should change to grey, or nothing.
	 */
	private int mToggleMode;

	/**
	 * Both maps are keyed by item title. mSelectedItems is filled only in multi mode and
	 * mSelectedItem only in single mode.
	 */
	private HashMap<String, CTContainerStyled> mSelectedItems;
	private CTContainerStyled mSelectedItem;
	private HashMap<String, CTContainerStyled> mAllItems;

	private ArrayList<OnItemSelectedListener> listeners;

	private int selected_background_color;
	private int selected_text;

	private int unselected_background_color;
	private int unselected_text;

	/**
	 * Alpha on a 0–255 scale, used for faded text and icons in grey toggle mode.
	 */
	private int mAlpha = 77;

	/**
	 * Simple constructor for creating a select input. It is assumed the
	 * children of the select input will either be labels, or all be icons.
	 * Setting the label text is optional. When a label is set, the select
	 * input contains a CTComponentText at the 0th index as the label, and a
	 * CTContainerClear for the rest.
	 * 
	 * @param context
	 *            Context of the activity
	 * @param parent
	 *            Container of the select input
	 * @param att
	 *            Layout attribute of the select input
	 * @param label
	 *            Text for the label of the Select Input. This string can be
	 *            null, in which case no label is added.
	 * @param selectMode
	 *            Current selection mode, single or multi select.
	 */
	public CTSelectInput(Context context, ICTParentContainer parent,
			XLayoutAttribute att, final String label, List<String> items,
			final int selectMode, final int iconMode, int toggleMode) {
		super(context, parent, att);

		mIconMode = iconMode;
		// The icon size must be known before items are added, since both clr2's minimum width and
		// the icon bounds use it.
		mIconSize = getIconSize();
		mCurrentMode = selectMode;
		// Colors are loaded before any item exists, because addItem paints each new item with
		// them.
		setToggleMode(toggleMode);
		instantiateObjects();
		if (label != null) {
			setInputLabel(label);
		}
		if (items != null) {
			for (String item : items) {
				this.addItem(item);
			}
		}
	}

	public CTSelectInput(Context context, ICTParentContainer parent,
			XLayoutAttribute att, final String label, List<String> items,
			final int selectMode) {
		// The zeros mean ICON_RIGHT_MODE and TOGGLE_ICON_MODE.
		this(context, parent, att, label, items, selectMode, 0, 0);
	}

	public CTSelectInput(Context context, ICTParentContainer parent,
			final int selectMode, final String label) {
		this(context, parent, XLayoutAttribute.Padding, label, null, selectMode);
	}

	public CTSelectInput(Context context, ICTParentContainer parent,
			final int selectMode) {
		this(context, parent, XLayoutAttribute.Padding, null, null, selectMode);
	}

	public CTSelectInput(Context context, ICTParentContainer parent,
			final int selectMode, final String label, List<String> items) {
		this(context, parent, XLayoutAttribute.Padding, label, items,
				selectMode);
	}

	public CTSelectInput(Context context, ICTParentContainer parent,
			final int selectMode, List<String> items) {
		this(context, parent, selectMode, null, items);
	}

	/**
	 * Simple method to add or change the label text of the selectinput
	 * control. A new label is only added if there is none at the 0th index;
	 * otherwise the text of the current label is replaced.
	 * 
	 * @param label
	 *            Text to set on the label
	 */
	public void setInputLabel(String label) {
		// Only a CTComponentText at index 0 counts as the label, so any other first child causes a
		// new label to be inserted.
		if (!(this.getChildAt(0) instanceof CTComponentText)) {
			mInputLabel = new CTComponentText(getContext(), this);
			mInputLabel.setText(label);
			mInputLabel.setTypeface(null, Typeface.BOLD);
			mInputLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// Index 0 places the label before mItemContainer, which was added in
			// instantiateObjects.
			this.addView(mInputLabel, 0);
		} else {
			mInputLabel = (CTComponentText) this.getChildAt(0);
			mInputLabel.setText(label);
		}
	}

	/**
	 * Set the current toggle mode.
	 * 
	 * @param toggleMode
	 */
	public void setToggleMode(int toggleMode) {
		mToggleMode = toggleMode;
		// This only reloads the stored colors. Items already added keep theirs until they are next
		// selected or unselected, or until overrideColors runs.
		this.setComponentColors();
	}

	/**
	 * Simple method to add an item to the select input.
	 * 
	 * @param itemname
	 *            Text to set on the item
	 */
	public void addItem(String itemname) {
		addItem(itemname, false, null, null);
	}

	/**
	 * Simple method to add an item to the select input, and set its default
	 * state to checked.
	 * 
	 * @param itemname
	 *            Text to set on the item
	 * @param selected
	 *            Whether to have the newly added item as selected.
	 */
	public void addItem(String itemname, boolean selected) {
		addItem(itemname, selected, null, null);
	}

	/**
	 * Simple method to add an unselected item to the select input with a tag
	 * attached.
	 * 
	 * @param itemname
	 *            Text to set on the item
	 * @param tag
	 *            Object to attach to the view.
	 */
	public void addItem(String itemname, Object tag) {
		addItem(itemname, false, null, tag);
	}

	/**
	 * Builds and inserts the item to the select input.
	 * 
	 * @param itemname
	 *            Text to set on the item
	 * @param selected
	 *            Whether to have the newly added item as selected.
	 */
	public void addItem(String itemname, boolean selected, String iconName,
			Object tag) {
		// In single select mode the first item is selected by default
		if (mAllItems.size() == 0 && mCurrentMode == SINGLE_SELECT_MODE) {
			selected = true;
		}

		final RelativeLayout rl = new RelativeLayout(getContext());
		rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		final CTContainerStyled item = new CTContainerStyled(getContext(),
				mItemContainer);

		CTContainerClear clr1 = new CTContainerClear(getContext(), item);
		CTContainerClear clr2 = new CTContainerClear(getContext(), item);

		// The ids are needed so the RIGHT_OF rule on clr2 can refer to clr1.
		clr1.setId(R.id.gen_id_1);
		clr2.setId(R.id.gen_id_2);

		final CTComponentText text = new CTComponentText(getContext(), clr1,
				XLayoutAttribute.Edge);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		clr1.setLayoutParams(rlp);

		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.RIGHT_OF, clr1.getId());
		clr2.setLayoutParams(rlp);
		// This keeps a column of at least the icon size even when clr2 holds only the icon.
		clr2.setMinimumWidth(mIconSize);

		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setBottomMargin(0);
		item.setTopMargin(0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		lp.gravity = Gravity.LEFT;

		text.setPadding(
				SeedUtils.getScaledPixels(mIconMargin, getContext()), 0,
				SeedUtils.getScaledPixels(mIconMargin, getContext()), 0);
		text.setLayoutParams(lp);
		text.setText(itemname);
		text.setMaxLines(100);
		text.setGravity(Gravity.LEFT);

		// Once laid out, limit the text width so it leaves room for the icon
		text.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// This leaves room for the icon and its margin. For example, if rl is 400
						// px wide, the icon is 30 px and the scaled margin is 15 px, the text is
						// capped at 355 px.
						text.setMaxWidth(rl.getWidth()
								- (mIconSize + SeedUtils
										.getScaledPixels(mIconMargin,
												getContext())));
						// The listener removes itself, so the width cap is applied only on the
						// first layout pass.
						text.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		if (mIconMode == ICON_RIGHT_MODE) {
			clr1.addView(text);
		} else {
			clr2.addView(text);
		}
		rl.addView(clr1);
		rl.addView(clr2);
		item.addView(rl);
		// This must follow item.addView(rl), because addSelectionIcon finds its target container
		// through item.getChildAt(0).
		addSelectionIcon(item, iconName);

		// Selection styling comes after the icon is added, since selectItem and unselectItem fetch
		// the icon and would fail without it.
		if (selected) {
			selectItem(item);
			if (mCurrentMode == SINGLE_SELECT_MODE) {
				// This loop runs before the new item is put into mAllItems at the end of this
				// method, so the new item is not in it and stays selected while every earlier item
				// is cleared.
				Collection<CTContainerStyled> items = mAllItems.values();
				for (CTContainerStyled obj : items) {
					unselectItem(obj);
				}
			}
		} else {
			unselectItem(item);
		}

		item.setTag(tag);
		item.setOnClickListener(this);
		mItemContainer.addView(item);
		// Items are keyed by their text. A duplicate name replaces the earlier map entry, but the
		// earlier view stays in mItemContainer, so getItemCount and getAllItems can then disagree.
		mAllItems.put(itemname, item);
	}

	public void setSelected(String name, boolean isSelected) {
		if (mAllItems.get(name) != null) {
			if (isSelected) {
				selectItem(mAllItems.get(name));
			} else {
				unselectItem(mAllItems.get(name));
			}

			if (mCurrentMode == SINGLE_SELECT_MODE && isSelected) {
				Collection<CTContainerStyled> items = mAllItems.values();
				for (CTContainerStyled item : items) {
					// Items are compared by title, so every item whose text differs from name is
					// cleared.
					if (!getTitleFromItem(item, mIconMode).equals(name)) {
						unselectItem(item);
					}
				}
			}
		}

	}

	/**
	 * Remove the item from the selectinput. This method returns the
	 * CTContainerStyled object it had. This object can then be reinserted using
	 * the container addView methods.
	 * 
	 * @param itemname
	 *            Name of the item to be removed
	 * @return Returns the object that was stored on that item's name.
	 */
	public CTContainerStyled removeItem(String itemname) {
		if (mAllItems.get(itemname) != null) {
			// The item is unselected first so it leaves mSelectedItem or mSelectedItems before it
			// is dropped from the map.
			unselectItem(mAllItems.get(itemname));
		}
		CTContainerStyled item = mAllItems.remove(itemname);
		mItemContainer.removeView(item);

		return item;
	}

	/**
	 * Unselects all the items in the select input.
	 */
	public void clearSelected() {
		Collection<CTContainerStyled> items = mAllItems.values();
		for (CTContainerStyled item : items) {
			unselectItem(item);
		}
	}

	/**
	 * Select all the items in the select input, regardless of its mode. If not
	 * multi mode, it will just show that all are selected.
	 */
	public void selectAll() {
		Collection<CTContainerStyled> items = mAllItems.values();
		for (CTContainerStyled item : items) {
			selectItem(item);
		}
	}

	/**
	 * Returns a list of all the selected items in the select input. In single
	 * mode the list holds the single selected item.
	 * 
	 * @return Returns a list of all the selected titles as strings of the
	 *         select input.
	 */
	public List<String> getSelectedItems() {
		List<String> result = new ArrayList<String>();
		if (mCurrentMode == SINGLE_SELECT_MODE) {
			// In single mode the list always has exactly one entry.
			result.add(getTitleFromItem(mSelectedItem, mIconMode));
		} else {
			Collection<CTContainerStyled> items = mSelectedItems.values();
			for (CTContainerStyled item : items) {
				result.add(getTitleFromItem(item, mIconMode));
			}
		}
		return result;
	}

	/**
	 * Returns the single selected item in the select input. Null if the select
	 * input is in multi mode.
	 * 
	 * @return
	 */
	public String getSelectedItem() {
		if (mCurrentMode == MULTI_SELECT_MODE) {
			return null;
		}
		return getTitleFromItem(mSelectedItem, mIconMode);
	}

	/**
	 * Returns a list of all the items in the select input.
	 * 
	 * @return Returns a list of all the item views of the select input.
	 */
	public List<CTContainerStyled> getAllItems() {
		ArrayList<CTContainerStyled> result = new ArrayList<CTContainerStyled>();

		// This reads the container, so the result follows insertion order. The HashMaps keep no
		// order.
		for (int i = 0; i < mItemContainer.getChildCount(); i++) {
			result.add((CTContainerStyled) mItemContainer.getChildAt(i));
		}
		return result;
	}

	/**
	 * These setters only store a value. Nothing is repainted until overrideColors runs or an item
	 * changes state.
	 */
	public void setSelectedItemBackgroundColor(int color) {
		this.selected_background_color = color;
	}

	public void setUnselectedItemBackgroundColor(int color) {
		this.unselected_background_color = color;
	}

	public void setSelectedItemTextColor(int color) {
		this.selected_text = color;
	}

	public void setUnselectedItemTextColor(int color) {
		this.unselected_text = color;
	}

	public int getSelectedBackgrounColor() {
		return this.selected_background_color;
	}

	public int getSelectedTextColor() {
		return this.selected_text;
	}

	public int getUnselectedBackgroundColor() {
		return this.unselected_background_color;
	}

	public int getUnselectedTextColor() {
		return this.unselected_text;
	}

	/**
	 * All items are first painted unselected, and then the selected ones are painted over them.
	 */
	public void overrideColors() {
		Iterator<CTContainerStyled> iterator = mAllItems.values().iterator();
		while (iterator.hasNext()) {
			CTContainerStyled item = iterator.next();
			getTextComponentFromItem(item, mIconMode).setTextColor(
					unselected_text);
			item.setBackgroundColor(unselected_background_color);
		}

		// In single mode with no selection, the else branch walks mSelectedItems, which only multi
		// mode fills.
		if (mCurrentMode == SINGLE_SELECT_MODE && mSelectedItem != null) {
			getTextComponentFromItem(mSelectedItem, mIconMode).setTextColor(
					selected_text);
			mSelectedItem.setBackgroundColor(selected_background_color);
		} else {
			iterator = mSelectedItems.values().iterator();
			while (iterator.hasNext()) {
				CTContainerStyled item = iterator.next();
				getTextComponentFromItem(item, mIconMode).setTextColor(
						selected_text);
				item.setBackgroundColor(selected_background_color);
			}
		}
	}

	public boolean isItemSelected(String itemname) {
		return isItemSelected(mAllItems.get(itemname));
	}

	/**
	 * Interface callback for an on item selected event. Attach listeners using
	 * addOnItemSelectedListener.
	 */
	public interface OnItemSelectedListener {
		public void OnItemSelected(String itemName, boolean isSelected,
				View item, List<String> selectedItemsList);
	}

	/**
	 * Adds a listener for when an item is selected.
	 * 
	 * @see #OnItemSelectedListener
	 * @param listener
	 */
	public void addOnItemSelectedListener(OnItemSelectedListener listener) {
		listeners.add(listener);
	}

	/**
	 * Setter for the multi select icon. By default it is set to
	 * 'ind_select_multi.png'
	 * 
	 * @param name
	 */
	public void setMultiSelectIcon(String name) {
		mMultiSelectIcon = name;
		// Only items added after this call use the new size.
		mIconSize = getIconSize();
	}

	/**
	 * Setter for the single select icon. By default it is set to
	 * 'ind_select_single.png'
	 * 
	 * @param name
	 */
	public void setSingleSelectIcon(String name) {
		mSingleSelectIcon = name;
		mIconSize = getIconSize();
	}

	/**
	 * Gets the number of items currently in the select input.
	 * 
	 * @return
	 */
	public int getItemCount() {
		return mAllItems.size();
	}

	/**
	 * Returns the integer representing the current icon mode
	 * 
	 * @return
	 */
	public int getIconMode() {
		return mIconMode;
	}

	/**
	 * Returns the integer representing the current toggle mode
	 * 
	 */
	public int getToggleMode() {
		return mToggleMode;
	}

	/**
	 * Sets the colors of the Select Input based on toggle mode.
	 */
	private void setComponentColors() {
		// Grey toggle mode reads the CellTitle settings and icon toggle mode reads the SelectInput
		// settings. Each value is parsed from a stored string with a default.
		if (mToggleMode == TOGGLE_GREY_MODE) {
			selected_background_color = ColorUtils
					.parseColorSetting(getSettings().getString("CellTitleBackColor","#ff000000")); 
			selected_text = ColorUtils.parseColorSetting(getSettings().getString(
					"CellTitleTextColor", "#ffaaaaaa"));

			unselected_background_color = ColorUtils.parseColorSetting(getSettings()
					.getString("CellTitleBackColor", "#ffaaaaaa"));
						unselected_text = ColorUtils.parseColorSetting(getSettings().getString(
								"CellTitleTextColor", "#ffffffff"));
		} else {
			
			selected_background_color = ColorUtils
					.parseColorSetting(getSettings().getString("SelectInputBackOn","#ff000000"));
			selected_text = ColorUtils.parseColorSetting(getSettings().getString(
					"SelectInputTextOn", "#ffaaaaaa"));

			unselected_background_color = ColorUtils.parseColorSetting(getSettings()
					.getString("SelectInputBackOff", "#ffaaaaaa"));
						unselected_text = ColorUtils.parseColorSetting(getSettings().getString(
								"SelectInputTextOff", "#ffffffff"));
			
			
		}

	}

	/**
	 * Instantiates generic objects that don't depend on children.
	 */
	private void instantiateObjects() {
		mSelectedItems = new HashMap<String, CTContainerStyled>();
		mAllItems = new HashMap<String, CTContainerStyled>();
		// This container holds every item view. getAllItems and getItem index into it directly.
		mItemContainer = new CTContainerClear(getContext(), this,
				XLayoutAttribute.Edge);
		mItemContainer.setTopMargin(SeedUtils.getScaledPixels(2, getContext()));
		listeners = new ArrayList<OnItemSelectedListener>();
		this.addView(mItemContainer);
		mItemContainer.setTopPadding(0);
	}

	/**
	 * Unselects an item, sets the color to unselected, and removes it from the
	 * currently selected items collection
	 * 
	 * @param item
	 */
	private void unselectItem(CTContainerStyled item) {
		int color = unselected_text;

		item.setBackgroundColor(unselected_background_color);

		if (mToggleMode == TOGGLE_GREY_MODE) {
			// The text keeps its RGB but gets alpha 77 of 255, about 30% opacity, to grey it out.
			color = Color.argb(mAlpha, Color.red(unselected_text),
					Color.green(unselected_text), Color.blue(unselected_text));
		}

		getTextComponentFromItem(item, mIconMode).setTextColor(color);
		// In icon toggle mode an unselected item hides its icon. In grey mode the icon stays
		// visible but faded.
		if (((ViewGroup) item.getChildAt(0)).getChildCount() > 1
				&& mToggleMode == TOGGLE_ICON_MODE) {
			getIconComponentFromItem(item, mIconMode).setVisibility(View.INVISIBLE);
		} else if(((ViewGroup) item.getChildAt(0)).getChildCount() > 1) {
			getIconComponentFromItem(item, mIconMode).setVisibility(View.VISIBLE);
			getIconComponentFromItem(item, mIconMode).setAlpha(mAlpha);
		}

		if (mCurrentMode == SINGLE_SELECT_MODE) {
			if (mSelectedItem == item) {
				mSelectedItem = null;
			}
		} else {
			// Multi mode tracks selection by title, matching the key used in selectItem.
			mSelectedItems.remove(getTitleFromItem(item, mIconMode));
		}
	}

	/**
	 * Selects an item, sets the color to selected, and adds it to the currently
	 * selected items collection.
	 * 
	 * @param item
	 */

	private void selectItem(CTContainerStyled item) {
		int color = selected_text;
		item.setBackgroundColor(selected_background_color);
		if (mToggleMode == TOGGLE_GREY_MODE) {
			// Full alpha undoes the fading applied by unselectItem.
			color = Color.argb(255, Color.red(selected_text),
					Color.green(selected_text), Color.blue(selected_text));
			// grey toggle mode keeps the unselected background
			item.setBackgroundColor(unselected_background_color);
		} else {
			item.setBackgroundColor(selected_background_color);
		}
		getTextComponentFromItem(item, mIconMode).setTextColor(color);
		getIconComponentFromItem(item, mIconMode).setVisibility(View.VISIBLE);
		if (mToggleMode == TOGGLE_ICON_MODE)
			getIconComponentFromItem(item, mIconMode).setVisibility(View.VISIBLE);
		else
			getIconComponentFromItem(item, mIconMode).setAlpha(255);

		if (mCurrentMode == SINGLE_SELECT_MODE) {
			mSelectedItem = item;
		} else {
			mSelectedItems.put(getTitleFromItem(item, mIconMode), item);
		}
	}

	/**
	 * Adds an icon to an item. It is determined if the icon should be place on
	 * the left or right based on the icon mode.
	 * 
	 * @param item
	 */
	private void addSelectionIcon(final CTContainerStyled item, String iconName) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		final CTComponentIcon icon;
		CTContainerClear clr;

		// An explicit iconName wins. Otherwise the icon follows the selection mode.
		if (StringUtils.isNullOrEmpty(iconName)
				&& mCurrentMode == SINGLE_SELECT_MODE) {
			icon = new CTComponentIcon(getContext(), mSingleSelectIcon);
		} else if (StringUtils.isNullOrEmpty(iconName)) {
			icon = new CTComponentIcon(getContext(), mMultiSelectIcon);
		} else {
			icon = new CTComponentIcon(getContext(), iconName);
		}

		// The margin goes on the side of the icon that faces the text.
		if (mIconMode == ICON_RIGHT_MODE) {
			clr = (CTContainerClear) ((ViewGroup) item.getChildAt(0))
					.getChildAt(1);
			lp.gravity = Gravity.LEFT;
			lp.setMargins(0, 0, SeedUtils.getScaledPixels(mIconMargin,
					getContext()), 0);
		} else {
			clr = (CTContainerClear) ((ViewGroup) item.getChildAt(0))
					.getChildAt(0);
			lp.gravity = Gravity.RIGHT;
			lp.setMargins(SeedUtils.getScaledPixels(mIconMargin, getContext()),
					0, 0, 0);
		}

		clr.addView(icon);
		lp.weight = 1;

		icon.setLayoutParams(lp);
		icon.setMinimumHeight(mIconSize);
		icon.setMinimumWidth(mIconSize);
		icon.setMaxHeight(mIconSize);
		icon.setMaxWidth(mIconSize);
		// The icon starts hidden, and selectItem or unselectItem then sets its real visibility.
		icon.setVisibility(View.INVISIBLE);
		
		// The click is forwarded so that onClick always receives the item view, which it casts to
		// CTContainerStyled.
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item.performClick();
			}
		});
		
	}

	/**
	 * Returns the item object found in that index.
	 * 
	 * @param index
	 *            int
	 * @return
	 */
	public CTContainerStyled getItem(int index) {
		return (CTContainerStyled) (mItemContainer.getChildAt(index));
	}

	/**
	 * Returns the icon object found in that container.
	 * 
	 * @param item
	 *            Item to search in.
	 * @param iconMode
	 *            Specifies which icon should be considered. Left icon or right
	 *            icon.
	 * @return Returns the CTComponntIcon if there is one, Null otherwise
	 */
	public static CTComponentIcon getIconComponentFromItem(
			CTContainerStyled item, int iconMode) {
		// The index (iconMode + 1) % 2 picks the container opposite the text: right mode (0) gives
		// index 1 and left mode (1) gives index 0. The icon must stay child 0 of that container.
		CTComponentIcon icon = (CTComponentIcon) ((ViewGroup) (((ViewGroup) item
				.getChildAt(0)).getChildAt((iconMode + 1) % 2))).getChildAt(0);
		return icon;
	}

	/**
	 * Returns the text object found in that container.
	 * 
	 * @param item
	 *            Item to search in.
	 * @param iconMode
	 *            Specifies which icon should be considered. Left icon or right
	 *            icon.
	 * @return Returns the CTComponenttext if there is one, Null otherwise
	 */
	public static CTComponentText getTextComponentFromItem(
			CTContainerStyled item, int iconMode) {
		// The text sits in the container whose index equals iconMode: clr1 in right mode, clr2 in
		// left mode. Child 0 of the item must remain the RelativeLayout built in addItem.
		CTComponentText text = (CTComponentText) ((ViewGroup) (((ViewGroup) item
				.getChildAt(0)).getChildAt(iconMode))).getChildAt(0);
		return text;
	}

	/**
	 * Returns the title text of the item.
	 * 
	 * @param item
	 *            Item to search in.
	 * @param iconMode
	 *            Specifies which icon should be considered. Left icon or right
	 *            icon.
	 * @return Returns the text of the item's CTComponentText as a string
	 */
	public static String getTitleFromItem(CTContainerStyled item, int iconMode) {
		return getTextComponentFromItem(item, iconMode).getText().toString();
	}

	@Override
	/**
	 * This is where each component is selected/deselected when clicking on each cell. 
	 */
	public void onClick(View v) {
		boolean itemSelected = false;
		// Single mode always reports the item as selected, even when it was already selected.
		if (mCurrentMode == SINGLE_SELECT_MODE) {
			Collection<CTContainerStyled> items = mAllItems.values();
			for (CTContainerStyled obj : items) { // this for loop removes all
													// previously selected
													// items
				unselectItem(obj);
			}
			itemSelected = true;
			selectItem((CTContainerStyled) v);
		} else {
			if (this.isItemSelected((CTContainerStyled) v)) {
				unselectItem((CTContainerStyled) v);
			} else {
				itemSelected = true;
				selectItem((CTContainerStyled) v);
			}
		}
		// Listeners receive the selection list as it stands after this click.
		this.notifyListeners(getTitleFromItem((CTContainerStyled) v, mIconMode),
				itemSelected, v, this.getSelectedItems());
	}

	/**
	 * Single mode compares by identity with mSelectedItem, while multi mode searches the map
	 * values.
	 */
	private boolean isItemSelected(CTContainerStyled item) {
		boolean result;
		if (mCurrentMode == SINGLE_SELECT_MODE) {
			result = item == mSelectedItem;
		} else {
			result = mSelectedItems.containsValue(item);
		}
		return result;
	}

	private void notifyListeners(String name, boolean isSelected, View v,
			List<String> currentlySelected) {
		for (OnItemSelectedListener listener : listeners) {
			listener.OnItemSelected(name, isSelected, v, currentlySelected);
		}
	}

	private int getIconSize() {
		// Builds a path template inside the selected skin's cache folder. %1$s is filled with the
		// icon file name below.
		String logoPath = new StringBuilder(FileUtils.getCacheDirectory(
				getContext(), "skins", false, true).getPath()).append("/")
				.append(SeedPreferences.getSelectedSkin(getContext()))
				.append("/%1$s").toString();

		BitmapFactory.Options opts = new BitmapFactory.Options();

		// The single icon is used only in single mode. Any other case falls back to the multi
		// icon, and if neither name is set the size is 0.
		if (mCurrentMode == SINGLE_SELECT_MODE
				&& !StringUtils.isNullOrEmpty(mSingleSelectIcon)) {
			logoPath = String.format(logoPath, mSingleSelectIcon);
		} else if (!StringUtils.isNullOrEmpty(mMultiSelectIcon)) {
			logoPath = String.format(logoPath, mMultiSelectIcon);
		} else {
			return 0;
		}

		// only read the image bounds to get its height
		opts.inJustDecodeBounds = true;

		try {
			// Only the bounds are decoded. If the file is missing, the stack trace is printed and
			// whatever height opts holds is still scaled.
			BitmapFactory.decodeStream(new FileInputStream(logoPath), null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return SeedUtils.getScaledSkinDimension(opts.outHeight, getContext());
	}

}
