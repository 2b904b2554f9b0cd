/*
 * Shows one scavenger hunt task and lets the user complete it by photo, by scanning a code or by
 * typing a code. SetupParams must run before the fragment reaches onActivityCreated, because
 * loadData queries the task row by mID and builds the points label from mUnit or mUnits.
 * onActivityCreated then loads the row, derives the cached photo path from the row id and builds
 * the scroll view, toolbar, admin pull-down and two bottom modals. mImageFile is shared by the
 * toolbar, the photo preview and onActivityResult. A matching code goes through
 * validateCodeEntered, which on the first completion writes Completed to the provider and adds the
 * score.
 */
package com.obvavia.cventconnect.scavengerhunt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect.activities.ScanCodeActivity;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentAdmin;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentButton;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentImage;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentLinkbar;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentText;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentTextInput;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerBase;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerClear;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerHorizontal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerModal;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerScrollView;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerStyled;
import com.obvavia.cventconnect.ctcontrols.containers.CTContainerToolbar;
import com.obvavia.cventconnect.enums.XLayoutAttribute;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.models.DataDetailObject;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.FileUtils;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScavHuntDetailFragment extends BaseFragment {

	/**
	 * Prefix shown before the task name; set to "" when no gutter number is given, so the title
	 * falls back to the bare name.
	 */
	private String mPositionNum;

	private String mTaskName;
	private String mTaskDescription;
	/**
	 * Points label with a singular or plural unit, e.g. 1 gives "1 " + mUnit and 5 gives "5 " +
	 * mUnits.
	 */
	private String mTaskPoints;
	private String mTaskUrl;
	private String mHintImageName;
	/**
	 * Code that a scanned or typed entry must match, compared ignoring case in
	 * validateCodeEntered.
	 */
	private String mGuid;
	private String mUnits;
	private String mUnit;
	/**
	 * Code that the admin pull-down entry is checked against instead of mGuid.
	 */
	private String mAdminCode;

	private int mID;
	private int mPoints;
	private int mGameID;
	/**
	 * 1 when the task is done; it gates the "Completed" labels and the one-time score update.
	 */
	private int mCompleted;
	private int mScavItemID;
	/**
	 * When 1, the toolbar asks for a picture until mImageFile exists on disk.
	 */
	private int mRequiresPhoto;
	/**
	 * 2 gives a scan action and 1 gives a typed-code action in the toolbar; other values add no
	 * left action.
	 */
	private int mTaskType;

	private CTContainerScrollView mScrollLayout;
	private CTContainerToolbar mToolbar;
	private CTComponentText mPointsText;
	private CTComponentText mToolbarTextLeft;
	private CTComponentText mValidateModalText;
	private RelativeLayout mBlackBackground;
	private RelativeLayout mUploadRLContainer;
	private CTComponentImage mUploadImage;
	private CTComponentAdmin mAdmin;
	private CTContainerModal mEnterCodeAdminModal;
	private CTContainerModal mValidationModal;
	private CTComponentButton mEnterCodeAdminButton;
	private CTComponentTextInput mEnterCodeAdminInput;

	/**
	 * Request codes that tell apart the three results handled in onActivityResult.
	 */
	private final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 0;
	private final int CAMERA_ACTIVITY_REQUEST_CODE = 1;
	private final int SCAN_ACTIVITY_REQUEST_CODE = 2;

	private File mCacheDir;
	/**
	 * Cache path sh_<mScavItemID>.jpg for this task's photo; the camera writes to it and gallery
	 * picks are copied into it.
	 */
	private File mImageFile = null;

	/**
	 * Only overwrites a field when given a positive id or a non-empty string, so an empty argument
	 * leaves the earlier value in place, except gutterNum, whose empty value resets the prefix to
	 * "".
	 */
	public void SetupParams(int taskID, String adminCode, String gutterNum,
			String units, String unitsPlural) {

		if (taskID > 0)
			mID = taskID;
		if (!StringUtils.isNullOrEmpty(adminCode))
			mAdminCode = adminCode;
		if (!StringUtils.isNullOrEmpty(units))
			mUnit = units;
		if (!StringUtils.isNullOrEmpty(unitsPlural))
			mUnits = unitsPlural;

		if (!StringUtils.isNullOrEmpty(gutterNum))
			mPositionNum = gutterNum;
		else
			mPositionNum = "";
	}

	public ScavHuntDetailFragment() {
		super();
		// The layout id stored here is what onCreateView inflates.
		setLayoutID(R.layout.ct_scavenger_task_detail_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout root = (RelativeLayout) inflater.inflate(
				getLayoutID(), container, false);
		// Stored so loadCTControlsUI can find the root child through getRootView.
		setRootView(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstancesState) {
		super.onActivityCreated(savedInstancesState);
		// Must run before mImageFile is built: the file name uses mScavItemID, which is still 0
		// until the row is read.
		loadData();

		mCacheDir = FileUtils.getCacheDirectory(getActivity(), "sh", false);
		// E.g. item id 7 gives sh_7.jpg in the "sh" cache directory, so a photo taken earlier is
		// found again on the next visit.
		mImageFile = new File(mCacheDir, "sh_" + mScavItemID + ".jpg");

		// Runs after mImageFile is set, because setupToolbarLogic and the preview both call
		// mImageFile.exists().
		loadCTControlsUI();

	}

	public void loadData() {
		Resources res = getResources();
		// The URI is built from a resource template filled with the package name and mID, and the
		// projection and sort order also come from resources.
		Cursor c = getActivity().getContentResolver().query(
				Uri.parse(String.format(res.getString(R.string.scavenger_item_uri),
						getActivity().getPackageName(), mID)),
				res.getStringArray(R.array.scavenger_item_projection), null, null,
				res.getString(R.string.scavenger_list_sort));
		// With no matching row every field keeps its default: null strings and 0 ints.
		if (c.moveToFirst()) {
			mScavItemID = c.getInt(c.getColumnIndex("_id"));
			mTaskName = c.getString(c.getColumnIndex("Name")).trim();
			mTaskDescription = c.getString(c.getColumnIndex("Description"))
					.trim();
			mGameID = c.getInt(c.getColumnIndex("GameID"));
			mPoints = c.getInt(c.getColumnIndex("PointValue"));

			// Exactly 1 point takes the singular unit; 0 or any other count takes the plural.
			if (mPoints == 1)
				mTaskPoints = mPoints + " " + mUnit;
			else
				mTaskPoints = mPoints + " " + mUnits;

			mGuid = c.getString(c.getColumnIndex("Guid"));
			mTaskType = c.getInt(c.getColumnIndex("Type"));
			mRequiresPhoto = c.getInt(c.getColumnIndex("RequiresPhoto"));
			mCompleted = c.getInt(c.getColumnIndex("Completed"));
			mTaskUrl = c.getString(c.getColumnIndex("Url"));

			mHintImageName = c.getString(c.getColumnIndex("Image"));

		}
		c.close();
	}

	private void loadCTControlsUI() {
		RelativeLayout root = ((RelativeLayout) getRootView().findViewById(
				R.id.scavenger_task_detail_fragment_root));

		mScrollLayout = new CTContainerScrollView(getActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mScrollLayout.setLayoutParams(layoutParams);

		mToolbar = new CTContainerToolbar(getActivity());
		// The toolbar is built before the modals below, which is fine because its listeners only
		// read mEnterCodeAdminModal when clicked.
		setupToolbarLogic(mToolbar);

		// The admin pull-down reuses the code-entry modal, retitling it and replacing the OK
		// listener so the entry is checked against mAdminCode rather than mGuid.
		CTComponentAdmin.AdminPullDownActivated pullDownInterface = new CTComponentAdmin.AdminPullDownActivated() {

			@Override
			public void onAdminActivate() {

				mEnterCodeAdminModal.setTitle("Admin Code");

				mEnterCodeAdminButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mEnterCodeAdminModal.dismiss();
						validateCodeEntered(mEnterCodeAdminInput.getValue(),
								mAdminCode);
						// Clears the input after checking so the next opening of the shared modal
						// starts empty.
						mEnterCodeAdminInput.getInput().setText("");
					}
				});

				mEnterCodeAdminModal.show();

			}
		};

		mAdmin = new CTComponentAdmin(getActivity(), mScrollLayout,
				pullDownInterface);
		mAdmin.setScrollViewBottomPadding(SeedUtils.getScaledPixels(48,
				getActivity()));

		// Added in this order so that, in the RelativeLayout, the toolbar and admin view draw over
		// the scroll content.
		root.addView(mScrollLayout);
		root.addView(mToolbar);
		root.addView(mAdmin);

		CTContainerBase baseView = new CTContainerBase(getActivity());
		mScrollLayout.addView(baseView);

		mEnterCodeAdminModal = new CTContainerModal(getActivity(),
				"Enter the code/Admin Code");
		// Anchors the code-entry dialog's window to the bottom of the screen.
		Window window = mEnterCodeAdminModal.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
		mEnterCodeAdminModal.setBackgroundColor(Color.WHITE);

		CTContainerClear modalTextCont = new CTContainerClear(getActivity(),
				mEnterCodeAdminModal);
		mEnterCodeAdminInput = new CTComponentTextInput(getActivity(),
				modalTextCont, false);
		modalTextCont.addView(mEnterCodeAdminInput);

		CTContainerClear modalButtonCon = new CTContainerClear(getActivity(),
				mEnterCodeAdminModal, XLayoutAttribute.Center);
		mEnterCodeAdminButton = new CTComponentButton(getActivity(),
				modalButtonCon, XLayoutAttribute.Center);
		mEnterCodeAdminButton.setText("OK");
		modalButtonCon.addView(mEnterCodeAdminButton);
		mEnterCodeAdminModal.addView(modalTextCont);
		mEnterCodeAdminModal.addView(modalButtonCon);

		// Reused for every mismatch message; validateCodeEntered sets its title and text before
		// showing it.
		mValidationModal = new CTContainerModal(getActivity(),
				"Task Complete/Error");
		Window validationWindow = mValidationModal.getWindow();
		WindowManager.LayoutParams validationParams = validationWindow.getAttributes();
		validationParams.gravity = Gravity.BOTTOM;
		validationWindow.setAttributes(validationParams);
		mValidationModal.setBackgroundColor(Color.WHITE);
		CTContainerClear modalTextCont1 = new CTContainerClear(getActivity(),
				mValidationModal);

		mValidateModalText = new CTComponentText(getActivity(), modalTextCont1);
		mValidateModalText.setText("Will Change depending on validateCodeEntered()");
		modalTextCont1.addView(mValidateModalText);
		CTContainerClear modalButtonCon1 = new CTContainerClear(getActivity(),
				mValidationModal, XLayoutAttribute.Center);
		CTComponentButton dismissButton = new CTComponentButton(getActivity(),
				modalButtonCon1, XLayoutAttribute.Center);
		dismissButton.setText("OK");
		dismissButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mValidationModal.dismiss();
			}
		});

		modalButtonCon1.addView(dismissButton);
		mValidationModal.addView(modalTextCont1);
		mValidationModal.addView(modalButtonCon1);

		// Name
		CTContainerClear tNameClearContainer = new CTContainerClear(
				getActivity(), baseView);
		tNameClearContainer.setBackgroundColor(Color.TRANSPARENT);
		baseView.addView(tNameClearContainer);

		CTComponentText textView1 = new CTComponentText(getActivity(),
				tNameClearContainer);

		// E.g. gutter "3" and name "Find the statue" give "3 - Find the statue".
		if (!StringUtils.isNullOrEmpty(mPositionNum))
			textView1.setText(mPositionNum + " - " + mTaskName);
		else
			textView1.setText(mTaskName);

		textView1.setTextColor(ColorUtils.parseColorSetting(getSettings()
				.getString("DetailTitleTextColor", "FF40FF00")));
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tNameClearContainer.addView(textView1);

		// Points
		CTContainerStyled pointsStyledContainer = new CTContainerStyled(
				getActivity(), baseView);
		baseView.addView(pointsStyledContainer);
		mPointsText = new CTComponentText(getActivity(), pointsStyledContainer);

		// A completion during this visit appends the same suffix in validateCodeEntered.
		if (mCompleted == 1)
			mPointsText.setText(mTaskPoints + " - Completed");
		else
			mPointsText.setText(mTaskPoints);
		pointsStyledContainer.addView(mPointsText);

		// Image View
		mUploadRLContainer = new RelativeLayout(getActivity());
		LinearLayout.LayoutParams uRLlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Left and right margins follow the base container's child margin, the top is 20 and the
		// bottom 0, all scaled to pixels.
		uRLlp.setMargins(SeedUtils.getScaledPixels(
				baseView.getXMarginForChildren(), getActivity()), SeedUtils
				.getScaledPixels(20, getActivity()), SeedUtils
				.getScaledPixels(baseView.getXMarginForChildren(), getActivity()),
				0);

		baseView.addView(mUploadRLContainer, uRLlp);
		CTContainerClear uploadClearContainer = new CTContainerClear(
				getActivity(), baseView);
		uploadClearContainer.setBackgroundColor(Color.TRANSPARENT);

		mUploadRLContainer.addView(uploadClearContainer);

		mUploadImage = new CTComponentImage(getActivity(),
				uploadClearContainer, true);
		mUploadImage.enableEnlargment(false, getActivity()
				.getSupportFragmentManager());
		uploadClearContainer.addView(mUploadImage);

		// inSampleSize 4 decodes the photo at a quarter of its width and height. Without a cached
		// file the preview is hidden until refreshTaskDetail shows it.
		if (mImageFile != null && mImageFile.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 4;
			BitmapDrawable imageDrawable = new BitmapDrawable(getActivity()
					.getResources(), BitmapFactory.decodeFile(mImageFile.getPath(),
					opt));

			mUploadImage.setImageDrawable(imageDrawable);
		} else {
			mUploadRLContainer.setVisibility(View.GONE);

		}

		// Retake icon pinned to the right of the preview; it reopens the picker, which overwrites
		// the same cache file.
		CTComponentIcon retakeInd = new CTComponentIcon(getActivity());
		retakeInd.setImageDrawable(FileUtils.getDrawable(getActivity(),
				"ind_retake"));
		RelativeLayout.LayoutParams indicatorLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		indicatorLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mUploadRLContainer.addView(retakeInd, indicatorLP);
		retakeInd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getPhoto();
			}
		});

		// Hint Image
		CTContainerClear hintClearContainer = new CTContainerClear(
				getActivity(), baseView);
		hintClearContainer.setBackgroundColor(Color.TRANSPARENT);
		baseView.addView(hintClearContainer);

		// The hint image is built from its stored name and can be enlarged; with no name its
		// container is hidden.
		if (!StringUtils.isNullOrEmpty(mHintImageName)) {
			CTComponentImage s3ImageComponent = new CTComponentImage(getActivity(),
					hintClearContainer, mHintImageName, false);
			s3ImageComponent.enableEnlargment(true, getActivity()
					.getSupportFragmentManager());
			hintClearContainer.addView(s3ImageComponent);
		} else
			hintClearContainer.setVisibility(View.GONE);

		// Link Bar Container
		CTContainerClear linkBarClearContainer = new CTContainerClear(
				getActivity(), baseView);
		linkBarClearContainer.setBackgroundColor(Color.TRANSPARENT);

		DataDetailObject dObject = new DataDetailObject();
		dObject.websiteUrl = mTaskUrl;

		CTComponentLinkbar subMenuButtons = new CTComponentLinkbar(
				getActivity(), linkBarClearContainer, getSettings(),
				"Event", dObject);
		linkBarClearContainer.addView(subMenuButtons);
		// The link bar is built either way but only attached when the task has a URL.
		if (!StringUtils.isNullOrEmpty(dObject.websiteUrl))
			baseView.addView(linkBarClearContainer);

		// Description
		CTContainerStyled descripStyledContainer = new CTContainerStyled(
				getActivity(), baseView);
		baseView.addView(descripStyledContainer);
		CTComponentText descriptionTextView = new CTComponentText(getActivity(),
				descripStyledContainer);
		descriptionTextView.setText(mTaskDescription);
		descriptionTextView.setGravity(Gravity.LEFT);

		descripStyledContainer.addView(descriptionTextView);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {

		// The camera wrote straight to mImageFile through EXTRA_OUTPUT, so only the file's
		// presence is checked.
		if (requestCode == CAMERA_ACTIVITY_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK && mImageFile.exists()) {
			refreshTaskDetail(mImageFile);

		}

		if (requestCode == SELECT_IMAGE_ACTIVITY_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {

			if (data != null) {

				Uri uri = data.getData();
				if (uri != null) {
					// Resolves the picked content URI to a file path through the DATA column, then
					// copies the file into mImageFile so every later step reads one cache path.
					Cursor cursor = getActivity().getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (cursor.moveToFirst()) {
						String mImagePath = cursor.getString(0);
						File imageFile = new File(mImagePath);
						if (imageFile.exists()) {
							// copy it into our local folder
							try {
								InputStream input = new FileInputStream(
										imageFile);
								FileOutputStream output = new FileOutputStream(
										mImageFile);
								SeedUtils.CopyStream(input, output);
								output.flush();
								// Syncs to disk before closing so the decode in refreshTaskDetail
								// reads the complete file.
								output.getFD().sync();
								output.close();
								input.close();
							} catch (FileNotFoundException e) {
								// ignore file not exists
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}
					cursor.close();
					// Checks the cache file rather than the copy's outcome, so if the copy fails
					// but an older photo exists, that older photo is shown.
					if (mImageFile != null && mImageFile.exists()) {
						refreshTaskDetail(mImageFile);

					} else {
						Toast.makeText(getActivity(), "Image Error.",
								Toast.LENGTH_LONG).show();
					}

				}

			}
		}

		if (requestCode == SCAN_ACTIVITY_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			// The scanner returns its text under "SCAN_RESULT"; that text is checked against the
			// task's own code.
			String results = data.getExtras().getString("SCAN_RESULT");
			validateCodeEntered(results, mGuid);
		}

	}

	/**
	 * A match needs both strings non-empty and equal ignoring case. An empty code, an empty key
	 * and a mismatch all show the same "Try Again" modal. A match always shows the completion
	 * modal, but the provider write and score only happen while mCompleted is 0, so a second match
	 * adds no extra points.
	 */
	private void validateCodeEntered(String code, String key) {
		if (!StringUtils.isNullOrEmpty(code)
				&& !StringUtils.isNullOrEmpty(key)) {
			if (code.equalsIgnoreCase(key)) {

				ScavHuntUtils.getInstance(getActivity()).launchModalView(
						getActivity(), "Task Complete",
						"You've completed this task!", true,
						new View.OnClickListener() {
							public void onClick(View v) {
								// Pressing OK on the completion modal submits the game through
								// ScavHuntUtils before the modal is dismissed.
								ScavHuntUtils.getInstance(getActivity())
										.submitIfRegistered(getActivity(),
												mGameID,false,false);
								try {
									// The modal arrives as the view's tag; a failed cast is
									// ignored, since the submit above has already run.
									CTContainerModal modalView = (CTContainerModal) v
											.getTag();
									modalView.dismiss();
								} catch (ClassCastException ex) {
								}
							}
						});

				if (mCompleted == 0) {
					mCompleted = 1;
					// Appends to the label's current text, e.g. "5 points" becomes "5 points -
					// Completed".
					mPointsText.setText(mPointsText.getText() + " - Completed");

					Resources res = getResources();
					ContentValues values = new ContentValues();
					values.put("Completed", 1);
					// Marks the row done in the provider through the same URI template used by
					// loadData, with the row picked by _id = mID.
					getActivity().getContentResolver().update(
							Uri.parse(String.format(res
									.getString(R.string.scavenger_item_uri),
									getActivity().getPackageName(), mID)), values,
							"_id = " + mID, null);

					setTaskCompleted();
					// Adds this task's points to the score for its game.
					ScavHuntUtils.getInstance(getActivity()).addScoreForGameID(
							mGameID, mPoints);
				}

			} else {
				mValidationModal.setTitle("Try Again");
				mValidateModalText.setText("Code does not match.");
				mValidationModal.show();
			}
		} else {
			mValidationModal.setTitle("Try Again");
			mValidateModalText.setText("Code does not match.");
			mValidationModal.show();
		}
	}

	/**
	 * Rebuilds the toolbar from scratch, which lets refreshTaskDetail call it again after a photo
	 * is saved. The left action follows a priority: a missing required photo comes first, then
	 * type 2 (scan), then type 1 (typed code). E.g. a type 2 task that needs a photo shows "Take a
	 * picture" until the file exists, then "Scan the code".
	 */
	private void setupToolbarLogic(CTContainerToolbar toolbar) {
		toolbar.removeAllViews();
		CTContainerHorizontal horContainer = new CTContainerHorizontal(
				getActivity(), toolbar);

		toolbar.addView(horContainer);

		if (mRequiresPhoto == 1 && !mImageFile.exists()) {
			mToolbarTextLeft = new CTComponentText(getActivity(), toolbar, 4);
			mToolbarTextLeft.setGravity(Gravity.LEFT);
			mToolbarTextLeft.setText("Take a picture");
			mToolbarTextLeft.setTypeface(Typeface.DEFAULT_BOLD);
			mToolbarTextLeft.setTextColor(ColorUtils
					.parseColorSetting(getSettings().getString(
							"ToolbarTextColor", "#ffffffff")));
			horContainer.addView(mToolbarTextLeft);

			mToolbarTextLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getPhoto();
				}
			});
		} else if (mTaskType == 2) {

			mToolbarTextLeft = new CTComponentText(getActivity(), toolbar, 4);
			mToolbarTextLeft.setGravity(Gravity.LEFT);
			mToolbarTextLeft.setText("Scan the code");
			mToolbarTextLeft.setTypeface(Typeface.DEFAULT_BOLD);
			mToolbarTextLeft.setTextColor(ColorUtils
					.parseColorSetting(getSettings().getString(
							"ToolbarTextColor", "#ffffffff")));
			horContainer.addView(mToolbarTextLeft);

			mToolbarTextLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ScanCodeActivity.class);
					startActivityForResult(intent, SCAN_ACTIVITY_REQUEST_CODE);

				}
			});

		} else if (mTaskType == 1) {

			mToolbarTextLeft = new CTComponentText(getActivity(), toolbar, 4);
			mToolbarTextLeft.setGravity(Gravity.LEFT);
			mToolbarTextLeft.setText("Enter the code");
			mToolbarTextLeft.setTypeface(Typeface.DEFAULT_BOLD);
			mToolbarTextLeft.setTextColor(ColorUtils
					.parseColorSetting(getSettings().getString(
							"ToolbarTextColor", "#ffffffff")));
			horContainer.addView(mToolbarTextLeft);

			mToolbarTextLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Retitles the shared modal and points its OK button at mGuid, replacing any
					// admin listener set earlier.
					mEnterCodeAdminModal.setTitle("Enter the code");
					mEnterCodeAdminButton
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {

									mEnterCodeAdminModal.dismiss();
									validateCodeEntered(
											mEnterCodeAdminInput.getValue(),
											mGuid);
									mEnterCodeAdminInput.getInput().setText("");

								}
							});

					mEnterCodeAdminModal.show();
				}
			});

		}

		// A completed task relabels the left action and removes its click handler.
		if (mCompleted == 1)
			setTaskCompleted();

		// The share icon is added whatever the task state.
		CTComponentIcon toolRightIcon = new CTComponentIcon(getActivity(),
				toolbar, "button_toolbar_share.png", 1);
		toolRightIcon.setScaleType(ImageView.ScaleType.FIT_END);
		horContainer.addView(toolRightIcon);
		toolRightIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareStatus();
			}
		});
	}

	/**
	 * Both choices reset mImageFile to this task's cache path before starting the activity. The
	 * camera result lands there directly, and the gallery result is copied there in
	 * onActivityResult.
	 */
	public void getPhoto() {
		final CharSequence[] items = { "Take With Camera", "Pick From Gallery" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture");
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				int i = mScavItemID;
				// Same name rule as in onActivityCreated, so the preview and the toolbar check
				// read the file written here.
				mImageFile = new File(mCacheDir, "sh_" + i + ".jpg");

				if (which == 0) {

					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(mImageFile));

					startActivityForResult(intent,
							CAMERA_ACTIVITY_REQUEST_CODE);

				} else {
					// Only the gallery launch catches ActivityNotFoundException, so a device with
					// no picker just logs the error.
					try {
						startActivityForResult(
								new Intent(
										Intent.ACTION_PICK,
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
								SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Opens the share screen through an explicit class name built from the getClassName template.
	 * The caption setting has SCAVTASKNAME replaced by the task name, and with no caption the
	 * message extra is left out.
	 */
	private void shareStatus() {
		
		String socialMessage = getSettings().getString("ScavSocialCaption", "");
		
		Intent intent = new Intent();
		intent.setClassName(getActivity().getPackageName(), String.format(getClassName(), "SocialShareActivity"));

		if (!StringUtils.isNullOrEmpty(socialMessage)) {
			socialMessage = socialMessage.replace("SCAVTASKNAME", mTaskName);
			intent.putExtra("com.seedlabs.message", socialMessage);
		}

		intent.putExtra("com.seedlabs.pagetitle", "Share");
		startActivity(intent);
	}

	/**
	 * Rebuilds the toolbar first so a now-present photo clears the "Take a picture" action, then
	 * decodes at a quarter scale and shows the preview.
	 */
	private void refreshTaskDetail(File imageFile) {
		setupToolbarLogic(mToolbar);
		if (imageFile != null) {

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 4;
			BitmapDrawable imageDrawable = new BitmapDrawable(getActivity()
					.getResources(), BitmapFactory.decodeFile(imageFile.getPath(),
					opt));

			mUploadImage.setImageDrawable(imageDrawable);
			mUploadRLContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Does nothing when no left action was created, e.g. for a task type with no toolbar action.
	 */
	private void setTaskCompleted() {
		if (mToolbarTextLeft == null)
			return;
		mToolbarTextLeft.setText("Completed");
		mToolbarTextLeft.setOnClickListener(null);
	}
}
