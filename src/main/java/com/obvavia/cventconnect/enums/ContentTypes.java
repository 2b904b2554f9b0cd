/*
 * Content kinds keyed by integer code, with a static reverse map built once from values(). Most
 * codes run from 0 to 23, with a special -1 entry and a gap at 24.
 */
package com.obvavia.cventconnect.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * The different Content Data Tables that exist
 */
public enum ContentTypes implements ISeedEnum
{
	/**
	 * A negative code is still a valid map key, so fromInt(-1) resolves to this entry.
	 */
	StaticDetailActionButton(-1),	// StaticDetail-Specific: The ActionButton View for StaticDetail.
	None(0),
	ListItems(1),
	ListVendors(2),
	ListSubItems(3),
	ListEvents(4),
	ListVendorItems(5),
	ListLinks(6),
	ListCustom(7),
	EmbeddedWebPage(8),
	EmbeddedSlideshow(9),
	Map(10),
	DescriptionText(11),
	SubheadingText(12),
	SubmenuButtonBar(13),
	UserDataRatingsEditControl(14),
	UserDataVotesEditControl(15),
	MainImage(16),
	TitleText(17),
	InAppTicketing(18),
	ButtonItems(19),
	ButtonVendors(20),
	ButtonSubItems(21),
	ButtonEvents(22),
	ButtonVendorItems(23),
	/**
	 * Code 24 is skipped, so fromInt(24) returns null.
	 */
	ButtonCustom(25);	
	
	private int mOrdinal = 0;

	private static final Map<Integer, ContentTypes> sIntToTypeMap = new HashMap<Integer, ContentTypes>();

	static
	{
		for (ContentTypes type : ContentTypes.values())
		{
			sIntToTypeMap.put(type.toInt(), type);
		}
	}

	ContentTypes(int i)
	{
		mOrdinal = i;
	}

	public int toInt()
	{
		return mOrdinal;
	}

	public static ContentTypes fromInt(int i)
	{
		// Any code not listed above returns null.
		return sIntToTypeMap.get(i);
	}
}
