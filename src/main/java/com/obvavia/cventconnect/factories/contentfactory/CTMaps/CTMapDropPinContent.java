/*
 * Builds a query for the dropped pins of one map domain from the CTMapDropPins table, with the
 * domain id passed as a string under the "domainId" key.
 */
package com.obvavia.cventconnect.factories.contentfactory.CTMaps;

import android.content.Context;
import android.database.DatabaseUtils;

import com.obvavia.cventconnect.factories.contentfactory.Content;

import java.util.HashMap;

public class CTMapDropPinContent extends Content {
    String mTable = "CTMapDropPins";

    String[] mProjections = { "_id", "CTMapDomainId", 
    		"Name", "Lat", "Lng", };

    String mDomainId;

    @Override
    protected void queryArguments(Context context,
        HashMap<String, Object> items) {
        mDomainId = (String) items.get("domainId");
    }

    @Override
    protected String[] getProjection() {
        return mProjections;
    }

    @Override
    protected String getTableJoins() {
        return mTable;
    }

    @Override
    protected String getWhere() {
        // The domain id is text, so it is quoted and escaped, for example a'b becomes 'a''b'.
        // String.valueOf turns a null id into the text null, which is then quoted like any other
        // value.
        return "CTMapDomainId" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(mDomainId));
    }

    @Override
    protected String getOrderBy() {
        return null;
    }

    public static abstract class CTMapDropPinInterface extends
        Content.ContentBundle {
        public abstract String getDomainId();

        @Override
        protected void getItems(HashMap<String, Object> items) {
            items.put("domainId", getDomainId());
        }
    }
}
