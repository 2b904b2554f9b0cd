/*
 * Holds the string keys used to read values from the app's settings, grouped by feature: social
 * login, contact capture, terms of use, the SH screens, colors, menu type, grid schedule and
 * weather. Every field is a public static final String and the class has no logic. Callers pass
 * these keys to the settings getters together with their own fallback values.
 */
package com.obvavia.cventconnect;

public class SettingNames {

    /**
     * This key is a format pattern: %1$s must be filled with String.format before use, so
     * formatting it with "x" gives SocialLoginAccountName_x.
     */
    public static final String SL_ACCOUNT_NAME = "SocialLoginAccountName_%1$s";
    public static final String SL_SIGNOUT_BUTTON_TEXT = "SocialLoginSignoutButtonText";
    public static final String SL_SIGNOUT_USERNAME_INTRO = "SocialLoginSignoutIntro";

    public static final String SL_ACTION_BAR_TEXT = "SocialLoginActionBarText";
    public static final String SL_TOP_INPUT_LABEL = "SocialLoginTopInputLabel";
    public static final String SL_BOTTOM_INPUT_LABEL = "SocialLoginBottomInputLabel";
    public static final String SL_SUBMIT_BUTTON_TEXT = "SocialLoginSubmitButtonText";


    public static final String SL_SUCCESSFUL_SUBMIT_TITLE = "SocialLoginSuccessTitle";
    public static final String SL_SUCCESSFUL_SUBMIT_MESSAGE = "SocialLoginSuccessMessage";
    public static final String SL_FAILED_SUBMIT_TITLE = "SocialLoginFailedTitle";

    public static final String SL_FAILED_SUBMIT_MESSAGE = "SocialLoginFailedMessage";


    public static final String CC_TITLE = "ContactCaptureTitle";

    public static final String CC_PRE_SIGN_UP = "ContactCapturePreSignUp";
    public static final String CC_FORM_URL = "ContactCaptureFormUrl";
    public static final String CC_POST_SIGN_UP = "ContactCapturePostSignUp";
    public static final String CC_SETTINGS_BUTTON_TEXT = "ContactCaptureSettingsButtonText";


    public static final String TOU_LINK_BUTTON_TEXT = "TermsOfUseLinkTitle";
    public static final String TOU_PREVIEW = "TermsOfUseText";
    public static final String TOU_URL = "TermsOfUseURL";
    public static final String TOU_TITLE = "TermsOfUseTitle";

    public static final String SH_ACTION_BAR_TITLE = "SHActionBarTitle";
    public static final String SH_MAP_LINK_TEXT = "SHMapLinkText";
    public static final String SH_SORT_ORDER = "ScavOrderBy";
    public static final String SH_TASK_NUMBERING = "ScavTaskNumbering";

    public static final String CLOUD_DIRECTORY = "CloudDirectory";

    /**
     * The radio dialogs and the song list read TEXT_COLOR and TITLE_COLOR, each falling back to a
     * fixed color string when the entry is missing.
     */
    public static final String TEXT_COLOR = "TextColor";
    public static final String TITLE_COLOR = "TitleColor";

    public static final String CELL_TITLE_BACK_COLOR = "CellTitleBackColor";
    public static final String CELL_TITLE_TEXT_COLOR = "CellTitleTextColor";
    public static final String COLLAGE_BACK_COLOR = "CollageBackColor";
    public static final String COLLAGE_TEXT_BACK_COLOR = "CollageTitleBackColor";
    public static final String COLLAGE_TEXT_COLOR = "CollageTitleTextColor";

    /**
     * MENU_TYPE holds an int. The song list reads it with a default of 1 and treats 0 and 2 as
     * sliding-menu modes.
     */
    public static final String MENU_TYPE = "MenuType";
    public static final String SUBMENU_TEXT_COLOR = "MenuTextColor";

    /**
     * Several grid constants share one key. The three axis background names all read
     * GridScheduleAxisColor, and the divider and all three axis text names read GridAxisTextColor,
     * so one stored value drives each group.
     */
    public static final String GS_TIMEAXIS_BG_COLOR = "GridScheduleAxisColor";
    public static final String GS_LOCATIONAXIS_BG_COLOR = "GridScheduleAxisColor";
    public static final String GS_AXIS_BG_COLOR = "GridScheduleAxisColor";
    public static final String GS_AXIS_TEXT_COLOR = "GridAxisTextColor";
    public static final String GS_DIVIDER_COLOR = "GridAxisTextColor";
    public static final String GS_TIMEAXIS_TEXT_COLOR = "GridAxisTextColor";
    public static final String GS_LOCATIONAXIS_TEXT_COLOR = "GridAxisTextColor";
    public static final String GS_UNIT_OF_TIME = "EventGridScheduleTimeInterval";

    public static final String WEATHER_SUMMARY_TEXT_COLOR = "WeatherSummaryTextColor";
}
