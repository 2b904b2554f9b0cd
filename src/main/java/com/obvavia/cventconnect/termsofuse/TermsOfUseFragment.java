/*
 * Builds the terms-of-use screen: a logo, a title and terms text from settings, an optional list
 * of links, and an accept button. All views are filled in onActivityCreated in a fixed order, with
 * colors parsed from preference strings. Accepting stores PREF_KEY_ACCEPTED as true, sets
 * RESULT_OK on the host activity and finishes it, so the caller learns of acceptance through the
 * activity result.
 */
package com.obvavia.cventconnect.termsofuse;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.drawables.LogoImageView;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.views.ListCellLinkView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class TermsOfUseFragment extends BaseFragment {

	public static final String PREF_KEY_ACCEPTED = "com.obvavia.cventconnect.termsofuse.accepted";

	/**
	 * Filled by initLinks, which a subclass can override to supply other link views. Each view is
	 * shown only if its data URL is non-empty.
	 */
	protected ListCellLinkView[] mLinkControls;

	/**
	 * Runs on every addLinksToLayout call and replaces the array with fresh views.
	 */
	protected void initLinks() {
		mLinkControls = new ListCellLinkView[1];
		mLinkControls[0] = new TermsOfUseLinkView(getActivity(), getSettings(),
				getSkinPath());
	}

	public TermsOfUseFragment() {
		setLayoutID(R.layout.terms_of_use_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater
				.inflate(getLayoutID(), container, false);
		setRootView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstancesState) {
		super.onActivityCreated(savedInstancesState);

		addLogoToLayout();
		addTitleToLayout();
		addPreviewToLayout();
		addLinksToLayout();
		addAcceptButtonToLayout();
	}

	protected void addLogoToLayout() {

		LogoImageView logoView = (LogoImageView) getView().findViewById(
				R.id.tou_logo);
		String logoPath = String.format(getSkinPath(), "menu_logo.png");
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only the image size is read into options and no bitmap
			// is kept, so the height is known before the full image is loaded below.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(logoPath), null,
					options);

			// Width fills the parent, and height is the logo's pixel height passed through
			// getScaledSkinDimension.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, SeedUtils
							.getScaledSkinDimension(options.outHeight,
									getActivity()));

			logoView.setLayoutParams(lp);

			logoView.setImageDrawable(new BitmapDrawable(getResources(),
					logoPath));
			logoView.setVisibility(View.VISIBLE);
		} catch (FileNotFoundException e) {
			logoView.setVisibility(View.GONE);
		}
	}

	protected void addTitleToLayout() {

		TextView textView = (TextView) getView().findViewById(R.id.tou_title);
		textView.setText(getSettings().getLongString(
				"TermsOfUseTitle",
				getString(R.string.toa_title)));
		textView.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("DetailTitleTextColor", "#ff000000")));
	}

	protected void addPreviewToLayout() {

		TextView textView = (TextView) getView().findViewById(R.id.tou_preview);
		textView.setText(getSettings().getLongString(
				"TermsOfUseText",
				getString(R.string.toa_preview)));
		textView.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("DetailTextColor", "#ff000000")));
		textView.setBackgroundColor(ColorUtils.parseColorSetting(getSettings()
				.getString("DetailContainerBackgroundColor", "#ffffffff")));

		getView().findViewById(R.id.tou_preview_border).setBackgroundColor(
				ColorUtils.parseColorSetting(getSettings().getString(
						"DetailContainerBorderColor", "#ff474747")));
	}

	protected void addLinksToLayout() {
		initLinks();

		LinearLayout linksLayout = (LinearLayout) getView().findViewById(
				R.id.tou_links_layout);
		linksLayout.setBackgroundColor(ColorUtils.parseColorSetting(getSettings()
				.getString("DetailContainerBackgroundColor", "#ffffffff")));

		List<ListCellLinkView> linkControls = new ArrayList<ListCellLinkView>();
		// Only links with a non-empty data URL are kept. If none remain, the whole links area is
		// hidden below.
		for (ListCellLinkView linkControl : mLinkControls) {
			if (!linkControl.getDataUrl().isEmpty())
				linkControls.add(linkControl);
		}

		if (linkControls.size() <= 0) {
			linksLayout.setVisibility(View.GONE);
		} else {
			linksLayout.setVisibility(View.VISIBLE);

			// Dividers use the detail text color, falling back to grey, with a height from the
			// tou_links_border_size dimension.
			int dividerColor = ColorUtils.parseColorSetting(getSettings()
					.getString("DetailTextColor", "#FF474747"));
			RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, getResources()
							.getDimensionPixelSize(
									R.dimen.tou_links_border_size));

			getView().findViewById(R.id.tou_links_border).setBackgroundColor(
					ColorUtils.parseColorSetting(getSettings().getString(
							"DetailContainerBorderColor", "#ff474747")));

			for (int i = 0; i < linkControls.size(); i++) {
				ListCellLinkView linkControl = linkControls.get(i);

				linksLayout.addView(linkControl);
				// A divider follows every link but the last, e.g. three links give link, divider,
				// link, divider, link.
				if (i < linkControls.size() - 1) {
					View divider = new View(getActivity());
					divider.setLayoutParams(dividerParams);
					divider.setBackgroundColor(dividerColor);
					linksLayout.addView(divider);
				}
			}
		}
	}

	protected void addAcceptButtonToLayout() {
		TextView acceptButtonText = (TextView) getView().findViewById(
				R.id.tou_accept_button_text);
		acceptButtonText.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("ButtonTextColor", "ff000000")));

		CTComponentIcon acceptButton = (CTComponentIcon) getView()
				.findViewById(R.id.tou_accept_button);
		acceptButton.setEnabled(true);

		acceptButton.setImageName("button_"
				+ Instance.getSelectedInstanceId(getSettings()) + ".png");
		acceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAccept();
			}
		});
	}

	protected void onAccept() {
		// Save acceptance
		getSettings().edit().putBoolean(PREF_KEY_ACCEPTED, true).commit();

		// The accepted flag is saved just above, before the result is set, so a caller receiving
		// RESULT_OK finds it already stored.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}
}
