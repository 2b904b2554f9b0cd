/*
 * Dialog fragment that shows a single grid schedule hint image above an OK button, which closes
 * it. onCreateView builds the base dialog view, inflates the hint layout into its body and looks
 * up the three views. It then fills them and wires the button, in that order, since both setup
 * methods use the looked-up views.
 */
package com.obvavia.cventconnect.controllers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.views.HorizontalHintImageView;

public class ScheduleHintDialogControl extends BaseCustomDialogControlFragment {
	HorizontalHintImageView mHintImage = null;
	CTComponentIcon mOKButton = null;
	TextView mOKText = null;
	SeedPreferences mSettings;

	public ScheduleHintDialogControl(Context context, DataType dataType, SeedPreferences settings, String skinPath) {
		super(context, dataType, settings, skinPath, "Grid Schedule");
		mSettings = settings;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		RelativeLayout baseRoot = (RelativeLayout) super.onCreateView(inflater, container, savedInstanceState);
		RelativeLayout body = (RelativeLayout) baseRoot.findViewById(R.id.body);
		// Zero padding lets the hint layout fill the body edge to edge.
		body.setPadding(0, 0, 0, 0);

		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.schedule_hint_dialog,
				body, true);

		mHintImage = (HorizontalHintImageView) view.findViewById(R.id.hint_image);
		mOKButton = (CTComponentIcon) view.findViewById(R.id.ok_button);
		mOKText = (TextView) view.findViewById(R.id.ok_text);

		setupHintUI();
		setupListeners();

		return baseRoot;
	}

	private void setupHintUI() {

		mHintImage.setImageDrawable(FileUtils.getDrawable(mContext, "hint_gridschedule.png"));
		mHintImage.setVisibility(View.VISIBLE);

		// The button image is chosen per selected instance, e.g. an instance ID of 12 gives
		// "button_12.png".
		mOKButton.setImageName("button_" + Instance.getSelectedInstanceId(mSettings) + ".png");
		// The OK label colour comes from the GridHintOKTextColor setting, falling back to the
		// given default string.
		mOKText.setTextColor(ColorUtils.parseColorSetting(mSettings.getString("GridHintOKTextColor", "FFFFFF")));

	}

	private void setupListeners() {
		mOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScheduleHintDialogControl.this.dismiss();
			}
		});
	}

}
