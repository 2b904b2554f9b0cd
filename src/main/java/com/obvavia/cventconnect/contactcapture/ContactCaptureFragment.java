/*
 * Shows a sign-up form for contact capture, demo requests or collateral requests, and posts the
 * entries as a URL-encoded form body to a lead-capture endpoint. onActivityCreated builds the
 * screen in a fixed order: logo, title, subtitle, input controls, links, buttons, saved values,
 * then form-type text. Later steps rely on views and arrays that earlier ones create. Tapping
 * submit saves the entries to preferences, builds the body for the current form type, validates
 * every control and, if all pass, sends an asynchronous request whose outcome arrives through the
 * HTTP callbacks. Outcomes are shown in SimpleMessageDialog instances, and a success flag kept in
 * preferences changes the subtitle on later visits.
 */
package com.obvavia.cventconnect.contactcapture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavia.cventconnect.EventApplication;
import com.obvavia.cventconnect.R;
import com.obvavia.cventconnect._custom.AsyncRestfulRequest;
import com.obvavia.cventconnect.controllers.BaseCustomDialogControl;
import com.obvavia.cventconnect.ctcontrols.components.CTComponentIcon;
import com.obvavia.cventconnect.drawables.LogoImageView;
import com.obvavia.cventconnect.enums.DataType;
import com.obvavia.cventconnect.fragments.BaseFragment;
import com.obvavia.cventconnect.models.Instance;
import com.obvavia.cventconnect.models.RequestModel;
import com.obvavia.cventconnect.util.ColorUtils;
import com.obvavia.cventconnect.util.SeedPreferences;
import com.obvavia.cventconnect.util.SeedUtils;
import com.obvavia.cventconnect.views.ListCellLinkView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ContactCaptureFragment extends BaseFragment implements ContactCaptureSubmitTask.ContactCaptureSubmitListener,
AsyncRestfulRequest.HttpRequestInterface {
    /**
     * Preference key set to true after a successful submit. When the screen is not the initial
     * presentation, it switches the subtitle to the post-sign-up text.
     */
    public static final String CC_SUCCESSFUL_SUBMIT_FLAG = "CCSuccessfulSubmit";
    public static final String DEFAULT_FORM_URL = "https://docs.google.com/forms/d/FORM_ID_PLACEHOLDER/formResponse";
    public static final String DIALOG_NO_CONNECTION_TITLE = "No Connection";
    public static final String DIALOG_NO_CONNECTION_MESSAGE = "Sorry, you don't have any connection.  Please try again later.";
    public static final String DIALOG_SUCCESSFUL_SUBMIT_TITLE = "Thanks!";
    public static final String DIALOG_SUCCESSFUL_SUBMIT_MESSAGE_DEFAULT = "Thanks for signing up!  This is the post-submission message from the CMS.";
    public static final String SUBMIT_MESSAGE = "Submitting...";
    public static final String SUBMIT_BUTTON_TEXT = "Submit";
    public static final String DIALOG_FAILED_SUBMIT_TITLE = "Error";
    public static final String DIALOG_FAILED_SUBMIT_MESSAGE = "Sorry, there was an error in your submission.  Please try again later.";
    public static final String LATER_PROMPT_TEXT = "Or submit from the Settings page later.";
    public static final String LATER_BUTTON_TEXT = "Later";

    private TextView mTitleView;
    private TextView mSubTitleView;
    protected CTComponentIcon mSubmitButton;
    private CTComponentIcon mLaterButton;
    /**
     * Sent only in the CollateralRequest body. Set it through setCollateralId before submitting,
     * because encoding a null value throws, and then that pair and the formid pair after it are
     * not appended.
     */
    private String mCollateralId;
    /**
     * Chosen per form type in initFormType. httpResultFromRequest shows its success dialog only
     * when this is non-empty.
     */
    private String mThankYouMessage;

    protected ProgressDialog mProgressDialog;
    /**
     * Built by initLinks. initFormType assumes index 0 exists and is the privacy-policy link.
     */
    protected ListCellLinkView[] mLinkControls;
    protected ContactCaptureSubmitTask mSubmitTask;
    protected String mSuccessfulSubmitMessage;
    /**
     * Index 0 holds the first and last name pair and index 1 the email. saveForm,
     * populateFormFromPref and sendFormRequest all address the controls by these positions.
     */
    protected ContactCaptureControl[] mControls;
    /**
     * Copied from the host ContactCaptureActivity. When true, the Later button is added and the
     * success flag is ignored when choosing the subtitle.
     */
    protected boolean mIsInitialPresentation;
    /**
     * Stays null until initFormType or setFormType runs. sendFormRequest switches on it, so it
     * must be set before the submit button is tapped.
     */
    private FormType mFormType;

    public enum FormType {
        ContactCapture,
        DemoRequest,
        CollateralRequest,
    }

    private String mUrlString = "https://app-sji.marketo.com/index.php/leadCapture/save";

    /**
     * Preference keys that carry the last entered name and email between visits, written by
     * saveForm and read by populateFormFromPref.
     */
    static String SAVE_PREF_FIRST_NAME = "ContactFirstName";
    static String SAVE_PREF_LAST_NAME = "ContactLastName";
    static String SAVE_PREF_EMAIL = "ContactEmail";

    /**
     * Field names used in the URL-encoded POST body built by sendFormRequest.
     */
    static String C_KEY_EMAIL = "Email";
    static String C_KEY_FIRST_NAME = "FirstName";
    static String C_KEY_LAST_NAME = "LastName";
    static String C_KEY_COLLATERAL_ID = "cventConnectCollateralID";
    static String C_KEY_PRODUCT_LINE = "cventConnectProductSelection";
    static String C_KEY_MUNCHKIN_ID = "munchkinId";
    static String C_KEY_FORM_ID = "formid";

    public ContactCaptureFragment() {
        super();

        // onCreateView inflates this layout ID.
        setLayoutID(R.layout.contact_capture_fragment);
    }

    /**
     * Join the controls to their GUI counterparts.
     */
    protected void initControls() {
        // Creates two controls, one two-field name control and one email control, in the order the
        // index-based methods expect. The input type flags are OR-ed, so each name field gets both
        // word capitalisation and the person-name variation.
        mControls = new ContactCaptureControl[]{new CCDoubleTextControl(getActivity(), getSettings(),
                "entry.2112197000", "First Name", true, InputType.TYPE_TEXT_FLAG_CAP_WORDS

                | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, "entry.742978021",
                "Last Name", true, InputType.TYPE_TEXT_FLAG_CAP_WORDS

                | InputType.TYPE_TEXT_VARIATION_PERSON_NAME), new CCSingleTextInputControl(getActivity(), getSettings(),
                        "entry.1077049423", "Email", true, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)};
    }

    /**
     * Join the controls to their GUI counterparts.
     */
    protected void initLinks() {
        // Holds one link view. addLinksToLayout later drops any link whose data URL is empty.
        mLinkControls = new ListCellLinkView[]{
                new ContactCaptureLinkView(getActivity(), getSettings(), getSkinPath()),
        };
    }

    /**
     * Android Methods
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(getLayoutID(), container, false);
        setRootView(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstancesState) {
        super.onActivityCreated(savedInstancesState);

        mSuccessfulSubmitMessage = getSettings().getLongString("ContactCapturePostSignUp",
                getString(R.string.cc_post_sign_up));
        // The cast assumes this fragment is hosted only by ContactCaptureActivity.
        mIsInitialPresentation = ((ContactCaptureActivity) getActivity()).mIsInitialPresentation;

        addLogoToLayout();
        addTitleToLayout();

        // A returning user who has already submitted sees the post-sign-up text. The first
        // presentation always shows the pre-sign-up text, even if the flag is set.
        if (!mIsInitialPresentation && getSettings().getBoolean(CC_SUCCESSFUL_SUBMIT_FLAG, false))
            addPostSignupToLayout();
        else
            addPreSignupToLayout();

        // Must run before populateFormFromPref and sendFormRequest, because initControls inside it
        // creates mControls.
        addControlsToLayout();
        // Must precede initFormType, which hides mLinkControls[0] when no privacy-policy URL is
        // set.
        addLinksToLayout();
        addSubmitButtonToLayout();

        // mLaterButton stays null unless this runs. initFormType checks for that before replacing
        // its click listener.
        if (mIsInitialPresentation)
            addLaterButtonToLayout();

        // Fills the controls from saved preferences, so a returning user sees the last submitted
        // name and email.
        populateFormFromPref();

        // Update GUI depending on form type
        initFormType(((ContactCaptureActivity) getActivity()).getFormType());
    }

    @Override
    public void onDestroy() {
        // Cancels any pending submit task so it cannot call back into a destroyed fragment.
        if (mSubmitTask != null) {
            mSubmitTask.cancel(true);
            mSubmitTask = null;
        }
        super.onDestroy();
    }

    /**
     * GUI Methods
     */
    protected void addLogoToLayout() {
        LogoImageView logoView = (LogoImageView) getView().findViewById(R.id.cc_logo);
        // The skin path is used as a format pattern, with the logo file name substituted into it.
        String logoPath = String.format(getSkinPath(), "menu_logo.png");
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the image bounds, so outHeight is known without
            // allocating the bitmap's pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(logoPath), null, options);
            // The view fills the width, and its height is the image's pixel height scaled for the
            // skin and device. For example, a logo with outHeight 120 gets whatever
            // getScaledSkinDimension returns for 120.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, SeedUtils.getScaledSkinDimension(options.outHeight,
                            getActivity()));
            logoView.setLayoutParams(lp);
            logoView.setImageDrawable(new BitmapDrawable(getResources(), logoPath));
            logoView.setVisibility(View.VISIBLE);
        } catch (FileNotFoundException e) {
            // A missing logo file hides the view instead of leaving an empty gap.
            logoView.setVisibility(View.GONE);
        }
    }

    protected void addTitleToLayout() {
        mTitleView = (TextView) getView().findViewById(R.id.cc_title);

        mTitleView.setText(getSettings().getString("ContactCaptureTitle", "Sign Up"));
        mTitleView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("DetailTitleTextColor",
                "#ff000000")));
    }

    protected void addPreSignupToLayout() {
        // Both the pre- and post-sign-up variants write into the same cc_pre_sign_up view, so only
        // one of them is called per screen.
        mSubTitleView = (TextView) getView().findViewById(R.id.cc_pre_sign_up);
        mSubTitleView.setText(getSettings().getLongString("ContactCapturePreSignUp",
                getString(R.string.cc_pre_sign_up)));
        mSubTitleView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("DetailTitleTextColor",
                "#ff000000")));
    }

    protected void addPostSignupToLayout() {
        mSubTitleView = (TextView) getView().findViewById(R.id.cc_pre_sign_up);
        mSubTitleView.setText(mSuccessfulSubmitMessage);
        mSubTitleView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("DetailTitleTextColor",
                "#ff000000")));
    }

    protected void addControlsToLayout() {
        getView().findViewById(R.id.cc_input_field_border).setBackgroundColor(
                ColorUtils.parseColorSetting(getSettings().getString("DetailContainerBorderColor", "#ff474747")));
        LinearLayout inputFieldLayout = (LinearLayout) getView().findViewById(R.id.cc_input_field_layout);
        inputFieldLayout.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString(
                "DetailContainerBackgroundColor", "#ffffffff")));

        // Controls are created here, after the container colours are set, and added in array
        // order.
        initControls();

        for (ContactCaptureControl control : mControls)
            inputFieldLayout.addView((View) control);
    }

    protected void addLinksToLayout() {
        initLinks();

        LinearLayout linksLayout = (LinearLayout) getView()
                .findViewById(R.id.cc_links_layout);
        linksLayout.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString(
                "DetailContainerBackgroundColor", "#ffffffff")));
        // Only links with a non-empty data URL are shown. If none remain, the whole links section
        // is hidden.
        List<ListCellLinkView> linkControls = new ArrayList<ListCellLinkView>();

        for (ListCellLinkView linkControl : mLinkControls) {
            if (!linkControl.getDataUrl().isEmpty())
                linkControls.add(linkControl);
        }

        if (linkControls.size() <= 0)
            linksLayout.setVisibility(View.GONE);
        else {
            linksLayout.setVisibility(View.VISIBLE);
            int dividerColor = ColorUtils.parseColorSetting(getSettings().getString("DetailTextColor", "#FF474747"));
            // One LayoutParams instance is shared by every divider, each a full-width line of the
            // cc_links_border_size height.
            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.cc_links_border_size));

            getView().findViewById(R.id.cc_links_border).setBackgroundColor(
                    ColorUtils.parseColorSetting(getSettings().getString("DetailContainerBorderColor", "#ff474747")));

            for (int i = 0; i < linkControls.size(); i++) {
                ListCellLinkView linkControl = linkControls.get(i);
                linksLayout.addView(linkControl);

                // Dividers go only between links, so n visible links get n-1 dividers. For
                // example, three links produce two dividers and a single link produces none.
                if (i < linkControls.size() - 1) {
                    View divider = new View(getActivity());
                    divider.setLayoutParams(dividerParams);
                    divider.setBackgroundColor(dividerColor);
                    linksLayout.addView(divider);
                }
            }
        }
    }

    protected void addSubmitButtonToLayout() {
        TextView submitButtonText = (TextView) getView().findViewById(R.id.cc_submit_button_text);
        submitButtonText.setText(SUBMIT_BUTTON_TEXT);
        // The fallback colour string here has no leading '#', unlike the other colour defaults in
        // this class.
        submitButtonText
                .setTextColor(ColorUtils.parseColorSetting(getSettings().getString("ButtonTextColor", "ff000000")));

        mSubmitButton = (CTComponentIcon) getView().findViewById(R.id.cc_submit_button);
        mSubmitButton.setEnabled(true);

        // The button image name comes from the selected instance ID. For example, instance 7 gives
        // "button_7.png".
        mSubmitButton.setImageName("button_" + Instance.getSelectedInstanceId(getSettings()) + ".png");

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The entries are saved before validation, so even an invalid form is remembered
                // for the next visit.
                saveForm();
                sendFormRequest();
            }
        });
    }

    /**
     * Only added on the initial presentation. For ContactCapture, initFormType replaces this
     * finish-only listener.
     */
    protected void addLaterButtonToLayout() {
        TextView laterPrompt = (TextView) getView().findViewById(R.id.cc_later_prompt);
        laterPrompt.setVisibility(View.VISIBLE);
        laterPrompt.setText(LATER_PROMPT_TEXT);
        laterPrompt
                .setTextColor(ColorUtils.parseColorSetting(getSettings().getString("DetailTitleTextColor", "#ff000000")));

        TextView laterButtonText = (TextView) getView().findViewById(R.id.cc_later_button_text);
        laterButtonText.setText(LATER_BUTTON_TEXT);
        laterButtonText.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("ButtonTextColor", "ff000000")));

        mLaterButton = (CTComponentIcon) getView().findViewById(R.id.cc_later_button);
        mLaterButton.setImageName("button_" + Instance.getSelectedInstanceId(getSettings()) + ".png");
        mLaterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        getView().findViewById(R.id.cc_later_button_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Helper Methods
     */

    protected void onSubmitForm() {
        if (mFormType == FormType.ContactCapture) {
        } else if (mFormType == FormType.CollateralRequest) {
        } else if (mFormType == FormType.DemoRequest) {
        }
    }

    public void showProgress() {
        // Disabling the button blocks repeated taps from sending duplicate requests while one is
        // pending.
        mSubmitButton.setEnabled(false);

        // The dialog is created once and reused for later submissions. It is cancelable, so the
        // user can close it with back.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(SUBMIT_MESSAGE);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setIndeterminate(true);
        }

        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // Re-enabled on every path, including when no dialog was ever shown.
        mSubmitButton.setEnabled(true);
    }

    public void cancelSubmitTask() {
        if (mSubmitTask != null) {
            mSubmitTask.cancel(true);
            mSubmitTask = null;
        }

        // Finishing the activity after cancelling closes the form entirely instead of returning to
        // it.
        hideProgress();
        getActivity().finish();
    }

    /**
     * ContactCaptureSubmitListener Methods
     */

    public void onCancelSubmit(boolean success) {
        // The task may report after the activity has gone away. In that case no dialog can be
        // shown, so a success is reported with a Toast on the application context, and a failure
        // is dropped silently.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (success)
                onSuccessfulSubmit();
            else
                hideProgress();
        } else if (success)
            Toast.makeText(EventApplication.getContext(), mSuccessfulSubmitMessage, Toast.LENGTH_LONG).show();
    }

    public void onSuccessfulSubmit() {
        hideProgress();

        // Recording success makes later non-initial visits show the post-sign-up subtitle.
        getSettings().edit().putBoolean(CC_SUCCESSFUL_SUBMIT_FLAG, true).commit();

        // The CMS text "ContactCapturePostSignUp" is preferred, and the built-in thank-you text is
        // used only when that setting is absent.
        String message = getSettings().getLongString("ContactCapturePostSignUp", DIALOG_SUCCESSFUL_SUBMIT_MESSAGE_DEFAULT);
        Dialog dialog = new SimpleMessageDialog(getActivity(), null, getSettings(), getSkin(),
                DIALOG_SUCCESSFUL_SUBMIT_TITLE, message);

        // Dismissing the success dialog, including through its OK button, closes the form.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Go back to the previous screen
                getActivity().finish();
            }
        });

        dialog.show();
    }

    public void onFailedSubmit() {
        hideProgress();

        // With no connection, the form is closed after the notice. With a connection, the error
        // dialog leaves the form open so the user can retry.
        if (!SeedUtils.isConnected(getActivity())) {
            Dialog dialog = new SimpleMessageDialog(getActivity(), null, getSettings(), getSkin(),
                    DIALOG_NO_CONNECTION_TITLE, DIALOG_NO_CONNECTION_MESSAGE);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // Go back to the previous screen
                    getActivity().finish();
                }
            });

            dialog.show();
        } else {
            Dialog dialog = new SimpleMessageDialog(getActivity(), null, getSettings(), getSkin(),
                    DIALOG_FAILED_SUBMIT_TITLE, DIALOG_FAILED_SUBMIT_MESSAGE);
            dialog.show();
        }
    }

    // To send contact Capture request
    public void sendFormRequest() {
        StringBuilder sb = new StringBuilder();

        // Each form type sends the same email and name fields and differs only in its formid
        // value. CollateralRequest also adds the collateral ID. If encoding throws inside a case,
        // the remaining pairs of that case are skipped and the body is still built from what was
        // appended.
        switch (mFormType) {
            case ContactCapture:
                try {
                    sb.append(C_KEY_EMAIL + "=" + encodeUTF8(mControls[1].getEntryValue(0)) + "&");
                    sb.append(C_KEY_FIRST_NAME + "=" + encodeUTF8(mControls[0].getEntryValue(0)) + "&");
                    sb.append(C_KEY_LAST_NAME + "=" + encodeUTF8(mControls[0].getEntryValue(1)) + "&");
                    sb.append(C_KEY_FORM_ID + "=1078&");
                } catch (Exception e) {

                }
                break;
            case DemoRequest:
                try {
                    sb.append(C_KEY_EMAIL + "=" + encodeUTF8(mControls[1].getEntryValue(0)) + "&");
                    sb.append(C_KEY_FIRST_NAME + "=" + encodeUTF8(mControls[0].getEntryValue(0)) + "&");
                    sb.append(C_KEY_LAST_NAME + "=" + encodeUTF8(mControls[0].getEntryValue(1)) + "&");
                    sb.append(C_KEY_FORM_ID + "=1077&");
                } catch (Exception e) {

                }
                break;
            case CollateralRequest:
                try {
                    sb.append(C_KEY_EMAIL + "=" + encodeUTF8(mControls[1].getEntryValue(0))
                            + "&");
                    sb.append(C_KEY_FIRST_NAME + "="
                            + encodeUTF8(mControls[0].getEntryValue(0)) + "&");
                    sb.append(C_KEY_LAST_NAME + "="
                            + encodeUTF8(mControls[0].getEntryValue(1)) + "&");
                    sb.append(C_KEY_COLLATERAL_ID + "=" + encodeUTF8(mCollateralId)
                            + "&");
                    sb.append(C_KEY_FORM_ID + "=1076&");
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }

        long selectedInstanceId = Instance.getSelectedInstanceId(getSettings());
        // Looks up the selected instance row through the app's content provider, whose URI is
        // formed from the package name. The row's CustomAtt5 column supplies the product line.
        Cursor c = getActivity().getContentResolver().query(
                Uri.parse(String.format(getActivity().getResources().getString(R.string.sql_uri), getActivity().getPackageName())),
                null, "SELECT * FROM Instances WHERE _id = '" + selectedInstanceId + "'",
                null, null);

        // Product line
        sb.append(C_KEY_MUNCHKIN_ID + "=" + "MUNCHKIN_ID_PLACEHOLDER" + "&");
        // This is the last pair, so it has no trailing '&'. If no instance row matches, the
        // product line is sent empty.
        sb.append(C_KEY_PRODUCT_LINE + "=" + (c.moveToFirst() ? c.getString(c.getColumnIndex("CustomAtt5")) : ""));
        String postDataString = sb.toString();

        // Check all the entries before sending request
        boolean formValidated = true;
        int firstInvalidPosition = -1;

        // validate() is called on every control before its result is combined, so each control is
        // checked even after an earlier one fails.
        for (int i = 0; i < mControls.length; i++) {
            boolean controlValidated = mControls[i].validate();
            formValidated = formValidated && controlValidated;

            // Only the first failing index is kept. For example, with valid names and an invalid
            // email, it becomes 1 and focus moves to the email control.
            if (!controlValidated && firstInvalidPosition < 0)
                firstInvalidPosition = i;
        }

        if (!formValidated) {
            mControls[firstInvalidPosition].giveInputFocus();
        } else {
            // Proceed to send request, show progress for processing UI
            showProgress();

            RequestModel requestObject = new RequestModel();
            // A "LeadCaptureUrl" setting overrides the built-in endpoint.
            requestObject.setUrl(getSettings().getString("LeadCaptureUrl", mUrlString));
            requestObject.setPostData(postDataString);
            requestObject.setMethodType(RequestModel.MethodTypes.POST);
            requestObject.setContentType("application/x-www-form-urlencoded");
            requestObject.setAccept("application/x-www-form-urlencoded");

            // Request code 1 identifies this request. The outcome returns through
            // httpResultFromRequest or httpCanceledRequest.
            AsyncRestfulRequest request = new AsyncRestfulRequest(this, 1);
            request.execute(requestObject);
        }
    }

    // To get rid of the symbols found in the data entry values
    public String encodeUTF8(String s) throws UnsupportedEncodingException {
        // Throws UnsupportedEncodingException only if UTF-8 were unsupported. Callers also rely on
        // it throwing for a null argument, which skips the rest of that body case.
        return URLEncoder.encode(s, "UTF-8");
    }

    // Save values in SharedPreference
    public void saveForm() {
        SeedPreferences.Editor edit = getSettings().edit();
        // Reads both entries of the name control (0 for first, 1 for last) and the single entry of
        // the email control.
        edit.putString(SAVE_PREF_FIRST_NAME, mControls[0].getEntryValue(0));
        edit.putString(SAVE_PREF_LAST_NAME, mControls[0].getEntryValue(1));
        edit.putString(SAVE_PREF_EMAIL, mControls[1].getEntryValue(0));
        // The values are committed at once, so they survive even if the request that follows
        // fails.
        edit.commit();
    }

    public void populateFormFromPref() {
        // Missing preferences default to empty strings, so a first visit shows blank fields.
        String[] firstLastName = new String[] {getSettings().getString(SAVE_PREF_FIRST_NAME, ""),
                getSettings().getString(SAVE_PREF_LAST_NAME, "")};
        // The casts assume the control types initControls creates. Any failure is only logged,
        // leaving the fields unfilled.
        try {
            ((CCDoubleTextControl) mControls[0]).setValues(firstLastName);
            ((CCSingleTextInputControl) mControls[1]).setValue(getSettings().getString(
                    SAVE_PREF_EMAIL, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void httpCanceledRequest(Integer requestCode, Integer resultCode, String result) {
        // A callback arriving after the fragment has detached is ignored, because no dialog can be
        // shown without an activity.
        if (getActivity() == null)
            return;
        hideProgress();

        Dialog dialog = new SimpleMessageDialog(getActivity(), null, getSettings(), getSkin(),
                "Submission Failed!", "We did not get your information, please try again.");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Go back to the previous screen
                getActivity().finish();
            }
        });
        dialog.show();
    }

    @Override
    public void httpResultFromRequest(Integer requestCode, Integer resultCode, String result) {
        // The success flag is stored before the activity check, so a successful submit is recorded
        // even when the screen has already gone away.
        getSettings().edit().putBoolean(CC_SUCCESSFUL_SUBMIT_FLAG, true).commit();
        if (getActivity() == null)
            return;
        hideProgress();
        // With an empty message, the progress dialog is hidden and the form stays open without any
        // confirmation.
        if (mThankYouMessage != null && mThankYouMessage.length() > 0) {
            Dialog dialog = new SimpleMessageDialog(getActivity(), null, getSettings(), getSkin(),
                    "Thanks!", mThankYouMessage);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sets the type without touching the title, subtitle or thank-you text. initFormType updates
     * those.
     */
    public void setFormType(FormType type) {
        this.mFormType = type;
    }

    /*
     * Populate form UI based on the form type selected on activity start.
     */
    public void initFormType(FormType formType) {
        // Besides storing the type, this fills in the type-specific title, subtitle and thank-you
        // text. The views and controls from onActivityCreated must already exist.
        this.mFormType = formType;
        switch (formType) {
            case ContactCapture:
                // Control form title and second title/message
                String privacyPolicyURL = getSettings().getString("DataCollectionPrivacyPolicyURL", "");
                // Show link only if exists
                if (privacyPolicyURL.length() <= 0)
                    mLinkControls[0].setVisibility(LinearLayout.GONE);

                // The later button only exists on the initial presentation
                if (mLaterButton != null) {
                    // Replaces the plain finish listener set in addLaterButtonToLayout. The alert
                    // is built on the activity, which is finished right after show().
                    mLaterButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setTitle("Sign Up");
                            alert.setMessage("You can access this form again on the Settings page.");
                            alert.setPositiveButton("OK", null);
                            alert.show();
                            getActivity().finish();
                        }
                    });
                }
                mTitleView.setText(getSettings().getString("ContactCaptureTitle", "Sign Up"));
                // Repeats the subtitle choice from onActivityCreated, now reading the pre- and
                // post-sign-up texts straight from the settings.
                if (!mIsInitialPresentation && getSettings().getBoolean(CC_SUCCESSFUL_SUBMIT_FLAG, false))
                    mSubTitleView.setText(getSettings().getLongString("ContactCapturePostSignUp",
                            getString(R.string.cc_post_sign_up)));
                else
                    mSubTitleView.setText(getSettings().getLongString("ContactCapturePreSignUp",
                            getString(R.string.cc_pre_sign_up)));

                mThankYouMessage = "Your information was submitted successfully, thanks!";
                break;

            case DemoRequest:
                // Control form title and second title/message
                mTitleView.setText(getSettings().getString("ScheduleDemoTitle", "Schedule a Demo"));
                // The demo and collateral forms show no subtitle.
                mSubTitleView.setText("");
                mThankYouMessage = "Thank you for your interest in Cvent. A member of our sales team will contact you soon to schedule the demo.";
                break;

            case CollateralRequest:
                // Control form title and second title/message
                mTitleView.setText(getSettings().getString("CollateralTitle", "Collateral"));
                mSubTitleView.setText("");
                mThankYouMessage = "Thank you for your interest in Cvent. An email with a link to your requested materials will arrive soon.";
                break;
        }
    }

    public String getCollateralId() {
        return mCollateralId;
    }

    /**
     * Call this before the user submits a CollateralRequest form, because sendFormRequest reads
     * the value when building the body.
     */
    public void setCollateralId(String mCollateralId) {
        this.mCollateralId = mCollateralId;
    }

    /**
     * A dialog that shows a titled message with a single OK button. The button's image follows the
     * selected instance, and its text colour comes from the "ButtonTextColor" setting.
     */
    public static class SimpleMessageDialog extends BaseCustomDialogControl {
        public SimpleMessageDialog(Context context, DataType dataType, SeedPreferences settings, String skinPath,
                String titleName, String message) {
            super(context, dataType, settings, skinPath, titleName);

            RelativeLayout bodyView = (RelativeLayout) findViewById(R.id.body);
            // The message layout is inflated into the base dialog's body container, which the base
            // constructor must already have set up.
            LayoutInflater.from(context).inflate(R.layout.message_dialog, bodyView, true);

            TextView messageView = (TextView) bodyView.findViewById(R.id.message_dialog_text);
            messageView.setText(message);

            TextView okayButtonText = (TextView) bodyView.findViewById(R.id.message_dialog_okay_text);
            okayButtonText.setTextColor(ColorUtils.parseColorSetting(settings.getString("ButtonTextColor",
                    "ff000000")));
            CTComponentIcon okayButton = (CTComponentIcon) bodyView
                    .findViewById(R.id.message_dialog_okay_button);
            okayButton.setImageName("button_" + Instance.getSelectedInstanceId(mSettings) + ".png");
            okayButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // dismiss() fires any dismiss listener a caller set, which is how most callers
                    // in this class finish the activity once OK is tapped.
                    dismiss();
                }
            });
        }
    }
}
