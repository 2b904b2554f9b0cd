/*
 * Builds the app's bottom toolbar as a vertical container that spans the parent's width and is
 * pinned to the parent's bottom. The constructor loads the selected skin's settings and builds a
 * path template for that skin's cached files. It then sets a background picked by the selected
 * instance id and calls the base init(). The setBackgroundDrawable override sizes the toolbar's
 * height to the drawable, and addView clears each child's vertical margins.
 */
package com.obvavia.cventconnect.ctcontrols.containers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;

public class CTContainerToolbar extends CTContainerBase {

    /**
     * Stored through the setSettings override, which the constructor calls before anything reads
     * getSettings().
     */
    private SeedPreferences mSettings;
    private String mSkin;
    /**
     * Format pattern whose %1$s is later filled with a file name, e.g. skin "blue" gives
     * "<cache>/skins/blue/%1$s".
     */
    private String mSkinPath;

    /**
     * Creates a linear container for use with the main toolbar.  This gets a
     * height equal to the background drawable, and positions itself at the
     * bottom of the screen.
     * 
     * @param context
     *            The context in which the newly created view will reside.
     */
    public CTContainerToolbar(Context context) {
        super(context, (AttributeSet) null);
        this.setId(R.id.ct_container_toolbar);
        this.setOrientation(LinearLayout.VERTICAL);

        mSkin = SeedPreferences.getSelectedSkin(context);
        setSettings(SeedPreferences.getSettings(context, mSkin));

        this.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Layout params must be set before the background is applied, because the
        // setBackgroundDrawable override reads and changes them.
        this.setLayoutParams(lp);
        this.setBottomPadding(0);
        this.setXPaddingForChildren(15);
        this.setTopMargin(0);

        StringBuilder sb = new StringBuilder(FileUtils.getCacheDirectory(context,
                "skins", false, true).getPath());
        sb.append("/");
        sb.append(SeedPreferences.getSelectedSkin(context));
        sb.append("/%1$s");
        mSkinPath = sb.toString();

        // The file name ends in the instance id taken from the settings loaded above, e.g. id 3
        // gives "back_toolbar_3.png".
        this.setBackgroundDrawable(FileUtils.getDrawable(context, "back_toolbar_" + Instance.getSelectedInstanceId(this.getSettings()) + ".png"));


        // Finish up with general initialization.
        init();
    }

    @Override
    protected void setSettings(SeedPreferences settings) {
        this.mSettings = settings;

    }

    @Override
    protected SeedPreferences getSettings() {
        return this.mSettings;
    }

    @Override
    public void addView(View child) {
        ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin = 0;
        ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).bottomMargin = 0;

        super.addView(child);
    }


    @SuppressWarnings("deprecation")
	@Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        if (d != null) {
            ViewGroup.LayoutParams lp = CTContainerToolbar.this
                    .getLayoutParams();
            // The toolbar's height is taken from the drawable's bounds rather than its content, so
            // it changes whenever a new background is set.
            lp.height = d.getBounds().height();
            CTContainerToolbar.this.setLayoutParams(lp);
        }
    }


}
