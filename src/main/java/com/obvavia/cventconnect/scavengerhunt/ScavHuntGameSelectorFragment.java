/*
 * Lists the scavenger hunts for the selected instance and opens the chosen one. onActivityCreated
 * builds a list with a promo logo header and starts a CursorLoader on a content URI. Each finished
 * load installs a fresh cursor adapter. Every row shows the hunt name and the player's score
 * against the maximum, and keeps the hunt id in its tag so onClick can start ScavHuntHomeActivity
 * with that id.
 */
package com.obvavia.cventconnect.scavengerhunt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.cells.CTCellSelector;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerList;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.StringUtils;

public class ScavHuntGameSelectorFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private GameSelectorCursorAdapter mCursorAdapter;
    private CTContainerBase mRootContainer;
    private CTContainerBase mPromoContainer;
    private CTComponentImage mPromoImage;
    private CTContainerList mList;
    /**
     * This is the context used to build views and the adapter. It is set by the one-argument
     * constructor or, failing that, in onActivityCreated.
     */
    private Context mContext;

    /**
     * getActivity returns null before the fragment is attached, so this constructor leaves
     * mContext null until onActivityCreated fills it.
     */
    public ScavHuntGameSelectorFragment() {
        mContext = getActivity();
    }

    public ScavHuntGameSelectorFragment(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is set before inflating, and getLayoutID reads it back on the next line.
        setLayoutID(R.layout.scavenger_game_selector);
        RelativeLayout root = (RelativeLayout) inflater.inflate(getLayoutID(), container, false);
       
        setRootView(root);
        
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // a fragment recreated by the system has no context yet
        if (mContext == null) {
            mContext = getActivity();
        }
        // A root container is appended to the inflated layout, and the list sits inside it.
        mRootContainer = new CTContainerBase(mContext);
        ((RelativeLayout) getRootView()).addView(mRootContainer);

        mList = new CTContainerList(mContext);

        // A ColorDrawable with color 0 is fully transparent, so tapped rows show no selector
        // highlight.
        mList.setSelector(new ColorDrawable(0));
        mRootContainer.addView(mList);

        // build promo header image
        mPromoContainer = new CTContainerBase(mContext);
        mPromoImage = new CTComponentImage(mContext, mPromoContainer, "scavenger_logo.png", true, XLayoutAttribute.Edge);
        mPromoContainer.addView(mPromoImage);
        
        // The promo container is wrapped in a FrameLayout and added as a list header here, before
        // onLoadFinished sets any adapter.
        FrameLayout holder = new FrameLayout(mContext);
        holder.addView(mPromoContainer);
        mList.addHeaderView(holder);

        // Loader id 0 with this fragment as the callbacks; the resulting cursor arrives in
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * A new adapter is built on each call, replacing the one from any earlier load.
     */
    private void setAdapter(Cursor mGamesCursor) {
        mCursorAdapter = new GameSelectorCursorAdapter(mContext, mGamesCursor, false);
        mList.setAdapter(mCursorAdapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // building parameters
        Resources r = getResources();
        String[] projection = r.getStringArray(R.array.scavenger_hunts_projection);
        String sort = r.getString(R.string.scavenger_hunts_sort);
        long instanceId = Instance.getSelectedInstanceId(getSettings());
        // The URI template is filled with the app package name and the selected instance id.
        Uri uri = Uri.parse(String.format(getString(R.string.scavenger_hunts_uri), mContext.getPackageName(), instanceId));
        // The query has no selection, so every row under the URI is returned, ordered by the sort
        // string from resources.
        return new CursorLoader(getActivity(), uri, projection, null, null, sort);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        setAdapter(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {};

    private class GameSelectorCursorAdapter extends CursorAdapter {
        Context mContext;

        /**
         * autoRequery is false, so the adapter does not requery the cursor itself; new data comes
         * through the loader.
         */
        @SuppressWarnings("deprecation")
        public GameSelectorCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            mContext = context;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Each row is a plain CTCellSelector; bindView fills it in for the current cursor
            // position.
            CTCellSelector cell = new CTCellSelector(context);
            return cell;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            CTCellSelector cell = (CTCellSelector) view;

            // The projection must include "Name", "_id" and "MaxScore"; getColumnIndex returns -1
            // for a missing column.
            String name = cursor.getString(cursor.getColumnIndex("Name"));
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));

            // A holder carrying the hunt id is stored in the cell's tag, because onClick receives
            // only the view.
            GameHolder holder = new GameHolder();
            holder.name = name;
            holder._id = _id;
            cell.setTag(holder);
            cell.setOnClickListener(ScavHuntGameSelectorFragment.this);

            // The player's score is looked up through ScavHuntUtils on every bind, not read from
            // the cursor.
            int score = ScavHuntUtils.getInstance(getActivity()).getScoreForGameID(_id);
            int maxScore = cursor.getInt(cursor.getColumnIndex("MaxScore"));
            // The right-hand text is the formatted score, a slash, then the formatted maximum; for
            // example, score 5 and MaxScore 20 become the two formatted values joined by "/".
            StringBuilder rightText = new StringBuilder(StringUtils.formatScavHuntScore(score));
            rightText.append("/");
            rightText.append(StringUtils.formatScavHuntScore(maxScore));

            cell.setText(name,rightText.toString());

        }

        private class GameHolder {
            public String name;
            public int _id;
        }

    }

    @Override
    public void onClick(View v) {
        // The tapped row's hunt id is sent under the "com.obvavia.scavHuntId" extra.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ScavHuntHomeActivity.class);
        intent.putExtra("com.obvavia.scavHuntId", ((GameSelectorCursorAdapter.GameHolder) v.getTag())._id);

        this.startActivity(intent);

    }

}
