/*
 * Builds the skin a home-screen widget draws with, from that widget's own preferences.
 * getCurrentResourceSkin picks either a builder-assembled custom skin or one of the preset skin
 * classes, then always passes the result through setCustomSkinElements. That method overlays the
 * day header, colour symbol, date icon, right buttons and toolbar icons, each chosen by a stored
 * int used as a column into BACKGROUND_RESOURCES. getRightButtonResource and
 * mapButtonPreferenceToResource turn button settings into drawables. getCurrentUriSkin points a
 * skin at image files in a folder on external storage, and skinExists looks for a provider-named
 * background file there or in the app's private files; getCurrentSDFolder creates its folder on
 * every call.
 */
package com.fenrevel.agenda.skin.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.fenrevel.agenda.AgendaConstants;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.data.Agenda;
import com.fenrevel.agenda.skin.ResourceSkin;
import com.fenrevel.agenda.skin.UriSkin;
import com.fenrevel.agenda.skin.impl.BubbleResourceSkin;
import com.fenrevel.agenda.skin.impl.ChromeResourceSkin;
import com.fenrevel.agenda.skin.impl.ClassicResourceSkin;
import com.fenrevel.agenda.skin.impl.CustomSkinBuilder;
import com.fenrevel.agenda.skin.impl.CustomUriSkinBuilder;
import com.fenrevel.agenda.skin.impl.DarkSquareResourceSkin;
import com.fenrevel.agenda.skin.impl.LightSquareResourceSkin;
import com.fenrevel.agenda.skin.impl.NewResourceSkin;
import com.fenrevel.agenda.skin.impl.PlainResourceSkin;
import com.fenrevel.agenda.skin.impl.SemiWhiteResourceSkin;
import com.fenrevel.agenda.skin.impl.WhiteResourceSkin;
import com.fenrevel.agenda.util.AWPreferenceUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SkinHelper {
	
	/**
	 * getCurrentUriSkin appends these names to the skin folder path; the row, colour, right-button
	 * and day-header names have no extension, so the URIs built from them end without one.
	 */
	public static final String FILENAME_MIDDLE_BACKGROUND = "middle_bg.9.png";
	public static final String FILENAME_HEADER_BACKGROUND = "header_bg.9.png";
	public static final String FILENAME_FOOTER_BACKGROUND = "footer_bg.9.png";
	public static final String FILENAME_ICON_BACKGROUND = "date_icon_bg.9.png";
	public static final String FILENAME_ROW_BACKGROUND = "row_bg";
	public static final String FILENAME_COLOR_BACKGROUND = "color_bg";
	public static final String FILENAME_TOOLBAR_ICON_1 = "toolbar_icon_1.png";
	public static final String FILENAME_TOOLBAR_ICON_2 = "toolbar_icon_2.png";
	public static final String FILENAME_TOOLBAR_ICON_3 = "toolbar_icon_3.png";
	public static final String FILENAME_RIGHT_BUTTON_1 = "right_button_top_bg";
	public static final String FILENAME_RIGHT_BUTTON_2 = "right_button_bottom_bg";

	public static final String FILENAME_DAY_HEADER_BACKGROUND  = "day_header_bg";

	
	/**
	 * These match the first three columns of row 2 of BACKGROUND_RESOURCES: classic, bubble and
	 * red date icons.
	 */
	public static final int DATE_ICON_CLASSIC = 0;
	public static final int DATE_ICON_BUBBLE = 1;
	public static final int DATE_ICON_RED = 2;

	//skins
	public static final int SKIN_PLAIN = 0;
	/**
	 * Each skin id is the column of that skin's drawable in rows 0, 3 and 4 of
	 * BACKGROUND_RESOURCES. For example, DARK_SQUARE 7 gives bg_dark_square_0_1 in the middle row,
	 * and NEW 11 gives skinmiddle. Ids 6, 9 and 10 have no constant.
	 */
	public static final int SKIN_CLASSIC = 1;
	public static final int SKIN_BUBBLE = 2;
	public static final int SKIN_G_CHROME = 3;
	public static final int SKIN_WHITE = 4;
	public static final int SKIN_SEMI_WHITE = 5;
	public static final int SKIN_DARK_SQUARE = 7;
	public static final int SKIN_LIGHT_SQUARE = 8;
	public static final int SKIN_NEW = 11;

	//row backgrounds
	public static final int ROW_BG_NO_PADDING = 0;
	/**
	 * Columns of row 1 of BACKGROUND_RESOURCES: 1 gives the row background with 3px padding.
	 */
	public static final int ROW_BG_PADDING = 1;

	//icons
	public static final int ICON_ADD = 0;
	/**
	 * ICON values are columns of row 6 of BACKGROUND_RESOURCES, the same numbers that
	 * mapButtonPreferenceToResource accepts. QUICK_CALENDAR 4 and TASK 6 both resolve to
	 * ic_menu_agenda, and 7 to 9 come from the platform's own drawables.
	 */
	public static final int ICON_PREFERENCES = 1;
	public static final int ICON_REFRESH = 2;
	public static final int ICON_UBER = 3;
	public static final int ICON_QUICK_CALENDAR = 4;
	public static final int ICON_CALENDAR = 5;
	public static final int ICON_TASK = 6;
	public static final int ICON_SWITCH_LAYOUT = 7;
	public static final int ICON_UP = 8;
	public static final int ICON_DOWN = 9;

	
	/**
	 * The row is the kind of element: 0 middle, 1 row, 2 date icon, 3 footer, 4 header, 5 colour
	 * symbol, 6 toolbar and action icons, 7 right button, 8 day header. The column is a stored
	 * preference int. Rows have 12, 3, 8, 12, 12, 10, 10, 2 and 8 entries, and lookups do no
	 * bounds check, so a stored column past a row's end throws ArrayIndexOutOfBoundsException.
	 */
	public static final	int[][] BACKGROUND_RESOURCES = new int[][]{
		new int[]{
				R.drawable.middle_bg_plain,
				R.drawable.middle_bg_classic,
				R.drawable.middle_bg_bubble,
				R.drawable.middle_bg_g_chrome,
				R.drawable.middle_bg_white,
				R.drawable.middle_bg_semi_white,
				R.drawable.full_bg_dark,	
				R.drawable.bg_dark_square_0_1,
				R.drawable.bg_light_square_0_1,
				R.drawable.bg_dark_square,
				R.drawable.bg_white_square,
				R.drawable.skinmiddle
		},
		new int[]{
				R.drawable.row_bg_white_no_padding,
				R.drawable.row_bg_white_padding_3px,
				R.drawable.row_bg_white_no_padding,
		},
		new int[]{
				R.drawable.date_icon_classic,
				R.drawable.date_icon_bubble,
				R.drawable.date_icon_red,
				R.drawable.date_icon_blue, 
				R.drawable.date_icon_green,
				R.drawable.date_icon_purple,
				R.drawable.date_icon_yellow,
				R.drawable.empty_color_nine,
		},
		new int[]{
				R.drawable.footer_bg_plain,
				R.drawable.footer_bg_classic,
				R.drawable.header_footer_bg_bubble,
				R.drawable.header_footer_bg_g_chrome,
				R.drawable.middle_bg_white,
				R.drawable.middle_bg_semi_white,
				R.drawable.full_bg_dark,
				R.drawable.bg_dark_square_0_2,
				R.drawable.bg_light_square_0_2,
				R.drawable.bg_dark_square,
				R.drawable.bg_white_square,
				R.drawable.skinbottom
				
		},
		new int[]{
				R.drawable.header_bg_plain,	
				R.drawable.header_bg_classic,
				R.drawable.header_footer_bg_bubble,
				R.drawable.header_footer_bg_g_chrome,
				R.drawable.middle_bg_white,
				R.drawable.middle_bg_semi_white,
				R.drawable.full_bg_dark,
				R.drawable.bg_dark_square_0_0,
				R.drawable.bg_light_square_0_0,
				R.drawable.bg_dark_square,
				R.drawable.bg_white_square,
				R.drawable.skintop
				
		}, 
		new int[]{
				R.drawable.color_square_pad_none,
				R.drawable.color_dot_pad_none,
				R.drawable.color_triangle_pad_up_none,
				R.drawable.color_triangle_pad_right_none,
				R.drawable.color_triangle_pad_down_none,
				R.drawable.color_triangle_pad_left_none,
				R.drawable.color_rect_pad_left,
				R.drawable.color_short_rect_pad_left,
				R.drawable.color_rounded_rect_pad_left,
				R.drawable.color_rect_pad_none,
		},
		new int[]{
				R.drawable.ic_menu_add,
				R.drawable.ic_menu_preferences,
				R.drawable.ic_menu_refresh,
				R.drawable.ic_menu_moreoverflow,
				R.drawable.ic_menu_agenda,
				R.drawable.ic_menu_my_calendar,
				R.drawable.ic_menu_agenda,
				android.R.drawable.ic_menu_revert,
				android.R.drawable.ic_media_previous,
				android.R.drawable.ic_media_next,
		},
		new int[]{
				R.drawable.right_button_bg_thin_ufo,
				R.drawable.right_button_bg_wide_ufo,
		},
		new int[]{		
				R.drawable.day_header_fade_right_pad_3px,
				R.drawable.day_header_fade_right_pad_none,
				R.drawable.color_rect_pad_both,
				R.drawable.color_rect_pad_none,
				R.drawable.day_header_fade_right_more_pad_3px,
				R.drawable.day_header_fade_right_more_pad_none,
				R.drawable.day_header_fade_right_rounded_pad_3px,
				R.drawable.day_header_fade_right_rounded_pad_none,
		},


	};


	/**
	 * Shape ids are columns of row 5; the default colour symbol 6 in setCustomSkinElements is
	 * RECTANGLE, which is color_rect_pad_left.
	 */
	public static final int SQUARE = 0;
	public static final int CIRCLE = 1;
	public static final int TRIANGLE_UP = 2;
	public static final int TRIANGLE_RIGHT = 3;
	public static final int TRIANGLE_DOWN = 4;
	public static final int TRIANGLE_LEFT = 5;
	public static final int RECTANGLE = 6;
	public static final int SHORT_RECTANGLE = 7;
	public static final int ROUNDED_RECTANGLE = 8;
	public static final int THICK_RECTANGLE = 9;

	public static final int ROW_COLOR_RECT_PAD_LEFT = 0;
	public static final int ROW_COLOR_RECT_PAD_NONE = 1;
	public static final int ROW_COLOR_DOT_PAD_NONE = 2;

	
	/**
	 * Columns 0 to 3 of row 8; columns 4 to 7, the "more" and rounded fades, have no constant
	 * here.
	 */
	public static final int DAY_HEADER_FADE_RIGHT_PAD_BOTH = 0;
	public static final int DAY_HEADER_FADE_RIGHT_PAD_NONE = 1;
	public static final int DAY_HEADER_FILL_RIGHT_PAD_BOTH = 2;
	public static final int DAY_HEADER_FILL_RIGHT_PAD_NONE = 3;
	
	/**
	 * Columns of row 7. getRightButtonResource uses a stored 0 or 1 directly and treats 2 as a
	 * separate mode.
	 */
	public static final int RIGHT_BUTTON_THIN_UFO = 0;
	public static final int RIGHT_BUTTON_WIDE_UFO = 1;

	
	private static final String TAG = "SkinHelper";
	
	
	/**
	 * Returns null whenever external storage is not mounted, so callers must handle a missing
	 * skin.
	 */
	public static UriSkin getCurrentUriSkin(Context context, int appWidgetId) {
		CustomUriSkinBuilder skinBuilder = new CustomUriSkinBuilder();
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			SkinHelper.getCurrentSDFolder();
			String skinfileName = "test";
			// The folder is SD_CARD_DIR followed by the fixed name "test" and a separator, and
			// every file name below is appended to it.
			String skinDir = AgendaConstants.SD_CARD_DIR.concat(skinfileName.concat(File.separator));
			
			
			// createNewSkin runs before any setter, and getSkin hands back what the setters
			// filled.
			skinBuilder.createNewSkin();
			skinBuilder.setColorBackground(Uri.parse(Agenda.getContentUri(context.getPackageName()).toString().concat(skinDir.concat(FILENAME_COLOR_BACKGROUND))));
			skinBuilder.setDayRowBackground(Uri.parse(skinDir.concat(FILENAME_DAY_HEADER_BACKGROUND)));
			skinBuilder.setFooterBackground(Uri.parse("file://".concat(skinDir.concat(FILENAME_FOOTER_BACKGROUND))));
			skinBuilder.setHeaderBackground(Uri.parse(skinDir.concat(FILENAME_HEADER_BACKGROUND)));
			skinBuilder.setIconBackground(Uri.parse(skinDir.concat(FILENAME_ICON_BACKGROUND)));
			skinBuilder.setMiddleBackground(Uri.parse(skinDir.concat(FILENAME_MIDDLE_BACKGROUND)));
			skinBuilder.setRightButtonBackground1(Uri.parse(skinDir.concat(FILENAME_RIGHT_BUTTON_1)));
			skinBuilder.setRightButtonBackground2(Uri.parse(skinDir.concat(FILENAME_RIGHT_BUTTON_2)));
			skinBuilder.setRowBackground(Uri.parse(skinDir.concat(FILENAME_ROW_BACKGROUND)));
			skinBuilder.setToolbarButtonIcon1(Uri.parse(skinDir.concat(FILENAME_TOOLBAR_ICON_1)));
			skinBuilder.setToolbarButtonIcon2(Uri.parse(skinDir.concat(FILENAME_TOOLBAR_ICON_2)));
			skinBuilder.setToolbarButtonIcon3(Uri.parse(skinDir.concat(FILENAME_TOOLBAR_ICON_3)));
			
			return skinBuilder.getSkin();

		}
		return null;
	}

	/**
	 * Reads this widget's own preferences, so two widgets can show different skins. The custom
	 * flag wins over the stored skin name.
	 */
	public static ResourceSkin getCurrentResourceSkin(Context context, int appWidgetId){
		SharedPreferences preferences = AWPreferenceUtils.fetchPreferences(context, appWidgetId);
		String currentSkin = preferences.getString(context.getString(R.string.current_skin_uri), context.getString(R.string.array_new_skin));
		ResourceSkin skin;
		// decide skin
		boolean usingCustom = preferences.getBoolean(context.getString(R.string.use_custom_skin_uri), false);
		// Each custom column defaults to 0, giving the plain middle, footer and header and the
		// classic date icon. setCustomSkinElements later sets the icon again from the same key and
		// default, so the value is unchanged.
		if(usingCustom){
			//using custom skin
			CustomSkinBuilder skinBuilder = new CustomSkinBuilder();
			skinBuilder.createNewSkin();
			
			skinBuilder.setMiddleBackground(SkinHelper.BACKGROUND_RESOURCES[0][preferences.getInt(context.getString(R.string.middle_background_uri), 0)]);
			skinBuilder.setFooterBackground(SkinHelper.BACKGROUND_RESOURCES[3][preferences.getInt(context.getString(R.string.footer_background_uri), 0)]);
			skinBuilder.setHeaderBackground(SkinHelper.BACKGROUND_RESOURCES[4][preferences.getInt(context.getString(R.string.header_background_uri), 0)]);
			skinBuilder.setIconBackground(SkinHelper.BACKGROUND_RESOURCES[2][preferences.getInt(context.getString(R.string.icon_background_uri), 0)]);
			skin = setCustomSkinElements(context, preferences, skinBuilder.getSkin());
		}
		else if(currentSkin.equals(context.getString(R.string.array_skin_default_value))) {
			skin = new PlainResourceSkin();
			skin = setCustomSkinElements(context, preferences, skin);
		} else if(currentSkin.equals(context.getString(R.string.array_skin_classic_value))) {
			skin = new ClassicResourceSkin();
			skin = setCustomSkinElements(context, preferences, skin);
		} else if(currentSkin.equals(context.getString(R.string.array_skin_chrome_value))) {
			skin = new ChromeResourceSkin();
			skin = setCustomSkinElements(context, preferences, skin);
		} else if(currentSkin.equals(context.getString(R.string.array_skin_white_value))){
			skin = new WhiteResourceSkin();
			skin = setCustomSkinElements(context, preferences, skin);
		} else if(currentSkin.equals(context.getString(R.string.array_skin_semi_white_value))){
			skin = new SemiWhiteResourceSkin();
			skin = setCustomSkinElements(context, preferences, skin);
		} else if(currentSkin.equals(context.getString(R.string.array_skin_dark_square_value))) {
			skin = new DarkSquareResourceSkin();
			skin = setCustomSkinElements(context, preferences, skin);
		} else if(currentSkin.equals(context.getString(R.string.array_skin_light_square_value))) {
			skin = new LightSquareResourceSkin();
			skin = setCustomSkinElements(context, preferences, skin);
		} else if(currentSkin.equals(context.getString(R.string.array_skin_bubble_value))) {
			skin = new BubbleResourceSkin();
			skin = setCustomSkinElements(context, preferences, skin);
		} else {
			// Any stored name that matches no preset value falls through to here.
			skin = new NewResourceSkin();
			skin = setCustomSkinElements(context, preferences, skin);
		}
		return skin;
	}
	
	/**
	 * Modifies and returns the same skin instance. With no stored values the defaults are: day
	 * header 0 (fade right with 3px padding), colour symbol 6 (left-padded rectangle) and date
	 * icon 0 (classic).
	 */
	private static ResourceSkin setCustomSkinElements(Context context, SharedPreferences preferences, ResourceSkin skin) {
		skin.setDayRowBackground(SkinHelper.BACKGROUND_RESOURCES[8][preferences.getInt(context.getString(R.string.day_header_background_uri), 0)]);
		skin.setColorBackground(SkinHelper.BACKGROUND_RESOURCES[5][preferences.getInt(context.getString(R.string.global_color_symbol_uri), 6)]);
		skin.setIconBackground(SkinHelper.BACKGROUND_RESOURCES[2][preferences.getInt(context.getString(R.string.icon_background_uri), 0)]);

		// The defaults are 4 and 3. In follow-action mode 2, the first button then gets row 6
		// column 4 (ic_menu_agenda) and the second gets column 3 (ic_menu_moreoverflow).
		int firstButtonPreference = preferences.getInt(context.getString(R.string.right_button_one_click_action_uri), 4);
		int secondButtonPreference = preferences.getInt(context.getString(R.string.right_button_two_click_action_uri), 3);

		skin.setRightButtonBackground1(getRightButtonResource(context, preferences, firstButtonPreference));
		skin.setRightButtonBackground2(getRightButtonResource(context, preferences, secondButtonPreference));

		// The bottom toolbar defaults 0, 1, 2 give add, preferences and refresh. The top toolbar
		// defaults 0, 1, 3 swap refresh for the overflow icon.
		skin.setToolbarButtonIcon1(SkinHelper.BACKGROUND_RESOURCES[6][preferences.getInt(context.getString(R.string.custom_skin_toolbar_button_icon_1_uri), 0)]);
		skin.setToolbarButtonIcon2(SkinHelper.BACKGROUND_RESOURCES[6][preferences.getInt(context.getString(R.string.custom_skin_toolbar_button_icon_2_uri), 1)]);
		skin.setToolbarButtonIcon3(SkinHelper.BACKGROUND_RESOURCES[6][preferences.getInt(context.getString(R.string.custom_skin_toolbar_button_icon_3_uri), 2)]);

		skin.setTopToolbarButtonIcon1(SkinHelper.BACKGROUND_RESOURCES[6][preferences.getInt(context.getString(R.string.custom_skin_top_toolbar_button_icon_1_uri), 0)]);
		skin.setTopToolbarButtonIcon2(SkinHelper.BACKGROUND_RESOURCES[6][preferences.getInt(context.getString(R.string.custom_skin_top_toolbar_button_icon_2_uri), 1)]);
		skin.setTopToolbarButtonIcon3(SkinHelper.BACKGROUND_RESOURCES[6][preferences.getInt(context.getString(R.string.custom_skin_top_toolbar_button_icon_3_uri), 3)]);
		
		return skin;
	}
	
	/**
	 * Mode 0 or 1 selects the thin or wide button from row 7, whatever the click action is. Any
	 * other mode but 2, for example 3 or a negative value, indexes past row 7 and throws.
	 */
	private static int getRightButtonResource(Context context, SharedPreferences preferences, int buttonPreference){
		int customSkinRightButton = preferences.getInt(context.getString(R.string.custom_skin_right_button_background_uri), 0);
		// value 2 means the button background follows its click action
		if(customSkinRightButton == 2){
			return mapButtonPreferenceToResource(buttonPreference);
		} else {
			return SkinHelper.BACKGROUND_RESOURCES[7][customSkinRightButton];
		}
	}
	
	/**
	 * Values 0 to 9 return the row 6 icon in the same column. -1 and every other value give the
	 * thin button background from row 7, so this lookup cannot go out of bounds.
	 */
	public static int mapButtonPreferenceToResource(int preferenceNumber){
		switch(preferenceNumber){
			case 0:
				return SkinHelper.BACKGROUND_RESOURCES[6][0];
			case 1:
				return SkinHelper.BACKGROUND_RESOURCES[6][1];
			case 2:
				return SkinHelper.BACKGROUND_RESOURCES[6][2];
			case 3:
				return SkinHelper.BACKGROUND_RESOURCES[6][3];
			case 4:
				return SkinHelper.BACKGROUND_RESOURCES[6][4];
			case 5:
				return SkinHelper.BACKGROUND_RESOURCES[6][5];
			case 6:
				return SkinHelper.BACKGROUND_RESOURCES[6][6];
			case 7:
				return SkinHelper.BACKGROUND_RESOURCES[6][7];
			case 8:
				return SkinHelper.BACKGROUND_RESOURCES[6][8];
			case 9:
				return SkinHelper.BACKGROUND_RESOURCES[6][9];
			case -1:
			default:
				return SkinHelper.BACKGROUND_RESOURCES[7][0];
		}
	}
	
	/**
	 * An id with no provider info returns false. The searched name is the provider class name with
	 * "container_bg_port.png" appended directly, so a.b.P gives "a.b.Pcontainer_bg_port.png".
	 */
	public static boolean skinExists(Context context ,int appWidgetId, boolean useSdCard) {
		AppWidgetManager wman = AppWidgetManager.getInstance(context);

		AppWidgetProviderInfo info = wman.getAppWidgetInfo(appWidgetId);

		if (info != null) {
			String bgFileName = info.provider.getClassName() + "container_bg_port.png";

			File target = null;
			String state = Environment.getExternalStorageState();

			// The card is searched only when it is mounted and useSdCard is set. Otherwise,
			// including when useSdCard is set but the card is unmounted, the app's private files
			// are searched.
			if (Environment.MEDIA_MOUNTED.equals(state) && useSdCard) {
				// We can read and write the media
				target = SkinHelper.getCurrentSDFolder();
				// does file exists
				String filesString[] = target.list();

				// File.list returns null when the folder is not a directory or cannot be read, so
				// this counts as no skin.
				if (filesString == null) {
					return false;
				}

				// A name missing from the card gives false at the end; this branch never falls
				// back to private files.
				List<String> files = Arrays.asList(filesString);
				if (files.indexOf(bgFileName) >= 0) {
					return true;
				}

			}
			else {

				// does file exists
				List<String> files = Arrays.asList(context.fileList());

				if (files.indexOf(bgFileName) >= 0) {
					return true;
				}				
			}

			return false;
		}

		return false;
	}

	/**
	 * The two constants are joined with no separator added. The result of mkdirs is ignored, so
	 * the returned File may name a folder that does not exist; skinExists handles that case
	 * through the null result of list.
	 */
	public static File getCurrentSDFolder() {
		String dirPath = AgendaConstants.SD_CARD_DIR
				+ AgendaConstants.CURRENT_DIR;

		File dir = new File("" + dirPath);
		dir.mkdirs();
		return dir;
	}



}
