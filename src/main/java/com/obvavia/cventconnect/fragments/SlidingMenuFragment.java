/*
 * Builds a sliding side menu as a list fragment whose rows come from a content-provider cursor,
 * and styles it with the current skin's logo, background and separator colour. The constructor or
 * the saved-state bundle supplies the current menu ID and the child-app flag. onActivityCreated
 * decorates the parent container, configures the list, creates the adapter and starts the loader,
 * and onLoadFinished then swaps the cursor in and reveals the list. Clicks hand the adapter's
 * cursor and position to CTMenuControl. downloadChild either opens a cached child skin or fetches
 * it in a DownloadSkinTask, which calls showChild once the download succeeds.
 */
package com.obvavia.cventconnect.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.BaseFragmentActivity;
import com.obvavia.cventconnect.adapters.SlidingMenuCursorAdapter;
import com.obvavia.cventconnect.asynctasks.DownloadSkinAsyncTask;
import com.obvavia.cventconnect.controllers.CTMenuControl;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.fragments.dialogs.MessageDialogFragment;
import com.obvavia.cventconnect.fragments.dialogs.ProgressDialogFragment;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

import java.io.File;

public class SlidingMenuFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

    /**
     * Loader ID matched in onCreateLoader and onLoadFinished; onCreateLoader returns null for any
     * other ID.
     */
    private static final int MENU_CURSOR_LOADER = 0x00;
    /**
     * Prefix for the key written by showHint; the version name is appended, so the flag is stored
     * separately for each app version.
     */
    private static final String PREF_KEY_MENU_HINT_SHOWN = "menu_hint_has_been_shown_for_";

    /**
     * Created by getAdapter in onActivityCreated; onListItemClick and the loader callbacks use it,
     * so they depend on that step having run first.
     */
    private SlidingMenuCursorAdapter mAdapter;
    private String mVersionName;
    private int mCurrentMenuID;
    private boolean mIsChildApp;

    protected ViewGroup mContainer;

    /**
     * Only this constructor sets the layout ID and both fields; the no-argument constructor relies
     * on onCreateView restoring them from the bundle that onSaveInstanceState writes.
     */
    public SlidingMenuFragment(int currentMenuID, boolean isChildApp) {
	super();
	setLayoutID(R.layout.menu_sliding_fragment);
	mCurrentMenuID = currentMenuID;
	mIsChildApp = isChildApp;
    }

    // Default constructor, used when the fragment is re-created from saved
    // state.
    public SlidingMenuFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// When restoring from saved state, initialize the variables that are
	// normally populated by the constructor.
	if (savedInstanceState != null) {
	    setLayoutID(R.layout.menu_sliding_fragment);
	    // These keys must match the ones written in onSaveInstanceState.
	    mIsChildApp = savedInstanceState.getBoolean("IsChildApp");
	    mCurrentMenuID = savedInstanceState.getInt("CurrentMenuID");
	}

	// The superclass builds the list container, which is then nested inside the inflated
	// RelativeLayout so that the returned root wraps the list.
	View listContainer = super.onCreateView(inflater, container, savedInstanceState);
	RelativeLayout root = (RelativeLayout) inflater.inflate(getLayoutID(), container, false);
	root.addView(listContainer);

	// Kept so onActivityCreated can reach the container's parent; that parent must contain a
	// main_menu_logo_wrapper view, and it receives the skin background.
	mContainer = container;
	return root;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	final Resources res = getResources();
	// Produces a format pattern "<cache>/skins/<skin>/%1$s", so String.format(skinPath,
	// "back_slideout.png") resolves to that file inside the current skin folder.
	StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(getActivity(), "skins", false, true).getPath());
	sb.append("/");
	sb.append(getSkin());
	sb.append("/%1$s");
	String skinPath = sb.toString();

	View root = getView().findViewById(R.id.menu_sliding_root);

	// Add the slide-out logo to the menu logo wrapper.
	CTContainerClear slideoutlogo = new CTContainerClear(this.getActivity());
	slideoutlogo.setTopMargin(0);
	slideoutlogo.init();
	CTComponentImage logo = new CTComponentImage(this.getActivity(), slideoutlogo, true);
	logo.setImageDrawable(FileUtils.getDrawable(getActivity(), "slideout_logo.png"));
	slideoutlogo.addView(logo);
	((LinearLayout) ((View) mContainer.getParent()).findViewById(R.id.main_menu_logo_wrapper)).addView(slideoutlogo);

	((View) mContainer.getParent()).setBackgroundDrawable(new BitmapDrawable(res, String.format(skinPath, "back_slideout.png")));

	setRootView(root);

	// Set up the list view now that we know it is attached.
	ListView list = getListView();
	list.setSelector(android.R.color.transparent);
	// The separator colour comes from the MenuSeparatorColor setting, falling back to #555555, and
	// is drawn one pixel high.
	list.setDivider(new ColorDrawable(ColorUtils.parseColorSetting(getSettings().getString("MenuSeparatorColor", "#555555"))));
	list.setDividerHeight(1);
	// A fully transparent cache hint lets the skin background show through the list while it
	// scrolls.
	list.setCacheColorHint(Color.parseColor("#00000000"));
	list.setClickable(true);
	list.setFocusable(true);
	list.setScrollingCacheEnabled(false);
	list.setItemsCanFocus(true);
	list.setFastScrollEnabled(true);
	list.setOverscrollFooter(null);

	// The list stays hidden until onLoadFinished. The adapter is attached before the loader
	// starts, so swapCursor always has an adapter to fill.
	setEmptyText("");
	mAdapter = getAdapter();
	setListAdapter(mAdapter);
	setListShown(false);
	getLoaderManager().initLoader(MENU_CURSOR_LOADER, null, this);

	// Get the version name.
	try {
	    // Falls back to the versionCode as text, then to an empty string; the result becomes part
	    // of the showHint preference key.
	    mVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
	} catch (PackageManager.NameNotFoundException e2) {
	    try {
		mVersionName = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
	    } catch (PackageManager.NameNotFoundException e1) {
		mVersionName = "";
	    }
	}

	// Let subclasses look up the instance ID.
	getInstanceID();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Read back in onCreateView when the fragment is re-created.
	outState.putBoolean("IsChildApp", mIsChildApp);
	outState.putInt("CurrentMenuID", mCurrentMenuID);
    }

    public void onPause() {
	super.onPause();
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// Asks SQLite to release the memory it can spare once the fragment is gone.
	SQLiteDatabase.releaseMemory();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
	// The list position is used as the row index in the adapter's current cursor, which
	// CTMenuControl reads.
	Cursor c = mAdapter.getCursor();
	CTMenuControl.handleMenuItemClick(c, position, ((BaseFragmentActivity) getActivity()), getSettings(), mIsChildApp);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	Resources res = getActivity().getResources();
	switch (id) {
	case MENU_CURSOR_LOADER:
	    // The URI is formatted from menuitems_sliding_uri with the package name and the
	    // Selected_InstanceID setting (-1 when absent); the projection and sort order come from
	    // resources.
	    return new CursorLoader(getActivity(), Uri.parse(String.format(res.getString(R.string.menuitems_sliding_uri), getActivity().getPackageName(), getSettings().getLong("Selected_InstanceID", -1))),
		    res.getStringArray(R.array.menuitems_projection), null, null, res.getString(R.string.menuitems_sliding_sort));
	default:
	    return null;
	}
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	switch (loader.getId()) {
	case MENU_CURSOR_LOADER:
	    mAdapter.swapCursor(data);
	    // Animates the reveal only while the fragment is resumed; otherwise the list is shown
	    // immediately.
	    if (isResumed()) {
		setListShown(true);
	    } else {
		setListShownNoAnimation(true);
	    }
	    break;
	}
    }

    public void onLoaderReset(Loader<Cursor> loader) {
	// Drops the adapter's reference to the cursor the loader is about to release.
	mAdapter.swapCursor(null);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Subclasses may override this to supply another adapter. The cursor argument is null here and
     * is filled later by onLoadFinished.
     */
    protected SlidingMenuCursorAdapter getAdapter() {
	return new SlidingMenuCursorAdapter(getActivity(), getSettings(), this, null, (((BaseFragmentActivity) getActivity()).getSkinPath()), mCurrentMenuID);
    }

    protected void showHint() {
	// commit writes the flag synchronously under the version-specific key.
	getSettings().edit().putBoolean(PREF_KEY_MENU_HINT_SHOWN + getVersionName(), true).commit();
    }

    protected void getInstanceID() {
	return;
    }

    protected String getVersionName() {
	return mVersionName;
    }

    protected String getInstanceName() {
	return getSettings().getString("Selected_Instance_Name", "");
    }

    public void downloadChild(String subFolder) {
	boolean download = true;
	File cacheDir = FileUtils.getCacheDirectory(getActivity(), "skins", false, true);
	StringBuilder sb = new StringBuilder(cacheDir.getPath());
	sb.append(File.separator);
	sb.append(subFolder);

	File file = new File(sb.toString());
	if (file.exists()) {
	    File[] files = file.listFiles();
	    // A folder with zero or one entry is treated as incomplete: its entries and the folder are
	    // deleted and the skin is downloaded again. A larger folder, or one whose listing returns
	    // null, is opened directly.
	    if (files != null && files.length <= 1) {
		for (int i = 0; i < files.length; i++) {
		    files[i].delete();
		}
		file.delete();
	    } else {
		download = false;
		showChild(subFolder);
	    }
	}

	if (download) {
	    StringBuilder sb1 = new StringBuilder();

	    // The URL is CloudDirectory + "Skins/" + subFolder + "_android_" + a density suffix. For
	    // example, subFolder "abc" on a medium-density screen gives
	    // "<CloudDirectory>Skins/abc_android_mdpi.zip"; every other density gets xhdpi.zip.
	    sb1.append(this.getSettings().getString("CloudDirectory", ""));
	    sb1.append("Skins/");
	    sb1.append(subFolder);
	    sb1.append("_android_");

	    DisplayMetrics metrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
		sb1.append("mdpi.zip");
	    } else {
		sb1.append("xhdpi.zip");
	    }

	    String[] params = { sb1.toString() };

	    new DownloadSkinTask(subFolder).execute(params);
	}
    }

    /**
     * Saves the choice in the global settings, loads that skin's settings into this fragment, then
     * starts SubMainActivity, whose class name comes from formatting getClassName().
     */
    private void showChild(String subFolder) {
	SeedPreferences.Editor editor = SeedPreferences.getGlobalSettings(getActivity()).edit();
	editor.putString("Selected_Skin", subFolder);
	editor.commit();

	this.setSettings(SeedPreferences.loadSettings(getActivity(), subFolder));
	Intent intent = new Intent();
	intent.setClassName(getActivity().getPackageName(), String.format(this.getClassName(), "SubMainActivity"));
	this.startActivity(intent);
    }

    /**
     * Shows a non-cancelable progress dialog while the skin downloads, then either opens the child
     * or shows an error message.
     */
    class DownloadSkinTask extends DownloadSkinAsyncTask {

	private ProgressDialogFragment mDialog;
	private String mSubFolder;

	public DownloadSkinTask(String subFolder) {
	    mSubFolder = subFolder;
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    mDialog = ProgressDialogFragment.newInstance("Downloading...", false);
	    mDialog.show(getFragmentManager(), "dialog");
	    mDialog.setCancelable(false);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	    // The fragment's dialog can still be null here, in which case the progress update is
	    // skipped.
	    ProgressDialog dialog = (ProgressDialog) mDialog.getDialog();
	    if (dialog != null) {
		// A value of -1 marks the copy phase and switches the dialog to indeterminate; any other
		// value is the download progress.
		if (progress[0] == -1) {
		    dialog.setMessage("Copying files...");
		    dialog.setIndeterminate(true);
		} else {
		    dialog.setProgress(progress[0]);
		}
	    }
	}

	@Override
	protected void onPostExecute(Boolean result) {
	    mDialog.dismiss();
	    // On success the downloaded skin is opened through the same showChild path that cached
	    // skins use.
	    if (result) {
		showChild(mSubFolder);
	    } else {
		MessageDialogFragment messageDialog = MessageDialogFragment.newInstance("An error occured while trying to download the app.  Please try again later.", "OK");
		messageDialog.show(getFragmentManager(), "dialog");
	    }
	}
    }
}
