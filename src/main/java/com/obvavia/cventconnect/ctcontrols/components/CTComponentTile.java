/*
 * Builds a weighted tile for a horizontal row: a cropped background image fills it, an action
 * button sits top-right, and a styled title box sits bottom-left. Title colours come from the
 * selected skin's settings, which are loaded before any child is made. The action button and the
 * title stay hidden until setActionButtonListener or setTileLabel supplies a listener or text.
 */
package com.obvavia.cventconnect.ctcontrols.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;

public class CTComponentTile extends RelativeLayout {

	private Context mContext;
	private CTComponentIcon mActionButton;
	private ImageView mBackgroundImageView;
	private CTContainerStyled mTileTitleContainer;
	private CTComponentText mTileLabel;
	private SeedPreferences mSettings;

	private static final String IMAGE_ACTION_BUTTON = "button_tile_action.png";
	private static final String IMAGE_LIST_NO_IMAGE = "list_no_image.png";
	private static final int COMPONENT_TILE_PADDING = 10;

	private static final int COMPONENT_TITLE_RIGHT_MARGIN = 20;

	private static final int ACTION_BUTTON_MARGIN = 10;

	public CTComponentTile(Context context, int weight) {
		super(context);
		mContext = context;
		// Must run before the title colours are read below, which use mSettings.
		this.setSettings(SeedPreferences.getSettings(mContext, SeedPreferences.getSelectedSkin(context)));
		// Width 0 with a weight means a horizontal LinearLayout parent shares its width among
		// tiles by weight; for example, weights 1 and 2 give thirds.
		this.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
		// Bottom padding is 0 here because the title holder adds its own bottom padding.
		this.setPadding(SeedUtils.getScaledPixels(COMPONENT_TILE_PADDING, mContext), SeedUtils.getScaledPixels(COMPONENT_TILE_PADDING, mContext),
				SeedUtils.getScaledPixels(COMPONENT_TILE_PADDING, mContext), 0);

		// the actual background image
		mBackgroundImageView = new ImageView(mContext);
		mBackgroundImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mBackgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.addView(mBackgroundImageView);

		// the action button, hidden until a listener is set
		mActionButton = new CTComponentIcon(mContext, IMAGE_ACTION_BUTTON);
		// Copies the icon's own size into RelativeLayout params so that the top and right
		// alignment rules can be added.
		LayoutParams actionLP = new RelativeLayout.LayoutParams(mActionButton.getLayoutParams());
		actionLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		actionLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		actionLP.setMargins(SeedUtils.getScaledPixels(ACTION_BUTTON_MARGIN, mContext), SeedUtils.getScaledPixels(ACTION_BUTTON_MARGIN, mContext),
				SeedUtils.getScaledPixels(ACTION_BUTTON_MARGIN, mContext), SeedUtils.getScaledPixels(ACTION_BUTTON_MARGIN, mContext));
		mActionButton.setLayoutParams(actionLP);
		// The id lets the title holder's BELOW rule refer to this button.
		mActionButton.setId(R.id.gen_id_1);
		mActionButton.setVisibility(View.GONE);

		this.addView(mActionButton);

		/*
		 * The parent of the tile title, aligned to the bottom left of the tile
		 * below the action button.
		 */
		LinearLayout tileTitleHolder = new LinearLayout(mContext);
		tileTitleHolder.setGravity(Gravity.BOTTOM);
		LayoutParams titleHolderLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleHolderLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		titleHolderLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Keeps the title from rising into the button's area while it stays pinned to the bottom
		// left.
		titleHolderLP.addRule(RelativeLayout.BELOW, mActionButton.getId());
		// The right padding is larger than the left, so the title keeps clear of the tile's right
		// edge.
		tileTitleHolder.setPadding(SeedUtils.getScaledPixels(COMPONENT_TILE_PADDING, mContext), 0, SeedUtils.getScaledPixels(COMPONENT_TITLE_RIGHT_MARGIN, mContext), SeedUtils.getScaledPixels(COMPONENT_TILE_PADDING, mContext));
		this.addView(tileTitleHolder, titleHolderLP);

		mTileTitleContainer = new CTContainerStyled(mContext, new CTContainerBase(mContext));
		mTileTitleContainer.setTopPadding(5);
		mTileTitleContainer.setBottomPadding(5);
		mTileTitleContainer.setBottomMargin(0);
		mTileTitleContainer.setTopMargin(0);
		mTileTitleContainer.setId(R.id.gen_id_2);
		// Falls back to grey behind white text when the skin sets no colour.
		mTileTitleContainer.setBackgroundColor(ColorUtils.parseColorSetting(mSettings.getString("CollageTitleBackColor", "#808080")));

		mTileLabel = new CTComponentText(mContext, mTileTitleContainer);
		mTileLabel.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("CollageTitleTextColor", "#FFFFFF")));
		mTileLabel.setGravity(Gravity.LEFT);
		mTileLabel.setMaxLines(2);
		mTileLabel.setEllipsize(TextUtils.TruncateAt.END);
		mTileTitleContainer.addView(mTileLabel);
		// Starts from the container's existing params, then forces both sizes to wrap content so a
		// short label gives a small box.
		LayoutParams titleLP = new RelativeLayout.LayoutParams(mTileTitleContainer.getLayoutParams());
		titleLP.width = LayoutParams.WRAP_CONTENT;
		titleLP.height = LayoutParams.WRAP_CONTENT;
		mTileTitleContainer.setLayoutParams(titleLP);
		// Stays hidden until setTileLabel is given non-null text.
		mTileTitleContainer.setVisibility(View.GONE);
		tileTitleHolder.addView(mTileTitleContainer);
	}

	public CTComponentIcon getActionButton() {
		return mActionButton;
	}

	public void setImageDrawable(Drawable image) {
		mBackgroundImageView.setImageDrawable(image);
	}

	/**
	 * Setting a listener is also what makes the button appear; no method shown here hides it
	 * again.
	 */
	public void setActionButtonListener(OnClickListener listener) {
		mActionButton.setOnClickListener(listener);
		mActionButton.setVisibility(View.VISIBLE);
	}

	public void setComponentTileListener(OnClickListener listener) {
		setOnClickListener(listener);
	}

	/**
	 * Null leaves both the previous text and the current visibility unchanged; an empty string
	 * still shows the empty box.
	 */
	public void setTileLabel(String text) {
		if (text != null) {
			mTileLabel.setText(text);
			mTileTitleContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Prefers the image file from FileUtils and uses the bundled default_no_image resource only
	 * when that file can't be loaded.
	 */
	public void setNoImageDrawable() {
		Drawable noImageDrawable = FileUtils.getDrawable(mContext, IMAGE_LIST_NO_IMAGE);
		if (noImageDrawable != null) {
			setImageDrawable(noImageDrawable);
		} else {
			setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_no_image));
		}
	}

	private void setSettings(SeedPreferences mSettings) {
		this.mSettings = mSettings;
	}
}
