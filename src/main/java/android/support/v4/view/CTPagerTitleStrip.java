package android.support.v4.view;

import android.content.Context;
import android.widget.TextView;

import com.obvavia.cventconnect.adapters.FragmentStatePagerCursorAdapter;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerTabs;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

/**
 * The title strip of a list's day tabs when there are more than two: the titles of the tabs whose list holds
 * rows of the current search are drawn in the toolbar's selected colour. It lives in the support package to
 * reach the strip's title views.
 */
public class CTPagerTitleStrip extends PagerTitleStrip {

	public CTPagerTitleStrip(Context context) {
		super(context);
	}

	public void setTabTextColors(PagerAdapter adapter, int currentItem) {
		if (!(adapter instanceof FragmentStatePagerCursorAdapter)) {
			return;
		}
		FragmentStatePagerCursorAdapter tabs = (FragmentStatePagerCursorAdapter) adapter;
		SeedPreferences settings = SeedPreferences.getSettings(getContext());
		int textColor = ColorUtils.parseColorSetting(settings.getString(CTContainerTabs.TOOLBAR_TEXT_COLOR_SETTING, "#ff000000"));
		int hitColor = ColorUtils.parseColorSetting(settings.getString(CTContainerTabs.TOOLBAR_SELECTED_TEXT_COLOR_SETTING, "#ffffffff"));
		TextView[] titles = { mPrevText, mCurrText, mNextText };
		for (int i = 0; i < titles.length; i++) {
			titles[i].setTextColor(tabs.getTabHasContent(currentItem - 1 + i) ? hitColor : textColor);
		}
	}
}
