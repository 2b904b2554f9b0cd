/*
 * Tags each PhotoFlair screen with its own int code, maps a code back to its constant and asks the
 * activity to build the matching fragment.
 */
package com.obvavia.cventconnect.photoflair.enums;

import com.obvavia.cventconnect.photoflair.IPhotoFlairFrag;
import com.obvavia.cventconnect.photoflair.base.BasePhotoFlairActivity;

/**
 * Used to reference a certain Fragment.
 */
public enum PhotoFlairFragType {
	GALLERY(0x00), COMPLETE(0x01), EDITOR(0x02), STORE(0x04), STOCKPHOTOS(0x08);

	private int value;

	private PhotoFlairFragType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Gets the {@link PhotoFlairFragType} corresponding to the value passed in
	 * or defaults to null.
	 * 
	 * @param typeValue
	 * @return {@link PhotoFlairFragType}
	 */
	public static PhotoFlairFragType getPhotoFlairFragType(final int typeValue) {
		// A linear scan over the constants; for example, 0x04 gives STORE, while 0x03 matches no
		// constant and gives null.
		PhotoFlairFragType result = null;
		PhotoFlairFragType[] types = PhotoFlairFragType.values();
		for (int i = 0; i < types.length; i++) {
			if (types[i].getValue() == typeValue) {
				result = types[i];
				break;
			}
		}
		return result;
	}

	public static IPhotoFlairFrag getFragmentFromType(
			BasePhotoFlairActivity act, PhotoFlairFragType type) {
		IPhotoFlairFrag editingFrag = null;
		// A null type throws NullPointerException here, because Java switches on an enum by
		// calling its ordinal().
		switch (type) {
		case GALLERY:
			editingFrag = act.initializeGalleryFragment();
			break;
		case COMPLETE:
			editingFrag = act.initializeCompleteFragment();
			break;
		case EDITOR:
			editingFrag = act.initializeEditingFragment();
			break;
		case STORE:
			editingFrag = act.initializeStoreFragment();
			break;
		case STOCKPHOTOS:
			editingFrag = act.initializeStockPhotosFragment();
			break;
		default:
			break;
		}
		return editingFrag;

	}
}
