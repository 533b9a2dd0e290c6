/*
 * Holds the app's fixed values in one place, so that every class that stores or reads one uses the
 * same text. These are Bundle, Intent and SharedPreferences key names, fragment tags, broadcast
 * action names, analytics category, action, label and event names, worker parameter keys, and a
 * few numeric codes and durations. Nothing is computed and no state changes after class loading. A
 * value written under one of these keys can only be read back by code that uses the identical
 * string, so renaming a value breaks anything already saved under the old text.
 */
package com.jalmero.vdpfiles.model;

/**
 * Every field is public static final. The String and primitive fields are set from literals, so
 * Java treats them as compile-time constants and copies their values into each class that uses
 * them. After a value changes, every class that depends on it must be recompiled, or it keeps the
 * old value.
 */
public class Constants
{
    public static final String TAG = "AAAAA";
    public static final String ARGS_KEY_EMPTY_FIELD = "";
    /**
     * Unlike most keys here, this value contains a space instead of an underscore. Bundle and
     * Intent keys may be any string, so it still works, but only when both the writer and the
     * reader refer to this constant rather than retyping the text.
     */
    public static final String ARGS_KEY_SHOW_INSTRUCTION = "show instruction";
    public static final String ARGS_KEY_IS_TUTORIAL_GUIDE = "is_tutorial_guide";
    public static final String ARGS_KEY_SHOW_HOME = "show_home";
    public static final String ARGS_KEY_HIDE_MENU = "hide_menu";
    /**
     * The channel id is a String made only of digits. It is compared as text, so another channel
     * id with the same digits would clash, but a numeric id would not.
     */
    public static final String ARGS_KEY_NOTIF_CHANNEL_ID = "125674";
    public static final String ARGS_KEY_NOTIF_CHANNEL_ID_LOCAL = "notif_channel_vdp_local_notif";
    /**
     * The type is CharSequence, not String, so this field is not a compile-time constant and is
     * read from this class at run time. Android's NotificationChannel constructor takes a
     * CharSequence name, so the field can be passed to it directly.
     */
    public static final CharSequence ARGS_KEY_NOTIF_CHANNEL_NAME = "Download progress notification";
    public static final CharSequence ARGS_KEY_NOTIF_CHANNEL_NAME_LOCAL = "System notification";
    /**
     * This is a SimpleDateFormat pattern: "dd" gives a two-digit day, "MMMM" gives the full month
     * name in the formatter's locale, and "yyyy" gives a four-digit year, with a comma after the
     * month. The field is a CharSequence, so it needs toString() before it can go to the
     * SimpleDateFormat(String) constructor.
     */
    public static final CharSequence ARGS_KEY_DATE_FORMAT = "dd MMMM, yyyy";
    public static final String ARGS_KEY_IS_SERVICE_STOPPED = "is_service_stopped";
    /**
     * These five characters are only the start of a word. A contains() test with them matches any
     * text that includes them anywhere, not just one exact host name.
     */
    public static final String ARGS_KEY_YOUTUBE = "youtu";
    public static final String ARGS_KEY_TUTORIAL_FILE_NAME = "VDP - Private Office Documents Pro File Manager HD - Sample video to download";
    /**
     * This is the two-letter ISO 639-1 code for English, the form that java.util.Locale accepts as
     * a language argument.
     */
    public static final String ARGS_KEY_LANG = "en";
    /**
     * This is three ASCII full stops with a length of 3, not the single ellipsis character. Text
     * cut to n characters with this appended is n + 3 characters long.
     */
    public static final String ARGS_KEY_THREE_POINT = "...";
    public static final String ARGS_KEY_SUBNAME = "subname";
    /**
     * The absolute directory path has no trailing separator. A child path must be built as this
     * value + "/" + name, or the name is joined straight onto the last folder name.
     */
    public static final String ARGS_KEY_VDP_DIRECTORY = "/storage/emulated/0/VideoDownloaderPro";
    /**
     * The three insert-mode values differ from each other. However, "copy_paste" is also the text
     * of ARGS_KEY_GA_ACTION_COPY_PASTE and COPY_PASTE, and "share" is also the text of
     * ARGS_KEY_GA_ACTION_SHARE, so equals() cannot tell those constants apart.
     */
    public static final String ARGS_KEY_INSERT_MODE_COPY_PASTE = "copy_paste";
    public static final String ARGS_KEY_INSERT_MODE_SHARE = "share";
    public static final String ARGS_KEY_INSERT_MODE_INAPP_BROWSER = "inapp_browser";
    public static final String ARGS_KEY_INSERT_MODE_TIME_LABEL = "insert_mode_time_label";
    public static final String ARGS_KEY_START_TAB = "start_tab";
    public static final String ARGS_KEY_INSERT_MODE = "mode";
    /**
     * The start and stop values are distinct strings, so an equals() check on one never matches
     * the other.
     */
    public static final String ARGS_KEY_START_ACTION = "service_start_action";
    public static final String ARGS_KEY_STOP_ACTION = "service_stop_action";
    /**
     * This is a Bundle key for a list. The object stored under it must be Parcelable or
     * Serializable to survive being saved into the Bundle.
     */
    public static final String ARGS_KEY_BUNDLE_DOWNLOAD_QUEUE = "array_list_download_queue";
    public static final String ARGS_KEY_BUNDLE_CURRENT_DOWNLOAD_OBJECT = "current_download_object";
    /**
     * These five fragment tags all have different values, so FragmentManager.findFragmentByTag
     * with one of them never returns a dialog shown under another.
     */
    public static final String ARGS_KEY_DIALOG_FRAGMENT_TAG_RENAME_FILE = "dialog_fragment_tag_rename_file";
    public static final String ARGS_KEY_DIALOG_FRAGMENT_TAG_CREATE_DIRECTORY = "dialog_fragment_tag_create_directory";
    public static final String ARGS_KEY_DIALOG_FRAGMENT_TAG_CONFIRM_DELETE = "dialog_fragment_tag_confirm_delete";
    public static final String ARGS_KEY_DIALOG_FRAGMENT_TAG_NO_YOUTUBE = "dialog_fragment_tag_no_youtube";
    public static final String ARGS_KEY_DIALOG_FRAGMENT_TAG_REQUEST_PERMISSIONS = "dialog_fragment_request_permissions";
    public static final String ARGS_KEY_BUNDLE_ARRAY_LIST_FILE_MANAGER_ITEMS = "bundle_array_list_file_manager_items";
    /**
     * These four fragment names are distinct strings, so each one identifies a single fragment
     * when used as a tag or as a saved-state value.
     */
    public static final String ARGS_KEY_FRAGMENT_PROGRESS = "fragment_progress";
    public static final String ARGS_KEY_FRAGMENT_PROCESSING = "fragment_processing";
    public static final String ARGS_KEY_FRAGMENT_FILE_MANAGER = "fragment_file_manager";
    public static final String ARGS_KEY_FRAGMENT_SEARCH = "fragment_search";
    public static final String ARGS_KEY_BUNDLE_ARRAY_LIST_DIRECTORY_PATH_ELEMENTS = "bundle_array_list_directory_path_elements";
    /**
     * "position" is a short, general word. Any other code that writes this same word into the same
     * Bundle would overwrite this entry.
     */
    public static final String ARGS_KEY_POSITION = "position";
    public static final String ARGS_KEY_ARGUMENT_PAGE_NUMBER = "argument_page_number";
    public static final String ARGS_KEY_ARGUMENT_PAGE_NUMBER_ANALYTIC_LOGS = "argument_page_number_analytic_logs";
    public static final String TUTORIAL_URL = "tutorial_url";
    public static final String ARGS_KEY_DOWNLOAD_OBJECT = "download_object";
    public static final String ARGS_KEY_DOWNLOAD_OBJECT_USER_CHOICE = "download_object_user_choice";
    public static final String ARGS_KEY_SHARED_PREFS_QUALITY = "shared_prefs_quality";
    public static final String ARGS_KEY_BUNDLE_FILE_MANAGER_POSITION = "bundle_file_manager_position";
    public static final String ARGS_KEY_BUNDLE_FILE_MANAGER_ITEM = "bundle_file_manager_item";
    public static final String ARGS_KEY_DIRECTORY_MAP = "directory_map";
    public static final String ARGS_KEY_DONT_OPEN_VIDEODOWNLOADPRO_DIRECTORY = "dont_open_videodownloaderpro_directory";
    public static final String ARGS_KEY_FILE_DOWNLOAD_TIME = "file_download_time";
    public static final String ARGS_KEY_FILE_LENGHT = "file_lenght";
    public static final String ARGS_KEY_SHARED_PREFS_INTERSTITIAL_AD_DISPLAY_MODE = "shared_prefs_interstitial_ad_display_mode";
    public static final String ARGS_KEY_SHARED_PREFS_SHOW_ANALYTIC_LOGS = "shared_prefs_show_analytic_logs";
    public static final String ARGS_KEY_SHARED_PREFS_ENABLE_PLUS = "shared_prefs_enable_plus";
    public static final String ARGS_KEY_APP_INSTALLED_TIME = "app_instaleed_time";
    /**
     * 24 hours × 60 minutes × 60 seconds × 1000 gives 86,400,000 milliseconds, the unit of
     * System.currentTimeMillis(), so it can be added to or compared with those timestamps
     * directly.
     */
    public static final long KEY_24_HOURS = 86400000L;
    /**
     * 28 × 86,400,000 gives 2,419,200,000 ms. That is above Integer.MAX_VALUE (2,147,483,647), so
     * the L suffix and the long type are required. Casting this value to int would wrap it to a
     * negative number.
     */
    public static final long KEY_28_DAYS = 2419200000L;
    /**
     * 7 × 86,400,000 gives 604,800,000 ms, exactly one quarter of the 28-day value. It would also
     * fit in an int, but it stays long to match the other durations in arithmetic.
     */
    public static final long KEY_7_DAYS = 604800000L;
    public static final String ARGS_KEY_PERMISSIONS_REQUEST_CODE = "permissions_request_code";
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_PATH = "shared_prefs_current_path";
    public static final String ARGS_KEY_SHARED_PREFS_FINISHED_FILES_BADGES = "shared_prefs_finished_files_badges";
    public static final String ARGS_KEY_CURRENT_FOLDER = "current_folder";
    public static final String ARGS_KEY_CURRENT_FRAGMENT = "current_fragment";
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_MODE_COPY_MOVE = "shared_prefs_current_mode_copy_move";
    public static final String ARGS_KEY_CURRENT_PATH = "current_path";
    public static final String ARGS_KEY_CURRENT_PARENT_PATH = "current_parent_path";
    public static final String ARGS_KEY_CURRENT_CHAIN = "current_chain";
    public static final String ARGS_KEY_FOUNDED_FILES = "founded_files";
    public static final String ARGS_KEY_SEARCH_COMBINATION = "search_combination";
    public static final String ARGS_KEY_LOCAL_NOTIF_MESSAGE = "local_notif_message";
    /**
     * The int literal is widened to long when assigned. Because it is negative, an == test against
     * any count, size or time that is zero or above never matches it.
     */
    public static final long CALCULATING_MARKER = -456804802;
    public static final String ARGS_KEY_APP_NAME = "savefrom-android";
    public static final String ARGS_KEY_ADJUST_KEY = "YOUR_ADJUST_APP_TOKEN";
    public static final String ARGS_KEY_ADJUST_EVENT_FIRST_DOWNLOAD = "YOUR_ADJUST_EVENT_TOKEN_FIRST_DOWNLOAD";
    public static final String ARGS_KEY_ADJUST_EVENT_FIRST_URL = "YOUR_ADJUST_EVENT_TOKEN_FIRST_URL";
    public static final String ARGS_KEY_BUNDLE_FILE_NAME = "file_name";
    /**
     * "true" is the text produced by Boolean.toString(true), and Boolean.parseBoolean returns true
     * for it. BUNDLE_KEY and ARGS_KEY_GA_LABEL_TRUE hold the same text, so equals() treats all
     * three as equal.
     */
    public static final String TRUE = "true";
    public static final String ARGS_KEY_SHARED_PREFS_TUTORIAL_SHOWN = "shared_prefs_events";
    public static final String ARGS_KEY_SHARED_PREFS_EVENT_FIRST_RUN = "shared_prefs_event_first_run";
    public static final String ARGS_KEY_SHARED_PREFS_EVENT_FIRST_URL = "shared_prefs_event_first_url";
    public static final String ARGS_KEY_SHARED_PREFS_EVENT_FIRST_DOWNLOAD = "shared_prefs_event_first_download";
    public static final String ARGS_KEY_SHARED_PREFS_EVENTS = "shared_prefs_events";
    /**
     * "ga_logs" and "firebase_logs" are different keys, so the two logging streams are stored
     * under separate entries.
     */
    public static final String ARGS_KEY_GA_LOGS = "ga_logs";
    public static final String ARGS_KEY_COUNT = "count";
    public static final String ARGS_KEY_ANALYTIC_EVENT_COPY_TO = "analytics_event_copy_to";
    public static final String ARGS_KEY_ANALYTIC_EVENT_DELETE = "analytic_event_delete";
    public static final String ARGS_KEY_ANALYTIC_EVENT_FILE_IN_DEFAULT_DIRECTORY_PLAY = "analytic_event_file_in_default_directory_play";
    public static final String ARGS_KEY_ANALYTIC_EVENT_MOVE_TO = "analytics_event_move_to";
    public static final String ARGS_KEY_ANALYTIC_EVENT_PLAY = "analytic_event_play";
    public static final String ARGS_KEY_ANALYTIC_EVENT_RENAME = "analytic_event_rename";
    public static final String ARGS_KEY_ANALYTIC_EVENT_SHARE = "analytic_event_share";
    public static final String ARGS_KEY_ANALYTIC_EVENT_TUTORIAL_PLAY = "analytic_event_tutorial_play";
    public static final String ARGS_KEY_GA_ACTION_LINK_INSERT_ERROR = "link_insert_error";
    /**
     * These are the analytics category names. Only the text matters to the receiving service, and
     * the constant names do not always match that text, so search for a category by its value.
     */
    public static final String ARGS_KEY_GA_CATEGORY_MAIN_PAGE = "main_page";
    public static final String ARGS_KEY_GA_CATEGORY_BOTTOM_BAR = "bottom_menu";
    public static final String ARGS_KEY_GA_CATEGORY_SYSTEM = "system";
    public static final String ARGS_KEY_GA_CATEGORY_DOWNLOAD_MANAGER = "download_manager";
    public static final String ARGS_KEY_GA_CATEGORY_FRAGMENT_FINISHED = "file_manager";
    public static final String ARGS_KEY_GA_CATEGORY_GALLERY = "gallery";
    public static final String ARGS_KEY_GA_CATEGORY_BROWSER_ERROR = "browser_error";
    public static final String ARGS_KEY_GA_CATEGORY_BROWSER = "browser";
    public static final String ARGS_KEY_GA_CATEGORY_VIDACHA = "vidacha";
    public static final String ARGS_KEY_GA_CATEGORY_TUTORIAL = "tutorial";
    /**
     * The action names follow. Several repeat the text of other constants, such as "share",
     * "copy_paste", "show" and "link_insert", so grouping events by value merges actions that
     * share the same text.
     */
    public static final String ARGS_KEY_GA_ACTION_LINK_PROCEEDED = "link_proceeded";
    public static final String ARGS_KEY_GA_ACTION_LINK_PROCEEDED_ERROR = "link_proceed_error";
    public static final String ARGS_KEY_GA_ACTION_LINK_INSERT = "link_insert";
    public static final String ARGS_KEY_GA_ACTION_LINK_INSERT_SHARE_YOUTUBE = "link_insert_share_youtube";
    public static final String ARGS_KEY_GA_ACTION_SESSION_START_SHARE = "session_start_share";
    public static final String ARGS_KEY_GA_ACTION_PUSH_ALLOWED = "push_allowed";
    public static final String ARGS_KEY_GA_ACTION_ERROR = "error";
    public static final String ARGS_KEY_GA_ACTION_BUTTON_PRESSED = "button_pressed";
    public static final String ARGS_KEY_GA_ACTION_CANCEL_DOWNLOAD = "cancel_download";
    public static final String ARGS_KEY_GA_ACTION_NO_STORAGE = "no_storage";
    public static final String ARGS_KEY_GA_ACTION_STORAGE_PERMITTED = "storage_permitted";
    public static final String ARGS_KEY_GA_ACTION_STOP_APP = "stop_app";
    public static final String ARGS_KEY_GA_ACTION_DOWNLOAD_ABORT = "download_abort";
    public static final String ARGS_KEY_GA_ACTION_RESUME_DOWNLOAD = "resume_download";
    public static final String ARGS_KEY_GA_ACTION_CLICK_DOWNLOAD = "click_download";
    public static final String ARGS_KEY_GA_ACTION_DELETE_DOWNLOAD = "delete_download";
    public static final String ARGS_KEY_GA_ACTION_SHOW = "show";
    public static final String ARGS_KEY_GA_ACTION_DOWNLOAD_BUTTON_PRESSED = "download_button_pressed";
    public static final String ARGS_KEY_GA_ACTION_DOWNLOAD_FINISHED = "download_finished";
    public static final String ARGS_KEY_GA_ACTION_PREFER_QUALITY = "prefer_quality";
    public static final String ARGS_KEY_GA_ACTION_PREFER_SPEED = "prefer_speed";
    public static final String ARGS_KEY_GA_ACTION_FRAGMENT_FINISHED_CLICK = "file_section";
    public static final String ARGS_KEY_GA_ACTION_OPEN = "open";
    public static final String ARGS_KEY_GA_ACTION_PLAY = "play";
    public static final String ARGS_KEY_GA_ACTION_RENAME = "rename";
    public static final String ARGS_KEY_GA_ACTION_DELETE = "delete";
    public static final String ARGS_KEY_GA_ACTION_SHARE = "share";
    public static final String ARGS_KEY_GA_ACTION_CREATE_FOLDER = "create_folder";
    public static final String ARGS_KEY_GA_ACTION_MOVE = "move";
    public static final String ARGS_KEY_GA_ACTION_COPY = "copy";
    public static final String ARGS_KEY_GA_ACTION_COPY_PASTE = "copy_paste";
    public static final String ARGS_KEY_GA_ACTION_BOOKMARKS_CLICK = "bookmarks_click";
    /**
     * The five step values differ only in their last digit. Building "step_" + n at run time for n
     * from 1 to 5 produces a string equal to the matching constant by equals(), but not one
     * guaranteed to be the same object under ==.
     */
    public static final String ARGS_KEY_GA_ACTION_STEP_1 = "step_1";
    public static final String ARGS_KEY_GA_ACTION_STEP_2 = "step_2";
    public static final String ARGS_KEY_GA_ACTION_STEP_3 = "step_3";
    public static final String ARGS_KEY_GA_ACTION_STEP_4 = "step_4";
    public static final String ARGS_KEY_GA_ACTION_STEP_5 = "step_5";
    public static final String ARGS_KEY_GA_CID_ADJUST_EVENTS = "cid_adjust_events";
    public static final String ARGS_KEY_FIREBASE_LOGS = "firebase_logs";
    /**
     * The event names from here through the vidacha entries use only lowercase letters, digits and
     * underscores, start with a letter, and are at most 35 characters long
     * ("main_page_link_insert_share_youtube"). This keeps them within Firebase Analytics'
     * 40-character limit for event names.
     */
    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_LINK_INSERT = "main_page_link_insert";
    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_LINK_INSERT_ERROR = "main_page_link_insert_error";
    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_LINK_INSERT_SHARE_YOUTUBE = "main_page_link_insert_share_youtube";
    public static final String ARGS_KEY_FIREBASE_SYSTEM_SESSION_START_SHARE = "system_session_start_share";
    public static final String ARGS_KEY_FIREBASE_SYSTEM_PUSH_ALLOWED = "system_push_allowed";
    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_BUTTON_PRESSED = "main_page_button_pressed";
    public static final String ARGS_KEY_FIREBASE_BROWSER_ERROR_NO_STORAGE = "browser_error_no_storage";
    public static final String ARGS_KEY_FIREBASE_SYSTEM_STORAGE_PERMITTED = "system_storage_permitted";
    public static final String ARGS_KEY_FIREBASE_BROWSER_ERROR_STOP_APP = "browser_error_stop_app";
    public static final String ARGS_KEY_FIREBASE_BROWSER_ERROR_DOWNLOAD_ABORT = "browser_error_download_abort";
    public static final String ARGS_KEY_FIREBASE_DOWNLOAD_MANAGER_RESUME_DOWNLOAD = "download_manager_resume_download";
    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_LINK_PROCEEDED = "main_page_link_proceeded";
    public static final String ARGS_KEY_FIREBASE_DOWNLOAD_MANAGER_DELETE_DOWNLOAD = "download_manager_delete_download";
    public static final String ARGS_KEY_FIREBASE_BOTTOM_BAR_FRAGMENT_BROWSER_SHOW = "browser_show";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_PROCESSING_CANCEL_DOWNLOAD = "file_section_cancel_download";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_PROCESSING_RESUME_DOWNLOAD = "file_section_resume_download";
    public static final String ARGS_KEY_FIREBASE_BOTTOM_BAR_FRAGMENT_FINISHED_CLICK = "bottom_menu_file_section_click";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_SHOW = "file_manager_open";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_PLAY_FILE = "file_manager_play";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_PLAY_FILE_GALLERY = "gallery_play";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_RENAME_FILE = "file_manager_rename";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_RENAME_FILE_GALLERY = "gallery_rename";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_DELETE_FILE = "file_manager_delete";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_DELETE_FILE_GALLERY = "gallery_delete";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_SHARE = "file_manager_share";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_SHARE_GALLERY = "gallery_share";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_CREATE_FOLDER = "file_manager_create_folder";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_MOVE_FILE = "file_manager_move";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_COPY_FILE = "file_manager_copy";
    public static final String ARGS_KEY_FIREBASE_TUTORIAL_STEP_1 = "tutorial_step_1";
    public static final String ARGS_KEY_FIREBASE_TUTORIAL_STEP_2 = "tutorial_step_2";
    public static final String ARGS_KEY_FIREBASE_TUTORIAL_STEP_3 = "tutorial_step_3";
    public static final String ARGS_KEY_FIREBASE_TUTORIAL_STEP_4 = "tutorial_step_4";
    public static final String ARGS_KEY_FIREBASE_TUTORIAL_STEP_5 = "tutorial_step_5";
    public static final String ARGS_KEY_FIREBASE_MAIN_PAGE_SHOW = "main_page_show";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_SCREEN_VIEW = "file_manager_screenview";
    public static final String ARGS_KEY_FIREBASE_FRAGMENT_FINISHED_SCREEN_VIEW_GALLERY = "gallery_screenview";
    public static final String ARGS_KEY_FIREBASE_DOWNLOAD_MANAGER_CANCEL_DOWNLOAD = "download_manager_cancel_download";
    /**
     * These two rating events differ only in their final digit, like the tutorial step names.
     */
    public static final String ARGS_KEY_FIREBASE_RATE_1 = "rate_1";
    public static final String ARGS_KEY_FIREBASE_RATE_2 = "rate_2";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_DOWNLOAD_BUTTON_PRESSED = "vidacha_download_button_pressed";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_DOWNLOAD_FINISHED = "vidacha_download_finished";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_ERROR_DOWNLOAD_ABORT = "vidacha_error_download_abort";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_ERROR_NOT_FOUND = "vidacha_error_not_found";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_ERROR_OTHER = "vidacha_error_other";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_QUALITY_CHANGED = "vidacha_quality_changed";
    public static final String ARGS_KEY_FIREBASE_VIDACHA_SHOW = "vidacha_show";
    /**
     * Each of these label values repeats the text of an action constant above, for example
     * "cancel_download", "download_abort" and "resume_download". Only the analytics field they are
     * sent in tells a label from an action.
     */
    public static final String ARGS_KEY_GA_LABEL_CANCEL_DOWNLOAD = "cancel_download";
    public static final String ARGS_KEY_GA_LABEL_NOT_FOUND = "not_found";
    public static final String ARGS_KEY_GA_LABEL_DOWNLOAD_ABORT = "download_abort";
    public static final String ARGS_KEY_GA_LABEL_CLICK = "click";
    public static final String ARGS_KEY_GA_LABEL_OTHER = "other";
    public static final String ARGS_KEY_GA_LABEL_RESUME_DOWNLOAD = "resume_download";
    public static final String ARGS_KEY_GA_LABEL_PLAY = "play";
    public static final String ARGS_KEY_GA_LABEL_TRUE = "true";
    /**
     * This is the string "0", not the number 0. Integer.parseInt on it gives 0, and comparing it
     * with an int requires parsing it first.
     */
    public static final String ARGS_KEY_GA_NO_DIMEN = "0";
    /**
     * These parameter keys are attached to analytics events. Each one is a separate short word, so
     * two of them can travel in the same Bundle without overwriting each other.
     */
    public static final String ARGS_KEY_PARAM_HOST = "host";
    public static final String ARGS_KEY_PARAM_CODE_RESPONSE = "code_response";
    public static final String ARGS_KEY_PARAM_NUMBER_OF_FILES = "number_of_files";
    public static final String ARGS_KEY_WORK_REQUEST_ID = "work_request_id";
    public static final String ARGS_KEY_PARAM_LINK_TEXT = "link_text";
    public static final String ARGS_KEY_PARAM_QUALITY = "quality";
    /**
     * Every worker parameter key starts with "worker_params_", and no other constant in this class
     * does. Because of that shared prefix, these keys cannot collide with the Bundle or preference
     * keys when they share a map.
     */
    public static final String ARGS_KEY_WORKER_PARAMS_IMAGE = "worker_params_image";
    public static final String ARGS_KEY_WORKER_PARAMS_URL = "worker_params_url";
    public static final String ARGS_KEY_WORKER_PARAMS_TITLE = "worker_params_title";
    public static final String ARGS_KEY_WORKER_PARAMS_SUBNAME = "worker_params_subname";
    public static final String ARGS_KEY_WORKER_PARAMS_NAME = "worker_params_name";
    public static final String ARGS_KEY_WORKER_PARAMS_FILESIZE = "worker_params_filesize";
    public static final String ARGS_KEY_WORKER_PARAMS_NO_AUDIO = "worker_params_no_audio";
    public static final String ARGS_KEY_WORKER_PARAMS_IS_CANCELED = "worker_params_is_canceled";
    public static final String ARGS_KEY_WORKER_PARAMS_DURATION = "worker_params_duration";
    /**
     * The sort codes run from 0 to 5, and each reverse order is exactly one above its forward
     * order. So value / 2 is the same for both members of a pair (SORT_NAME 2 and
     * SORT_NAME_REVERSE 3 both give 1), and value % 2 is 1 only for the reverse orders.
     */
    public static final int SORT_LAST_MODIFIED = 0;
    public static final int SORT_LAST_MODIFIED_REVERSE = 1;
    public static final int SORT_NAME = 2;
    public static final int SORT_NAME_REVERSE = 3;
    public static final int SORT_SIZE = 4;
    public static final int SORT_SIZE_REVERSE = 5;
    /**
     * This is a fixed nonzero int. Android's Service.startForeground rejects an id of 0, and this
     * value is not 0.
     */
    public static final int SERVICE_ID = 2355;
    public static final int SERVICE_PARAMETER = 1;
    /**
     * The value 5462 fits in 16 bits, so it stays below the 65535 limit that FragmentActivity
     * places on request codes passed through fragments.
     */
    public static final int NO_YOUTUBE_DIALOG_FRAGMENT_REQUEST_CODE = 5462;
    public static final int TARGET_FRAGMENT_REQUEST_CODE = 12356782;
    public static final String ARGS_KEY_BUNDLE_SHARE_YOUTUBE = "bundle_share_youtube";
    /**
     * This key's value is the word "true", the same text as TRUE. A Bundle entry written under
     * BUNDLE_KEY is therefore the same entry as one written under the string TRUE.
     */
    public static final String BUNDLE_KEY = "true";
    public static final String DIMENSION = "dimension";
    public static final String DIMENSION_5 = "5";
    /**
     * These short names repeat the text of existing analytics constants: LINK_PROCEEDED,
     * LINK_INSERT, COPY_PASTE and SHOW match the matching ARGS_KEY_GA_ACTION_ values, and BROWSER
     * matches ARGS_KEY_GA_CATEGORY_BROWSER. An event sent with either name of a pair is therefore
     * identical.
     */
    public static final String LINK_PROCEEDED = "link_proceeded";
    public static final String LINK_PROCEEDED_ERROR = "link_insert_error";
    public static final String LINK_INSERT_ERROR = "link_insert_error";
    public static final String LINK_INSERT = "link_insert";
    public static final String COPY_PASTE = "copy_paste";
    public static final String BROWSER = "browser";
    public static final String SHOW = "show";
    /**
     * These are the broadcast action strings. IntentFilter matches an action only by exact string
     * equality, and the six values all differ, so a receiver registered for one action never
     * receives the other five. None of them has a package prefix.
     */
    public static final String ARGS_KEY_INTENT_FILTER_BROADCAST_DOWNLOAD_PROGRESS = "intent_filter_broadcast_download_progress";
    public static final String ARGS_KEY_INTENT_FILTER_BROADCAST_DOWNLOAD_FINISHED = "intent_filter_broadcast_download_finished";
    public static final String ARGS_KEY_INTENT_FILTER_BROADCAST_FOUNDED_FILES = "intent_filter_broadcast_founded_files";
    public static final String ARGS_KEY_INTENT_FILTER_BROADCAST_NO_FREE_SPACE = "intent_filter_broadcast_no_free_space";
    public static final String ARGS_KEY_INTENT_FILTER_BROADCAST_LOCAL_NOTIF = "intent_filter_broadcast_local_notif";
    public static final String ARGS_KEY_INTENT_FILTER_BROADCAST_PRE_DOWNLOAD = "intent_filter_broadcast_pre_download";
    /**
     * These four preference keys, for the file now being downloaded, differ only in their last
     * word. Each keeps one attribute of that file under its own entry.
     */
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_DOWNLOAD_FILE_IS_NO_AUDIO = "shared_prefs_current_download_file_is_no_audio";
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_DOWNLOAD_FILE_TYPE = "shared_prefs_current_download_file_type";
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_DOWNLOAD_FILE_TITLE = "shared_prefs_current_download_file_title";
    public static final String ARGS_KEY_SHARED_PREFS_CURRENT_DOWNLOAD_FILE_SIZE = "shared_prefs_current_download_file_size";
    public static final String ARGS_KEY_SHARED_PREFS_SORTING = "shared_prefs_sorting";
    /**
     * This value is camelCase, unlike the lowercase keys around it. SharedPreferences and Bundle
     * lookups are case-sensitive, so "hasdownloads" would be a different entry.
     */
    public static final String HAS_DOWNLOADS = "hasDownloads";
    public static final String IS_INSTALL_TIME_SAVED = "is_install_time_saved";
    public static final String FINISHED = "finished";
    public static final String URL = "url";
    /**
     * The constant's name is shorter than the others, but its value starts with the same
     * "shared_prefs_" prefix as the other preference keys, so it fits the same naming pattern in
     * stored data.
     */
    public static final String ARGS_KEY_SHARED_IS_DOWNLOAD_IN_PROGRESS = "shared_prefs_is_download_in_progress";
}
