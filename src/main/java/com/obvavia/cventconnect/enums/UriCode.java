/*
 * Gives names to URI match codes, where each code is the constant's position in declaration order,
 * starting with Unknown at 0.
 */
package com.obvavia.cventconnect.enums;

/**
 * Verbose enumeration of URI codes. Use this instead of raw ints to specify
 * URI match cases.
 */
public enum UriCode {

	Unknown,
	Ads,
	Assets,
	Asset,
	Beacon,
	Beacons,
	BeaconGroups,
	BeaconLogs,
	BeaconLogsGroups,
	BeaconTimes,
	CellButtonFormat,
	CellLineFormat,
	CTMapDropPin,
	DataTypeList,
	DataTypeListForParent,
	DataTypeListEmbedded,
	DataTypeItem, 
	DetailContentControls,
	EventInfo,
	Event,
	EventWithItemInfo,
	Featured,
	Feedinator,
	Feeds,
	FeedType,
	GameTypes,
	GenericListItem,
	Instances,
	Instance,
	Item,
	Links,
	Locations,
	MenuItems, 
	MenuItemsSubMenu, 
	MenuItemsSliding,
	Note,
	PushMessageTopics,
	ScavengerHunts,
	ScavengerHunt,
	ScavengerList,
	ScavengerItem,
	Settings,
	Sponsor,
	Sql,
	Stories,
	Story,
	SubItem,
	Ticker,
	TiledMap,
	TiledMapAnnotations,
	TiledMapFlags,
	TiledMapFlag,
	TiledMapLayers,
	TiledMapLayer,
	TiledMapSearch,
	TimeIntervals,
	Times,
	TimesAssociations,
	Timespan,
	TimespanForParent,
	UserData,
	UserDataTotals,
	Vendor,
	VendorItem,
	Weather,
	AllInstances;
	
	/**
	 * Position order is the mapping, so inserting or reordering constants changes what every
	 * stored int means.
	 */
	private static UriCode[] sValues = UriCode.values();
	
	/**
	 * An index below 0 or past AllInstances prints the stack trace and yields Unknown instead of
	 * throwing.
	 */
	public static UriCode fromInt(int i) {
		UriCode code = null;
		try {
			code = sValues[i];
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			code = UriCode.Unknown;
		}
		return code;
	}
}
