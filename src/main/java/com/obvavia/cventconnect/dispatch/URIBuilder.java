package com.obvavia.cventconnect.dispatch;

import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DispatchActions;
import com.obvavia.cventconnect.enums.ListActionType;
import com.obvavia.cventconnect.sociallogin.SocialLoginApiType;

public class URIBuilder {

	public final static String DISPATCH_PROTOCOL = "content://";

	// parameters for various actions
	public final static String URIPARAM_DETAIL_ID = "id";
	public final static String URIPARAM_DETAIL_DATATYPE = "datatype";
	public final static String URIPARAM_DETAIL_PAGING_ARRAY = "pagingset";
	public final static String URIPARAM_DETAIL_TIME_ASSOCIATION_ID = "timeassociationid";
	public final static String URIPARAM_DETAIL_DATATYPEINDEX = "datatypeindex";
	public final static String URIPARAM_OPENURL_URL = "url";
	public final static String URIPARAM_OPENURL_LEAVE_APP = "leaveapp";
	public final static String URIPARAM_CUSTOM1 = "custom1";
	public final static String URIPARAM_CUSTOM2 = "custom2";
	public final static String URIPARAM_CUSTOM3 = "custom3";
	public final static String URIPARAM_CUSTOM4 = "custom4";
	public final static String URIPARAM_CUSTOM5 = "custom5";
	public final static String URIPARAM_SOCIALLOGIN_API_TYPE = "type";
	public final static String URIPARAM_CARDSLIDER_IMAGES = "images";

	public static String buildDataDetailUri(String currentApp, int id,
			DataType dataType, int dataTypeNumber,long time_association_id, int[] pagingSet,
			long instanceID) {
		StringBuilder dataDetailUri = new StringBuilder();
		dataDetailUri.append(DISPATCH_PROTOCOL);
		dataDetailUri.append(currentApp);
		dataDetailUri.append("/");
		// The path segment is the numeric code of the action, not its name.
		dataDetailUri.append(DispatchActions.Detail.toInt());
		dataDetailUri.append("?json=");
		dataDetailUri.append("{\"");
		dataDetailUri.append(URIPARAM_DETAIL_ID);
		dataDetailUri.append("\":\"");
		// The id is written inside quotes; org.json's getLong parses "5" as 5, so ListActions
		// still reads it as a number.
		dataDetailUri.append(id);
		// Each "\",\"" both closes the current value and opens the quote of the next key. Every
		// branch must end this way, or the keys that follow lose their opening quote.
		dataDetailUri.append("\",\"");
		dataDetailUri.append(URIPARAM_DETAIL_DATATYPE);
		dataDetailUri.append("\":\"");
		dataDetailUri.append(dataType.toString());
		dataDetailUri.append("\",\"");
		dataDetailUri.append(ListActions.URIPARAM_DETAIL_INSTANCE);
		dataDetailUri.append("\":\"");
		dataDetailUri.append(instanceID);
		dataDetailUri.append("\",\"");
		dataDetailUri.append(URIPARAM_DETAIL_DATATYPEINDEX);
		dataDetailUri.append("\":\"");
		dataDetailUri.append(dataTypeNumber);
		dataDetailUri.append("\",\"");
		// Only Event URIs carry the time association id, matching ListActions, which requires it
		// only for that type.
		if(dataType==DataType.Event)
		{
			dataDetailUri.append(URIPARAM_DETAIL_TIME_ASSOCIATION_ID);
			dataDetailUri.append("\":\"");
			dataDetailUri.append(time_association_id);
			dataDetailUri.append("\",\"");
		}
		dataDetailUri.append(URIPARAM_CUSTOM1);
		dataDetailUri.append("\":\"");
		dataDetailUri.append("\",\"");
		dataDetailUri.append(URIPARAM_CUSTOM2);
		dataDetailUri.append("\":\"");
		dataDetailUri.append("\",\"");
		dataDetailUri.append(URIPARAM_CUSTOM3);
		dataDetailUri.append("\":\"");
		dataDetailUri.append("\",\"");
		dataDetailUri.append(URIPARAM_CUSTOM4);
		dataDetailUri.append("\":\"");
		dataDetailUri.append("\",\"");
		dataDetailUri.append(URIPARAM_CUSTOM5);
		dataDetailUri.append("\":\"");
		dataDetailUri.append("\",\"");
		// Paging ids are written as quoted strings, so {4,5} becomes ["4","5"]. getIntArrayByKey
		// then parses each one with Integer.parseInt, and an empty set gives [].
		dataDetailUri.append(URIPARAM_DETAIL_PAGING_ARRAY);
		dataDetailUri.append("\":[");
		for (int i = 0; i < pagingSet.length; i++) {
			int num = pagingSet[i];
			dataDetailUri.append("\"");
			dataDetailUri.append(num);
			dataDetailUri.append("\"");
			// The comma goes only between elements, so none trails the last one.
			if (i < pagingSet.length - 1) {
				dataDetailUri.append(",");
			}
		}
		dataDetailUri.append("]");
		dataDetailUri.append("}");
		return dataDetailUri.toString();
	}

	public static String buildOpenUrlUri(String packageName, String url) {
		StringBuilder openUrlUri = new StringBuilder();

		openUrlUri.append(DISPATCH_PROTOCOL);
		openUrlUri.append(packageName);
		openUrlUri.append("/");
		openUrlUri.append(DispatchActions.OpenURL.toInt());
		openUrlUri.append("?json=");
		openUrlUri.append("{\"");
		openUrlUri.append(URIPARAM_OPENURL_URL);
		openUrlUri.append("\":\"");
		// The url sits verbatim between quotes, so it must contain no unescaped double quote or
		// backslash, or the JSON parse in PropertyBag fails.
		openUrlUri.append(url);
		openUrlUri.append("\",\"");
		openUrlUri.append(URIPARAM_OPENURL_LEAVE_APP);
		openUrlUri.append("\":\"");
		openUrlUri.append("\",\"");
		openUrlUri.append(URIPARAM_CUSTOM1);
		openUrlUri.append("\":\"");
		openUrlUri.append("\",\"");
		openUrlUri.append(URIPARAM_CUSTOM2);
		openUrlUri.append("\":\"");
		openUrlUri.append("\",\"");
		openUrlUri.append(URIPARAM_CUSTOM3);
		openUrlUri.append("\":\"");
		openUrlUri.append("\",\"");
		openUrlUri.append(URIPARAM_CUSTOM4);
		openUrlUri.append("\":\"");
		openUrlUri.append("\",\"");
		openUrlUri.append(URIPARAM_CUSTOM5);
		openUrlUri.append("\":\"");
		openUrlUri.append("\"}");

		return openUrlUri.toString();
	}
	
	public static String buildCardSliderUri(String packageName, String images) {
		StringBuilder openUrlUri = new StringBuilder();

		openUrlUri.append(DISPATCH_PROTOCOL);
		openUrlUri.append(packageName);
		openUrlUri.append("/");
		openUrlUri.append(DispatchActions.CardSlider.toInt());
		openUrlUri.append("?json=");
		openUrlUri.append("{\"");
		openUrlUri.append(URIPARAM_CARDSLIDER_IMAGES);
		openUrlUri.append("\":");
		// The images are appended unquoted, so callers pass JSON array text such as
		// ["a.png","b.png"], which ListActions reads back with getStringArrayByKey.
		openUrlUri.append(images);
		// This fragment starts with a bare comma rather than "\",\"" because the array value has
		// no closing quote to emit.
		openUrlUri.append(",\"");
		openUrlUri.append(URIPARAM_CUSTOM1);
		openUrlUri.append("\":\"");
		openUrlUri.append("\",\"");
		openUrlUri.append(URIPARAM_CUSTOM2);
		openUrlUri.append("\":\"");
		openUrlUri.append("\",\"");
		openUrlUri.append(URIPARAM_CUSTOM3);
		openUrlUri.append("\":\"");
		openUrlUri.append("\",\"");
		openUrlUri.append(URIPARAM_CUSTOM4);
		openUrlUri.append("\":\"");
		openUrlUri.append("\",\"");
		openUrlUri.append(URIPARAM_CUSTOM5);
		openUrlUri.append("\":\"");
		openUrlUri.append("\"}");

		return openUrlUri.toString();
	}

	public static String buildSocialLoginUri(String packageName, SocialLoginApiType apiType) {
		StringBuilder socialLoginUri = new StringBuilder();

		socialLoginUri.append(DISPATCH_PROTOCOL);
		socialLoginUri.append(packageName);
		socialLoginUri.append("/");
		socialLoginUri.append(DispatchActions.SocialLogin.toInt());
		socialLoginUri.append("?json=");
		socialLoginUri.append("{\"");
		socialLoginUri.append(URIPARAM_SOCIALLOGIN_API_TYPE);
		socialLoginUri.append("\":\"");
		// The API type is written as its numeric code inside quotes.
		socialLoginUri.append(apiType.toInt());
		socialLoginUri.append("\",\"");
		socialLoginUri.append(URIPARAM_CUSTOM1);
		socialLoginUri.append("\":\"");
		socialLoginUri.append("\",\"");
		socialLoginUri.append(URIPARAM_CUSTOM2);
		socialLoginUri.append("\":\"");
		socialLoginUri.append("\",\"");
		socialLoginUri.append(URIPARAM_CUSTOM3);
		socialLoginUri.append("\":\"");
		socialLoginUri.append("\",\"");
		socialLoginUri.append(URIPARAM_CUSTOM4);
		socialLoginUri.append("\":\"");
		socialLoginUri.append("\",\"");
		socialLoginUri.append(URIPARAM_CUSTOM5);
		socialLoginUri.append("\":\"");
		socialLoginUri.append("\"}");

		return socialLoginUri.toString();
	}
	
	public static String buildListActionDispatchUri(ListActionType actionType,
			String currentApp, long id, String websiteUrl,
			String directionsUrl, long time_association_id,String ticketsUrl,int[] pagingSet,
			DataType dataType, int dataTypeNumber,long instanceID) {
		String dispatchUri = "";
		switch (actionType) {
		case Detail:
			// The id is narrowed to int because buildDataDetailUri takes an int id.
			dispatchUri = URIBuilder.buildDataDetailUri(currentApp, (int) id, dataType,
					dataTypeNumber, time_association_id,pagingSet,instanceID);
			break;
		case WebsiteUrl:
			dispatchUri = URIBuilder.buildOpenUrlUri(currentApp, websiteUrl);
			break;
		case TicketUrl:
			dispatchUri = URIBuilder.buildOpenUrlUri(currentApp, ticketsUrl);
			break;
		case DirectionsUrl:
			dispatchUri = URIBuilder.buildOpenUrlUri(currentApp, directionsUrl);
			break;
		// Any other action type yields an empty string rather than a URI, so callers get "" back.
		default:
			break;
		}
		return dispatchUri;
	}
}
