/*
 * Wraps a CTSelectInput that holds a single item, the action text, so that it works as a two-state
 * toggle. Selection changes from the select input update mIsSelected and are relayed to
 * OnActionPressedListener callbacks. The item is found by its text, so actionTextString must match
 * the item currently added. mInitialState gives the default selection for new action text and the
 * state that resetToggle returns to.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.activities.interfaces.ICTParentContainer;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CTComponentToggleInput extends CTContainerClear {
	/**
	 * Called in the order they were added; a listener added twice is called twice.
	 */
	private ArrayList<OnActionPressedListener> listeners;
	private CTSelectInput selectInput;
	/**
	 * Starts empty, so the first setActionText asks the select input to remove an item named "".
	 */
	private String actionTextString = "";
	/**
	 * Updated only by the select input callback, then passed to the listeners.
	 */
	private boolean mIsSelected = false;
	private boolean mInitialState = false;

	public CTComponentToggleInput(Context context, ICTParentContainer containerBase, String label) {
		this(context, containerBase, XLayoutAttribute.Padding, label, null, false);
	}

	public CTComponentToggleInput(Context context, ICTParentContainer containerBase, String label, String actiontext) {
		this(context, containerBase, XLayoutAttribute.Padding, label, actiontext, false);
	}
	
	public CTComponentToggleInput(Context context, ICTParentContainer containerBase, boolean initialState) {
		this(context, containerBase, XLayoutAttribute.Padding, null, null, initialState);
	}

	public CTComponentToggleInput(Context context, ICTParentContainer containerBase, String label, boolean initialState) {
		this(context, containerBase, XLayoutAttribute.Padding, label, null, initialState);
	}

	public CTComponentToggleInput(Context context, ICTParentContainer containerBase, String label, String actiontext, boolean initialState) {
		this(context, containerBase, XLayoutAttribute.Padding, label, actiontext, initialState);
	}

	/**
	 * Every other constructor delegates here with Padding as the layout attribute; a null label or
	 * action text is passed on as given.
	 */
	public CTComponentToggleInput(Context context, ICTParentContainer containerBase, XLayoutAttribute att, String label, String actiontext, boolean initialState) {
		super(context, containerBase, att);
		setTopMargin(0);
		this.init();
		// Created before the listeners list, but its callback only fires on selection, which uses
		// the list after it is set.
		selectInput = new CTSelectInput(context, containerBase, XLayoutAttribute.Edge, label, null, 1);
		listeners = new ArrayList<CTComponentToggleInput.OnActionPressedListener>();
		selectInput.addOnItemSelectedListener(new CTSelectInput.OnItemSelectedListener() {
			@Override
			public void OnItemSelected(String name, boolean isSelected, View v, List<String> currentlySelected) {
				mIsSelected = isSelected;
				notifyListeners(v);
			}
		});
		// Must follow the listener registration so that the view that is attached is the one
		// already wired.
		attatchSelectInput();
		// With no action text the select input has no item, so setInitialState targets "" until
		// setActionText is called.
		if (!StringUtils.isNullOrEmpty(actiontext))
			setActionText(actiontext);
		setInitialState(initialState);
	}

	public void setLabel(String label) {
		selectInput.setInputLabel(label);
	}

	public void setActionText(String actionText) {
		setActionText(actionText, mInitialState, null);
	}
	
	public void setActionText(String actionText, Object tag) {
		setActionText(actionText, mInitialState, tag);
	}	

	public void setActionText(String actionText, boolean isSelected) {
		setActionText(actionText, isSelected, null);
	}
	
	/**
	 * Removes the old item by the stored text before replacing it, so only one action item exists;
	 * the same text passed again is removed and added back.
	 */
	public void setActionText(String actionText, boolean isSelected, Object tag) {
		this.selectInput.removeItem(actionTextString);
		actionTextString = actionText;
		this.selectInput.addItem(actionText, tag);
		this.selectInput.setSelected(actionText, isSelected);
	}
	
	/**
	 * Also applies the state to the current item immediately; in the constructor this runs after
	 * setActionText, which used the previous mInitialState of false.
	 */
	public void setInitialState(boolean state) {
		mInitialState = state;
		selectInput.setSelected(actionTextString, state);
	}

	public void setSelectedActionBackgroundColor(int color) {
		selectInput.setSelectedItemBackgroundColor(color);
	}

	public void setUnselectedActionBackgroundColor(int color) {
		selectInput.setUnselectedItemBackgroundColor(color);
	}

	public void setSelectedActionTextColor(int color) {
		selectInput.setSelectedItemTextColor(color);
	}

	public void setUnselectedActionTextColor(int color) {
		selectInput.setUnselectedItemTextColor(color);
	}

	public void overrideColors() {
		selectInput.overrideColors();
	}

	public boolean isActionSelected() {
		return selectInput.isItemSelected(actionTextString);
	}

	public void addOnActionPressedListener(OnActionPressedListener listener) {
		listeners.add(listener);
	}

	public boolean removeOnActionPressedListener(OnActionPressedListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Calls setSelected only when the item's current state differs from mInitialState.
	 */
	public void resetToggle() {
		if(selectInput.isItemSelected(actionTextString) != mInitialState)
			selectInput.setSelected(actionTextString, mInitialState);
	}
	
	public void setIcon(String name) {
		this.selectInput.setMultiSelectIcon(name);
	}

	public CTSelectInput getSelectInput() {
		return selectInput;
	}
	
	public CTComponentText getTitleComponent() {
		if(selectInput.getChildAt(0) instanceof CTComponentText) return (CTComponentText) selectInput.getChildAt(0);
		return null;
	}

	/**
	 * Finds the action's clear container: the second child when the select input has more than one
	 * child, for example label and action, otherwise the first child if it is a clear container;
	 * returns null when none is found or the container is empty.
	 */
	public CTContainerStyled getActionStyledContainer() {
		CTContainerClear clearcontainer = null;
		if (selectInput.getChildCount() > 1) 
			clearcontainer = (CTContainerClear) selectInput.getChildAt(1);
		else if(selectInput.getChildAt(0) instanceof CTContainerClear)
			clearcontainer = (CTContainerClear) selectInput.getChildAt(0);
		else 
			return null;
		
		if (clearcontainer.getChildCount() == 0)
			return null;
		return ((CTContainerStyled) clearcontainer.getChildAt(0));
	}

	/**
	 * Walks the fixed hierarchy styled container, inner RelativeLayout, first child clear
	 * container, then its first child as text; the casts fail if that layout differs.
	 */
	public CTComponentText getActionTextComponent() {
		RelativeLayout internal = (RelativeLayout) getActionStyledContainer().getChildAt(0);
		CTContainerClear textcontainer = (CTContainerClear) internal.getChildAt(0);
		CTComponentText textcomponent = (CTComponentText) textcontainer.getChildAt(0);
		return textcomponent;
	}

	/**
	 * Repeats the container search of getActionStyledContainer, then takes the inner layout's
	 * second child as the icon holder, while the text uses the first.
	 */
	public CTComponentIcon getActionIcon() {
		CTContainerClear clearcontainer = null;
		if (selectInput.getChildCount() > 1) 
			clearcontainer = (CTContainerClear) selectInput.getChildAt(1);
		else if(selectInput.getChildAt(0) instanceof CTContainerClear)
			clearcontainer = (CTContainerClear) selectInput.getChildAt(0);
		else 
			return null;
		
		if (clearcontainer.getChildCount() == 0)
			return null;
		
		CTContainerStyled styledcontainer = (CTContainerStyled) clearcontainer.getChildAt(0);
		RelativeLayout internal = (RelativeLayout) styledcontainer.getChildAt(0);
		CTContainerClear iconcontainer = (CTContainerClear) internal.getChildAt(1);
		CTComponentIcon iconcomponent = (CTComponentIcon) iconcontainer.getChildAt(0);
		return iconcomponent;
	}

	/**
	 * Clears anything this container already holds so the select input's root view is its only
	 * child.
	 */
	private void attatchSelectInput() {
		this.removeAllViews();
		this.addView(selectInput.getRootView());
	}

	/**
	 * Passes the state saved just before by the select input callback, not a fresh query of the
	 * item.
	 */
	private void notifyListeners(View v) {
		for (OnActionPressedListener list : listeners) {
			list.OnItemSelected(mIsSelected, v);
		}
	}

	public interface OnActionPressedListener {
		void OnItemSelected(boolean isSelected, View v);
	}
}
