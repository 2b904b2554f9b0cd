/*
 * Builds the list query for a DataType: a base table, image, time and instance joins, optional
 * user-data joins chosen by per-type flags, header joins, and parent joins. queryArguments stores
 * the UriCode, sort order, ids and types that DataTypeListContentInterface supplied and resolves
 * the table name. getTableJoins and getWhere then branch on uriCode and dataType. Together they
 * produce plain, parent and embedded list variants.
 */
package com.obvavia.cventconnect.factories.contentfactory;

import android.content.Context;

import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.ListHeaderType;
import com.obvavia.cventconnect.enums.UriCode;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * Builds the list query for a {@link DataType}, joining image, time, user
 * data and header data, optionally restricted to a parent item.
 */
public class DataTypeListContent extends Content {
    /**
     * infoType and infoTable are set equal to dataType and table in queryArguments and are used
     * only in the image join.
     */
    DataType dataType, infoType, parentType;
    int dataTypeIndex, parentId, instance;
    String table, infoTable;
    UriCode uriCode;
    SeedPreferences settings;
    String sortOrder;
    Context mContext;

    @Override
    protected void queryArguments(Context context,
        HashMap<String, Object> items) {
        // InstanceId, DataTypeIndex and ParentId are unboxed, so a missing entry throws
        // NullPointerException; the other entries are cast without checks.
        uriCode = (UriCode) items.get("UriCode");
        sortOrder = (String) items.get("SortOrder");
        mContext = context;
        settings = SeedPreferences.getSettings(mContext);
        instance = (Integer) items.get("InstanceId");
        dataType = (DataType) items.get("DataType");
        dataTypeIndex = (Integer) items.get("DataTypeIndex");
        parentType = (DataType) items.get("ParentType");
        parentId = (Integer) items.get("ParentId");
        table = SeedUtils.getTableNameForDataType(dataType);
        infoType = dataType;
        infoTable = table;
    }

    @Override
    protected String[] getProjection() {
        // The projection is rebuilt on every call rather than cached, and the settings are fetched
        // again each time.
        return SeedUtils.getListProjectionForDataType(mContext.getResources(),
            SeedPreferences.getSettings(mContext), dataType, dataTypeIndex);
    }

    @Override
    protected String getTableJoins() {
        StringBuilder tableJoins = new StringBuilder(table);

        // Join image data to result set
        tableJoins
            .append(" LEFT JOIN ImageAssociations ON ")
            .append(infoTable)
            .append("._id = ImageAssociations.ParentId AND ImageAssociations.ParentType = ")
            .append(infoType)
            .append(
                " AND ImageAssociations.IsDefault = 1 LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

        // Join time data to result set
        if (dataType != DataType.Event)
            tableJoins.append(" LEFT ");
        tableJoins
            .append(" JOIN TimeAssociations on ")
            .append(table)
            .append("._id = TimeAssociations.ParentID AND TimeAssociations.ParentType = ")
            .append(dataType)
            .append(" LEFT JOIN Times on TimeAssociations.TimeID = Times._id");

        // The instance join is added for plain lists and for every Event list. getWhere refers to
        // Instances for every uriCode except the parent and embedded ones.
        if ((uriCode == UriCode.DataTypeList) || (dataType == DataType.Event))
            tableJoins.append(SeedUtils.getJoinStringForInstanceTable(dataType));

        // User data is joined only when favourites, ratings or votes are enabled for this type and
        // index; otherwise no UserData columns exist in the result.
        boolean hasFavorites = SeedPreferences.hasFlag(dataType,
            dataTypeIndex,
            UserDataFlags.FavoritesEnabled);
        boolean hasRatings = SeedPreferences.hasFlag(dataType,
            dataTypeIndex,
            UserDataFlags.RatingsEnabled);
        boolean hasVotes = SeedPreferences.hasFlag(dataType,
            dataTypeIndex,
            UserDataFlags.VotesEnabled);
        if (hasFavorites || hasRatings || hasVotes) {
            tableJoins.append(" LEFT JOIN UserData ON ");
            // Events keep their user data on the time association
            if (dataType.equals(DataType.Event))
                tableJoins.append("TimeAssociations");
            else
                tableJoins.append(table);
            tableJoins
                .append("._id = UserData.ParentId AND UserData.ParentType = ")
                .append(dataType);

            boolean hasTotalFavorites = SeedPreferences.hasFlag(dataType,
                dataTypeIndex,
                UserDataFlags.TotalFavoritesEnabled);
            boolean hasAvgRating = SeedPreferences.hasFlag(dataType,
                dataTypeIndex,
                UserDataFlags.AvgRatingEnabled);
            boolean hasTotalVotes = SeedPreferences.hasFlag(dataType,
                dataTypeIndex,
                UserDataFlags.TotalVotesEnabled);

            // Totals are checked only inside this branch, so a total flag on its own, with
            // favourites, ratings and votes all off, adds no UserDataTotals join.
            if (hasTotalFavorites || hasAvgRating || hasTotalVotes) {
                tableJoins.append(" LEFT JOIN UserDataTotals ON ");
                if (dataType.equals(DataType.Event))
                    tableJoins.append("TimeAssociations");
                else
                    tableJoins.append(table);
                tableJoins
                    .append("._id = UserDataTotals.ParentID AND UserDataTotals.ParentType = ")
                    .append(dataType);
            }
        }

        // Join header data to result set
        if (uriCode != UriCode.DataTypeListEmbedded) {
            ListHeaderType headerType = ListHeaderType.getHeaderTypeFromSettings(settings,
                dataType,
                dataTypeIndex);
            tableJoins.append(SeedUtils.getJoinStringForHeaderData(headerType,
                dataType,
                table,
                instance));
        }
        // Join parent data to result set for parent and embedded lists
        if (uriCode == UriCode.DataTypeListForParent
            || uriCode == UriCode.DataTypeListEmbedded) {
            tableJoins.append(SeedUtils.getJoinStringForListQueriesWithParent(dataType,
                parentType));
        }
        return tableJoins.toString();
    }

    @Override
    protected String getWhere() {
        StringBuilder whereClause = new StringBuilder();

        // Lists not tied to a parent keep rows with no instance, or with the active instance whose
        // id is instance. Example: instance 4 gives (Instances._id IS NULL OR (Instances.Active=1
        // AND Instances._id = 4)). Parent and embedded lists use the SeedUtils parent clause
        // instead.
        if (uriCode != UriCode.DataTypeListForParent
            && uriCode != UriCode.DataTypeListEmbedded) {
            whereClause
                .append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ")
                .append(instance).append("))");
        } else {
            whereClause
                .append(SeedUtils.getWhereClauseForListQueriesWithParent(dataType,
                    parentType,
                    parentId));
        }
        // An index of 0 or less adds no index filter. Example: table T, type List, index 3 appends
        // (T.ListNumber = 3); any other type filters on DataTypeIndex.
        if (dataTypeIndex > 0) {
            // The length check keeps a leading AND out of the clause if the parent clause from
            // SeedUtils is empty.
            if (whereClause.length() != 0)
                whereClause.append(" AND ");

            String dataTypeColumnName = (dataType == DataType.List) ? "ListNumber"
                : "DataTypeIndex";
            whereClause.append(String.format("(%1$s.%2$s = ", table,
                dataTypeColumnName)).append(dataTypeIndex).append(")");
        }
        // Past events are hidden only when the HidePastEvents setting reads 1; -1 is the fallback
        // passed in when it is not set.
        if (dataType == DataType.Event
            && settings.getInt("HidePastEvents", -1) == 1) {
            Date nowDate = new Date();
            if (whereClause.length() > 0)
                whereClause.append(" AND ");
            // Events whose start is within the last interval stay visible. The interval defaults
            // to 86400 seconds. Example: now at 200000 seconds with the default gives
            // Times.StartDate > 113600.
            whereClause
                .append("Times.StartDate > ")
                .append(Integer.toString((int) ((nowDate.getTime() / 1000) - settings
                    .getInt("HidePastEventsInterval", 86400))));
        }

        return whereClause.toString();
    }

    @Override
    protected String getOrderBy() {
        // The SortOrder string supplied by the interface is returned unchanged.
        return sortOrder;
    }

    /**
     * Supplies the query arguments for a {@link DataTypeListContent}.
     */
    public static abstract class DataTypeListContentInterface extends
        Content.ContentBundle {

        public abstract UriCode getUriCode();

        public abstract String getSortOrder();

        public abstract int getInstanceId();

        public abstract DataType getDataType();

        public abstract int getDataTypeIndex();

        public abstract DataType getParentType();

        public abstract int getParentId();

        @Override
        protected void getItems(HashMap<String, Object> items) {
            // These keys must match the strings queryArguments reads. Because the id and index
            // getters return int, those entries are boxed Integers, as the casts there expect.
            items.put("UriCode", getUriCode());
            items.put("SortOrder", getSortOrder());
            items.put("InstanceId", getInstanceId());
            items.put("DataType", getDataType());
            items.put("DataTypeIndex", getDataTypeIndex());
            items.put("ParentType", getParentType());
            items.put("ParentId", getParentId());
        }
    }
}
