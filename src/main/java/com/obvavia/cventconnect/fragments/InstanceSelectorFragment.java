/*
 * Shows a list of instances from a cursor loader, styled with images from the selected skin's
 * cache folder, and passes an instance to registered listeners once it has been verified.
 * onCreateView puts the base list container inside a RelativeLayout. onActivityCreated then builds
 * the skin path format, styles the list, sizes the optional scroll gradients and a logo header
 * from the skin images' bounds, adds a text header and a footer, and restarts the loader.
 * onLoadFinished installs an InstancesAdapter and checks the row of the stored selected instance.
 * Both row clicks and the adapter's view clicks go to onInstanceSelected.
 */
package com.obvavia.cventconnect.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.AppConstants;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.adapters.InstancesAdapter;
import com.obvavia.cventconnect.drawables.LogoImageView;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class InstanceSelectorFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Callback for code that needs the instance after it has passed verification and has been
	 * stored as the current instance.
	 */
	public interface OnInstanceVerifiedListener {
		public void onInstanceVerified(Instance instance);
	}

	/**
	 * Passed to restartLoader and matched in onLoadFinished, which ignores any other loader ID.
	 */
	private final static int INSTANCE_LOADER_ID = 5;
	protected InstanceSelectorFragment mFragment;
	private ListView mListView;
	/**
	 * Format string ending in %1$s: filling it with a file name gives that file's path inside the
	 * selected skin's folder.
	 */
	private String mSkinPath;
	/**
	 * Both gradients are looked up only when AppConstants.SUPPORTS_HONEYCOMB is set and stay null
	 * otherwise, so every use checks for null.
	 */
	private LogoImageView mTopGradient;
	private LogoImageView mBottomGradient;
	private List<OnInstanceVerifiedListener> mListeners;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Create the list fragment's content view by calling the super method
		final View listContainer = super.onCreateView(inflater, container,
				savedInstanceState);
		// With attachToRoot false, inflate returns root itself, and the caller's container decides
		// how to attach it.
		RelativeLayout root = (RelativeLayout) inflater.inflate(
				R.layout.instance_selector_list_fragment, container, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Index 0 puts the list first, so later children of the layout, such as the gradients,
		// draw on top of it.
		root.addView(listContainer, 0, lp);
		return root;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Resources res = getResources();
		// For example, if the cache folder is /cache/skins and the selected skin is blue, the
		// result is /cache/skins/blue/%1$s.
		StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(
				getActivity(), "skins", false, true).getPath());
		sb.append("/");
		sb.append(SeedPreferences.getSelectedSkin(getActivity()));
		sb.append("/%1$s");
		mSkinPath = sb.toString();
		mListView = getListView();

		// A transparent divider with a set height leaves empty gaps between rows instead of a
		// drawn line.
		mListView.setDivider(new ColorDrawable(android.R.color.transparent));
		mListView.setDividerHeight(res
				.getDimensionPixelSize(R.dimen.instance_selector_list_divider));
		mListView.setSelector(android.R.color.transparent);
		mListView.setCacheColorHint(res
				.getColor(android.R.color.transparent));
		mListView.setClickable(true);
		mListView.setFocusable(true);
		mListView.setItemsCanFocus(true);
		mListView.setFastScrollEnabled(true);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		if (AppConstants.SUPPORTS_HONEYCOMB) {
			mTopGradient = (LogoImageView) getView().findViewById(
					R.id.list_gradient_top);
			mBottomGradient = (LogoImageView) getView().findViewById(
					R.id.list_gradient_bottom);
		}

		if (mTopGradient != null) {
			try {
				String topGradientPath = String.format(getSkinPath(),
						"ind_scroll_up.png");
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Only the image size is read into outHeight and no bitmap is built; that height,
				// scaled for the skin, becomes the view's height.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(
						topGradientPath), null, options);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						SeedUtils.getScaledSkinDimension(options.outHeight,
								getActivity()));
				mTopGradient.setLayoutParams(lp);
				mTopGradient.setImageDrawable(FileUtils.getDrawable(
						getActivity(), "ind_scroll_up.png"));
				mTopGradient.setVisibility(View.VISIBLE);
			} catch (FileNotFoundException e) {
				// A missing skin image hides the gradient but, being INVISIBLE rather than GONE,
				// it still takes up its space.
				mTopGradient.setVisibility(View.INVISIBLE);
			}
		}

		if (mBottomGradient != null) {
			try {
				String bottomGradientPath = String.format(getSkinPath(),
						"ind_scroll_down.png");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(
						bottomGradientPath), null, options);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						SeedUtils.getScaledSkinDimension(options.outHeight,
								getActivity()));
				// Pins the bottom gradient to the bottom of root; the top one stays at the default
				// top position.
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mBottomGradient.setLayoutParams(lp);
				mBottomGradient.setImageDrawable(FileUtils.getDrawable(
						getActivity(), "ind_scroll_down.png"));
				mBottomGradient.setVisibility(View.VISIBLE);
			} catch (FileNotFoundException e) {
				mBottomGradient.setVisibility(View.INVISIBLE);
			}
		}

		LogoImageView logoView = new LogoImageView(getActivity());
		// If menu_logo.png is missing, the empty catch means no logo header is added at all.
		try {
			String logoPath = String.format(getSkinPath(), "menu_logo.png");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(logoPath), null,
					options);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					SeedUtils.getScaledSkinDimension(options.outHeight,
							getActivity()));
			logoView.setLayoutParams(lp);

			logoView.setImageDrawable(new BitmapDrawable(getResources(),
					logoPath));
			logoView.setVisibility(View.VISIBLE);

			ViewGroup viewHolder = new LinearLayout(getActivity());
			viewHolder.addView(logoView);

			// Added as a non-selectable header, so it does not take clicks but still shifts item
			// positions.
			mListView.addHeaderView(viewHolder, null, false);
		} catch (FileNotFoundException e) {
		}

		// Display a selector instance message
		TextView selectInstanceMessage = new TextView(getActivity());
		String selectInstanceText = getSettings().getString(
				"InstanceSelectorText", "");
		// An empty or missing InstanceSelectorText setting means no message header.
		if (!StringUtils.isNullOrEmpty(selectInstanceText)) {
			// set text
			selectInstanceMessage.setText(selectInstanceText);

			// set text settings
			selectInstanceMessage.setGravity(Gravity.CENTER_HORIZONTAL);
			selectInstanceMessage.setTextColor(ColorUtils
					.parseColorSetting(getSettings().getString("TextColor",
							"#ff000000")));
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			selectInstanceMessage.setLayoutParams(lp);

			// show view
			mListView.addHeaderView(selectInstanceMessage, null, false);
		}

		// A blank non-selectable footer, 15 pixels high, gives padding after the last row. Because
		// it is always added, the list adapter is always wrapped in a HeaderViewListAdapter.
		View listFooter = new View(getActivity());
		listFooter.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, 15));
		mListView.addFooterView(listFooter, null, false);

		// restartLoader, rather than initLoader, drops any earlier results and loads fresh data
		// each time the activity is created.
		getLoaderManager().restartLoader(INSTANCE_LOADER_ID, null, this);
	}

	public InstanceSelectorFragment getFragment() {
		return mFragment;
	}

	/**
	 * Initializes the fragment
	 * */
	protected InstanceSelectorFragment initializeFragment() {
		// Only looks up the fragment with the list_fragment id and returns it, or null if there is
		// none; nothing is stored.
		return (InstanceSelectorFragment) getFragmentManager()
				.findFragmentById(R.id.list_fragment);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position includes headers, and the wrapping HeaderViewListAdapter maps it to the
		// right cursor row.
		Cursor c = (Cursor) mListView.getAdapter().getItem(position);
		final Instance instance = Instance.getInstanceFromCursor(c);
		onInstanceSelected(instance);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Positions and counts include headers and the footer. For example, with 20 items, 5
		// visible, first 2 and last 6, the top alpha is 2/2 = 1.0 and the bottom alpha is (20-6)/5
		// = 2.8. At the very top the top alpha is 0, and on the last item the bottom alpha is 1/5.
		if (totalItemCount > visibleItemCount) {
			float lastVisiblePos = mListView.getLastVisiblePosition();
			float firstVisiblePos = mListView.getFirstVisiblePosition();
			// calculate what 1/10th of the list is based on total count
			float oneTenth = (float) (totalItemCount / 10.0);
			// setAlpha only available starting in HC, so check for null object
			if (mBottomGradient != null)
				mBottomGradient.setAlpha((totalItemCount - lastVisiblePos)
						/ visibleItemCount);
			if (mTopGradient != null)
				mTopGradient.setAlpha(firstVisiblePos / oneTenth);
		} else {
			// When everything fits on screen, both gradients are faded out fully.
			if (mBottomGradient != null)
				mBottomGradient.setAlpha(0f);
			if (mTopGradient != null)
				mTopGradient.setAlpha(0f);

		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return Instance.getInstanceCursorLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case INSTANCE_LOADER_ID:
			// On an empty cursor no adapter is set and setListShown is not called.
			if (data.moveToFirst()) {
				InstancesAdapter adapter = new InstancesAdapter(getActivity(),
						data, getSettings());
				adapter.setSkinPath(getSkinPath());
				adapter.setOnClickListener(this);
				mListView.setAdapter(adapter);
				int currentInstanceId = (int) Instance
						.getSelectedInstanceId(getSettings());
				// The count starts at the header count, so each cursor row lines up with its list
				// position. With 2 headers, a match on row index 3 checks position 5; if nothing
				// matches, no row is checked.
				int position = mListView.getHeaderViewsCount();
				do {
					int id = data.getInt(data.getColumnIndex("_id"));
					if (id == currentInstanceId) {
						mListView.setItemChecked(position, true);
						break;
					}
					position++;
				} while (data.moveToNext());

				setListShown(true);
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter is null until the first load has finished.
		if (mListView.getAdapter() == null)
			return;
		// The cast holds because the footer added in onActivityCreated makes the ListView wrap the
		// adapter.
		InstancesAdapter adapter = (InstancesAdapter) ((HeaderViewListAdapter) mListView
				.getAdapter()).getWrappedAdapter();
		adapter.swapCursor(null);
	}

	/**
	 * Adds to the listeners without replacing any, so a listener added twice is called twice.
	 */
	public void setInstanceVerifiedListener(OnInstanceVerifiedListener listener) {
		if (mListeners == null)
			mListeners = new ArrayList<OnInstanceVerifiedListener>();
		mListeners.add(listener);
	}

	public void onInstanceSelected(final Instance instance) {
		instance.verify(getActivity(), getFragmentManager(), getSettings(),
				new Instance.OnVerificationListener() {

					@Override
					public void onVerification(final boolean verified) {

						if (verified) {
							// The instance is stored as current before any listener runs, so
							// listeners that read the settings see it. Nothing happens when
							// verification fails.
							instance.setAsCurrentInstance(getSettings());
							for (int i = 0; i < mListeners.size(); i++) {
								mListeners.get(i).onInstanceVerified(instance);
							}
						}

					}
				});
	}

	@Override
	public String getSkinPath() {
		return mSkinPath;
	}

	@Override
	public void onClick(View v) {
		// InstancesAdapter is given this fragment as its click listener, and the clicked view's
		// tag is expected to hold its Instance.
		Instance instance = (Instance) v.getTag();
		onInstanceSelected(instance);
	}
}
