/*
 * Codes the action a feed entry triggers, with each code equal to the constant's position, so
 * fromInt can index the values array directly.
 */
package com.obvavia.cventconnect.enums;

public enum FeedinatorActionType implements ISeedEnum {
	NoActionType(0), OpenVideo(1), OpenSlideshow(2), OpenStoryView(3), OpenURL(
			4), OpenEvent(5), OpenPushNotification(6);

	public static final FeedinatorActionType DEFAULT_FORMAT_TYPE = NoActionType;

	private static final FeedinatorActionType[] mEnumValues = values();
	private int mOrdinal;

	private FeedinatorActionType(int ordinal) {
		mOrdinal = ordinal;
	}

	@Override
	public int toInt() {
		return mOrdinal;
	}

	/**
	 * Any code outside 0 to 6, including negatives, raises an exception that is caught and turned
	 * into NoActionType.
	 */
	public static FeedinatorActionType fromInt(int ordinal) {
		FeedinatorActionType type;
		try {
			type = mEnumValues[ordinal];
		} catch (Exception e) {
			type = DEFAULT_FORMAT_TYPE;
		}
		return type;
	}

}
