/*
 * Shows one featured image and, when it is tapped, sends the user to related content. newInstance
 * packs the record ID, parent ID and type, name, custom string and image file name into the
 * argument bundle. onActivityCreated reads them back into a FeatureHolder stored as the root
 * view's tag, loads the image from the configured cloud directory, and installs a click listener
 * that reads that tag. The listener picks URI routing, launchDataDetailActivity or
 * ClassUtils.launchClass. launchDataDetailActivity builds the SQL projection and where clause for
 * the detail screen from per-type flags before starting it.
 */
package com.obvavia.cventconnect.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.dispatch.URIRouter;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.enums.DetailSettingsFlags;
import com.obvavia.cventconnect.enums.UserDataFlags;
import com.obvavia.cventconnect.holders.FeatureHolder;
import com.obvavia.cventconnect.util.ArrayUtils;
import com.obvavia.cventconnect.util.ClassUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FeatureFragment extends BaseFragment {
    /**
     * Taken from the shared image loader singleton in onActivityCreated and released in onDestroy;
     * it is only used to start the one image load.
     */
    private ImageLoader mImageLoader;

    /**
     * Stores every value in the fragment's arguments so they survive the system recreating the
     * fragment; onActivityCreated reads them back, except the record ID, which getShownID reads.
     */
    public static FeatureFragment newInstance(long id, long parentID, int parentType, String name, String custom,
            String image) {
        FeatureFragment f = new FeatureFragment();

        Bundle args = new Bundle();
        args.putLong("com.seedlabs.id", id);
        args.putLong("com.seedlabs.parentID", parentID);
        args.putInt("com.seedlabs.parentType", parentType);
        args.putString("com.seedlabs.name", name);
        args.putString("com.seedlabs.custom", custom);
        args.putString("com.seedlabs.image", image);
        f.setArguments(args);

        return f;
    }

    public long getShownID() {
        // Returns -1 when no ID was stored.
        return getArguments().getLong("com.seedlabs.id", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout ID is set first because getLayoutID feeds the inflate call that follows.
        setLayoutID(R.layout.feature);

        View root = inflater.inflate(getLayoutID(), container, false);
        // Kept in the base class so onActivityCreated can attach the click listener and tag to it,
        // and onDestroy can unbind its drawables.
        setRootView(root);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create Tag Holder Object
        FeatureHolder holder = new FeatureHolder();

        // Store IDs, Action Types, and Dispatch Actions to the tag holder
        holder.parentID = getArguments().getLong("com.seedlabs.parentID", -1);
        // A missing type falls back to -1, which matches no switch case in the listener, so the
        // tap reaches ClassUtils.launchClass unless custom holds a content URI.
        holder.parentMenuType = getArguments().getInt("com.seedlabs.parentType", -1);
        holder.custom = getArguments().getString("com.seedlabs.custom");
        holder.name = getArguments().getString("com.seedlabs.name");

        mImageLoader = ImageLoader.getInstance();

        ImageView imageView = (ImageView) getView().findViewById(R.id.feature_image);

        // The image URL is the cloud directory setting, then the fixed Images/Large/ path, then
        // the file name; for example a directory D/ and name a.png give D/Images/Large/a.png.
        String cloudDirectory = getSettings().getString("CloudDirectory", "");
        String imageName = getArguments().getString("com.seedlabs.image");
        mImageLoader.displayImage(cloudDirectory + "Images/Large/" + imageName, imageView);

        // The listener reads its data from the clicked view's tag rather than the local holder, so
        // it relies on the setTag call at the end of this method.
        getRootView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FeatureHolder holder = (FeatureHolder) v.getTag();

                // custom is parsed as a list number only when it is numeric; any other text, such
                // as a content URI, leaves -1, which both the type 80 branch and
                // launchDataDetailActivity treat as no list.
                int listNumber = -1;
                try {
                    listNumber = Integer.parseInt(holder.custom);
                } catch (NumberFormatException e) {
                }

                int detailAction = -1;

                // Types 2, 3, 6 and 20 map to a detail action of the same value; every other type,
                // including 80, leaves -1.
                switch (holder.parentMenuType) {
                case 2: {
                    detailAction = 2;
                    break;
                }
                case 3: {
                    detailAction = 3;
                    break;
                }
                case 6: {
                    detailAction = 6;
                    break;
                }
                case 20: {
                    detailAction = 20;
                    break;
                }
                default: {
                    break;
                }

                }

                // Branch order matters: a custom value containing content: always goes to the URI
                // router first, even for detail types. Type 80 opens a detail only with a parsed
                // list number, types 2, 3, 6 and 20 open a detail, and anything else is dispatched
                // by type through ClassUtils.
                if (holder.custom.contains("content:")) {
                    URIRouter.launchClassByUri(getActivity(), getActivity(), getSettings(), getFragmentManager(), holder.name,
                            holder.custom);

                } else if (holder.parentMenuType == 80 && listNumber != -1) {
                    launchDataDetailActivity(getSettings(), holder.name, holder.parentMenuType, holder.parentID, listNumber);
                } else if (detailAction != -1) {
                    // Here listNumber stays -1 unless custom happened to be numeric; it is still
                    // passed on because the flag lookups key on it.
                    launchDataDetailActivity(getSettings(), holder.name, holder.parentMenuType, holder.parentID, listNumber);
                } else {
                    ClassUtils.launchClass(getActivity(), getSettings(), getFragmentManager(), holder.parentMenuType, holder.parentID,
                            holder.name, holder.custom);
                }
            }

        });

        // Attaches the holder that onClick reads back from the view.
        getRootView().setTag(holder);
    }

    @Override
    public void onDestroy() {

        // Drawables are unbound while the root view is still referenced, then the root and the
        // image loader references are cleared.
        SeedUtils.unbindDrawables(getRootView());
        setRootView(null);

        if (mImageLoader != null) {
            mImageLoader = null;
        }

        super.onDestroy();
    }

    /**
     * Builds and starts the detail activity for one record, returning false without starting
     * anything when the type is unsupported or type 80 has no list number. The projection is the
     * type's base columns, then optional favourite and note columns, the map columns, then
     * optional vote, rating and totals columns; the where clause picks the row by its _id.
     */
    public boolean launchDataDetailActivity(SeedPreferences settings, String name, int menuType, long id, int listNumber) {
        Intent intent = new Intent();
        String[] extraProjections = null;
        Resources res = getActivity().getResources();
        String packageName = getActivity().getPackageName();
        StringBuilder sb = new StringBuilder(packageName);
        // %1$s is filled in at the end with DataDetailActivity, giving the package name followed
        // by .activities.DataDetailActivity.
        sb.append(".activities.%1$s");
        String className = sb.toString();

        DataType dataType = DataType.fromInt(menuType);

        // Each feature flag is looked up by data type and list number together, so the same type
        // can carry different options for different list numbers.
        Boolean favoritesEnabled = SeedPreferences.hasFlag(dataType, listNumber, UserDataFlags.FavoritesEnabled);
        Boolean useNotes = SeedPreferences.hasFlag(dataType, listNumber, DetailSettingsFlags.UseNotes);
        Boolean ratingsEnabled = SeedPreferences.hasFlag(dataType, listNumber, UserDataFlags.RatingsEnabled);
        Boolean votesEnabled = SeedPreferences.hasFlag(dataType, listNumber, UserDataFlags.VotesEnabled);
        Boolean totalFavoritesEnabled = SeedPreferences.hasFlag(dataType, listNumber, UserDataFlags.TotalFavoritesEnabled);
        Boolean totalVotesEnabled = SeedPreferences.hasFlag(dataType, listNumber, UserDataFlags.TotalVotesEnabled);
        Boolean avgRatingEnabled = SeedPreferences.hasFlag(dataType, listNumber, UserDataFlags.AvgRatingEnabled);

        if (favoritesEnabled) {
            // IFNULL turns a missing UserData row into 0, so records with no user data still
            // report as not favourited.
            String[] favoriteProjection = { "IFNULL(UserData.Favorite > 0, 0) AS Favorite" };
            extraProjections = ArrayUtils.concat(extraProjections, favoriteProjection);
        }

        if (useNotes) {
            String[] notesProjection = { "Notes.Note AS Notes" };
            extraProjections = ArrayUtils.concat(extraProjections, notesProjection);
        }

        // The map location and map name columns are added regardless of flags, between the note
        // columns and the vote columns.
        String[] mapProjection = { "MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName" };
        String[] allProjections = ArrayUtils.concat(extraProjections, mapProjection);

        if (votesEnabled) {
            String[] voteProjection = { "IFNULL(UserData.Vote > 0, 0) AS Vote" };
            allProjections = ArrayUtils.concat(allProjections, voteProjection);
        }

        if (ratingsEnabled) {
            String[] ratingProjection = { "IFNULL(UserData.Rating, 0) AS Rating" };
            allProjections = ArrayUtils.concat(allProjections, ratingProjection);
        }

        // One totals block serves all three totals flags: all five totals columns are added when
        // any one of them is set.
        if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
            String[] totalsProjection = { "UserDataTotals.ParentID AS ParentID",
                    "UserDataTotals.ParentType AS ParentType", "UserDataTotals.TotalFavorites AS TotalFavorites",
                    "UserDataTotals.TotalVotes AS TotalVotes", "UserDataTotals.AverageRating AS AverageRating" };

            allProjections = ArrayUtils.concat(allProjections, totalsProjection);
        }

        // Each supported type pairs its own URI, base detail projection and list projection with
        // the shared extra columns, and filters on its own table's _id; for example type 3 with id
        // 42 gives the where clause Items._id = 42.
        switch (menuType) {
        case 2: {
            String[] projections = ArrayUtils.concat(res.getStringArray(R.array.event_projection), allProjections);

            intent.putExtra("com.seedlabs.projection", projections);
            intent.putExtra("com.seedlabs.data_list_projection", res.getStringArray(R.array.events_projection));
            intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.event_uri));
            intent.putExtra("com.seedlabs.where", new StringBuilder().append("Events._id = ")
                    .append(id).toString());
            break;
        }
        case 3: {
            intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.item_uri));
            String[] projections = ArrayUtils.concat(res.getStringArray(R.array.item_projection), allProjections);

            intent.putExtra("com.seedlabs.projection", projections);
            intent.putExtra("com.seedlabs.data_list_projection", res.getStringArray(R.array.items_projection));
            intent.putExtra("com.seedlabs.where", new StringBuilder().append("Items._id = ")
                    .append(id).toString());
            break;
        }
        case 6: {
            intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.vendor_uri));
            String[] projections = ArrayUtils.concat(res.getStringArray(R.array.vendor_projection), allProjections);

            intent.putExtra("com.seedlabs.projection", projections);
            intent.putExtra("com.seedlabs.data_list_projection", res.getStringArray(R.array.vendors_projection));
            intent.putExtra("com.seedlabs.where", new StringBuilder().append("Vendors._id = ")
                    .append(id).toString());
            break;
        }
        case 20: {
            intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.sponsor_uri));
            String[] projections = ArrayUtils.concat(res.getStringArray(R.array.sponsor_projection), allProjections);

            intent.putExtra("com.seedlabs.projection", projections);
            intent.putExtra("com.seedlabs.data_list_projection", res.getStringArray(R.array.sponsors_projection));
            intent.putExtra("com.seedlabs.where", new StringBuilder().append("Sponsors._id = ")
                    .append(id).toString());
            break;
        }

        case 80: {

            // Type 80 needs a parsed list number; without one the method logs and returns false
            // before any intent is started.
            if (listNumber != -1) {
                intent.putExtra("com.seedlabs.data_uri", res.getString(R.string.generic_list_item_uri));
                String[] projections = ArrayUtils.concat(res.getStringArray(R.array.generic_list_item_projection), allProjections);

                intent.putExtra("com.seedlabs.projection", projections);
                intent.putExtra("com.seedlabs.data_list_projection", res.getStringArray(R.array.generic_list_projection));
                intent.putExtra("com.seedlabs.where", new StringBuilder().append("Lists._id = ")
                        .append(id).toString());
                break;
            } else {
                Log.e("Dispatch", "Unable to launch list detail activity: listNumber not specified correctly");
                return false;
            }
        }
        // Every other type is unsupported, so nothing is launched.
        default: {
            Log.e("Dispatch", "The list number for this URI is invalid.");
            return false;
        }
        }

        // Every launched detail gets these common extras: the record ID, the type, the page title
        // and the activity and fragment layout IDs.
        intent.setClassName(packageName, String.format(className, "DataDetailActivity"));
        intent.putExtra("com.seedlabs.id", id);
        intent.putExtra("com.seedlabs.detail_type", menuType);
        intent.putExtra("com.seedlabs.pagetitle", name);
        intent.putExtra("com.seedlabs.activity_layout", R.layout.data_detail);
        intent.putExtra("com.seedlabs.detail_fragment_layout", R.layout.data_detail_fragment);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // true is returned only after startActivity, so callers can tell a launched detail from a
        // rejected type.
        getActivity().startActivity(intent);

        return true;
    }
}
