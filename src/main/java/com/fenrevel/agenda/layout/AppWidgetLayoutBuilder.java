/*
 * Assembles the RemoteViews of an agenda widget from that widget's own preferences. The
 * constructor loads the per-widget preferences, the provider class name, the row background colour
 * and transparency, and the bitmap and click helpers. Subclasses create the views field and then
 * call the protected helpers, each of which writes into it, so none of them may run while views is
 * null. setSkin must run before generateButtons, which draws its buttons from the skin's
 * backgrounds.
 */
package com.fenrevel.agenda.layout;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.evvefen.android.agenda.compat.AbsoluteFontSizeWrapper;
import com.fenrevel.agenda.R;
import com.fenrevel.agenda.layout.util.AgendaWidgetClickHelper;
import com.fenrevel.agenda.layout.util.BitmapHelper;
import com.fenrevel.agenda.preference.AgendaWidgetPreferenceHelper;
import com.fenrevel.agenda.skin.ResourceSkin;
import com.fenrevel.agenda.skin.util.SkinHelper;
import com.fenrevel.agenda.util.AWPreferenceUtils;
import com.threefiftynice.android.preference.ListPreferenceMultiSelect;

import java.util.Arrays;
import java.util.List;

public abstract class AppWidgetLayoutBuilder {
	private static final String TAG = AppWidgetLayoutBuilder.class.getName();
	
	/**
	 * Index 0 is the top toolbar and 1 the bottom; each pair holds the string resource of a
	 * preference key and that of its default, and is passed to Toolbar with the matching
	 * TOOLBAR_RESOURCES entry.
	 */
	public static final int[][] TOOLBARS = {
		{	R.string.primary_toolbar_elements_uri,
			R.string.primary_toolbar_elements_default
		},
		{	R.string.secondary_toolbar_elements_uri,
			R.string.secondary_toolbar_elements_default
		}
	};
	
	/**
	 * For each toolbar, rows 0 to 2 hold a button's view id, the preference key resource of its
	 * click action and the default action resource; row 3 holds only the date button's id and row
	 * 4 only its container's id, which updateCurrentDate reads as [3][0] and [4][0], so reordering
	 * rows breaks that lookup.
	 */
	public static final int[][][] TOOLBAR_RESOURCES = {
		{  // Top toolbar 
			{ R.id.toolbar_1_button_1, 
			  R.string.top_toolbar_button_1_click_action_uri,
			  R.string.toolbar_button_1_click_action_default
			},
			{ R.id.toolbar_1_button_2,
			  R.string.top_toolbar_button_2_click_action_uri,
			  R.string.toolbar_button_2_click_action_default
			},
			{ R.id.toolbar_1_button_3,
			  R.string.top_toolbar_button_3_click_action_uri,
			  R.string.toolbar_button_top_3_click_action_default
			},
			{ R.id.toolbar_1_current_date_button },
			{ R.id.current_date_container_1 }
		},
		{  // Bottom toolbar
			{ R.id.toolbar_2_button_1, 
			  R.string.toolbar_button_1_click_action_uri,
			  R.string.toolbar_button_1_click_action_default
			},
			{ R.id.toolbar_2_button_2,
			  R.string.toolbar_button_2_click_action_uri,
			  R.string.toolbar_button_2_click_action_default
			},
			{ R.id.toolbar_2_button_3,
			  R.string.toolbar_button_3_click_action_uri,
			  R.string.toolbar_button_3_click_action_default
			},
			{ R.id.toolbar_2_current_date_button },
			{ R.id.current_date_container_2 }
		}
	};
	
	/**
	 * Per-widget preferences, fetched for mAppWidgetId in the constructor.
	 */
	protected SharedPreferences mPrefs;
	
	protected int mAppWidgetId;
	
	protected Context mContext; 
	 
	/**
	 * Created by subclasses; every protected helper below writes into it.
	 */
	protected RemoteViews views;
	
	/**
	 * Class name of the widget's provider, or an empty string when the widget manager has no info
	 * for the id.
	 */
	protected String providerName;
	
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	
	protected BitmapHelper bitmapHelper;
	
	protected AgendaWidgetClickHelper agendaWidgetClickHelper;
	
	protected int mRowBackgroundColor;
	
	protected int mRowBackgroundTransparency;
	
	protected ResourceSkin skin;
	
	public AppWidgetLayoutBuilder(Context context, int appWidgetId, SharedPreferences prefs) {
		mContext = context.getApplicationContext();
		mAppWidgetId = appWidgetId;
		mPrefs = AWPreferenceUtils.fetchPreferences(mContext, appWidgetId);
		
		// set provider name
		try {
			// getAppWidgetInfo returns null for an id with no bound widget; dereferencing provider
			// then throws the NullPointerException caught below.
			providerName = AppWidgetManager.getInstance(mContext).
				getAppWidgetInfo(appWidgetId).provider.getClassName();
		} catch (NullPointerException e) {
			providerName = "";
		}
		
		// Both are ints with integer-resource defaults; setRowBackgroundResource applies them as a
		// colour filter and an alpha.
		mRowBackgroundColor = mPrefs.getInt(mContext.getString(R.string.row_background_colour_uri), 
				mContext.getResources().getInteger(R.integer.row_background_color_default));
		
		mRowBackgroundTransparency = mPrefs.getInt(mContext.getString(R.string.row_background_transparency_uri), 
				mContext.getResources().getInteger(R.integer.row_background_transparency_default));
		
		bitmapHelper = new BitmapHelper(context);
		
		agendaWidgetClickHelper = new AgendaWidgetClickHelper(mContext, mPrefs, mAppWidgetId);
	}
	
	public RemoteViews getViews() {
		return this.views;
	}
	
	protected void generateHeaderAndFooter() {
		// Both toolbars are shown unless turned off.
		boolean useHeader = mPrefs.getBoolean(mContext.getString(R.string.show_primary_toolbar_uri), true);
		boolean useFooter = mPrefs.getBoolean(mContext.getString(R.string.show_secondary_toolbar_uri), true);
		
		if (useHeader) {
			// A shown toolbar applies its buttons' visibility and click intents, gets the current
			// date only when it reports hasDate, and is made visible; a hidden one is set GONE so
			// it takes no space.
			Toolbar topToolbar = new Toolbar(mContext, mAppWidgetId, TOOLBAR_RESOURCES[0], TOOLBARS[0]);
			topToolbar.applyButtonVisibilityAndIntents(views);
			if (topToolbar.hasDate) updateCurrentDate(topToolbar);
			views.setViewVisibility(R.id.top_toolbar, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.top_toolbar, View.GONE);
		}
		
		if (useFooter) {
			Toolbar bottomToolbar = new Toolbar(mContext, mAppWidgetId, TOOLBAR_RESOURCES[1], TOOLBARS[1]);
			bottomToolbar.applyButtonVisibilityAndIntents(views);
			if (bottomToolbar.hasDate) updateCurrentDate(bottomToolbar);
			views.setViewVisibility(R.id.bottom_toolbar, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.bottom_toolbar, View.GONE);
		}
	}
	
    protected void updateCurrentDate(Toolbar toolbar) {
    	// Colour defaults to white. Gravity is stored as the string of an int and parsed,
    	// defaulting to Gravity.CENTER, so a non-numeric stored value throws
    	// NumberFormatException.
    	int textColor = mPrefs.getInt("current_date_text_color", Color.WHITE);
    	int textGravity = Integer.parseInt(mPrefs.getString(mContext.getString(R.string.current_date_text_gravity_uri), 
    			String.valueOf(Gravity.CENTER)));
    	
    	views.setTextColor(toolbar.mToolbarResources[3][0], textColor);
    	views.setTextViewText(toolbar.mToolbarResources[3][0], getCurrentDateText());
    	
		boolean singleLine = mPrefs.getBoolean(mContext.getString(R.string.current_date_single_line_uri), true);
		
		// Single-line mode is only switched on here; when off, the text view keeps whatever its
		// layout sets.
		if (singleLine) {
			views.setBoolean(toolbar.mToolbarResources[3][0], "setSingleLine", true);
			views.setInt(toolbar.mToolbarResources[3][0], "setMaxLines", 1);
		}
		
		// Gravity goes to the date container (row 4), not the text view (row 3).
		views.setInt(toolbar.mToolbarResources[4][0], "setGravity", textGravity);
    }
    
    protected Spanned getCurrentDateText() {
		// Picks the text: today's date in a simple or user-set pattern, the user's custom title,
		// or otherwise an entry of widget_title_entries indexed by the stored value.
		String titleValue = mPrefs.getString(mContext.getString(R.string.widget_title_uri), 
					  mContext.getString(R.string.array_widget_title_current_date_value));
		
		SpannableStringBuilder title = new SpannableStringBuilder();
		
	    if (titleValue.equals(mContext.getString(R.string.array_widget_title_current_date_value))) {
	    	if (mPrefs.getBoolean("use_simple_current_date_format", false)) {
	    		String simpleDateFormat = mPrefs.getString("current_date_simple", "LONG");
	    		// LONG gives full weekday and month names with the year, MEDIUM drops the weekday,
	    		// and any other value gives numeric month/day/two-digit year.
	    		if (simpleDateFormat.equals("LONG")) {
                    title.append(formatTodayDateWithFormatString("EEEE, MMMM dd, yyyy"));
                } else if (simpleDateFormat.equals("MEDIUM")) {
                	title.append(formatTodayDateWithFormatString("MMMM dd, yyyy"));
                } else {
                	title.append(formatTodayDateWithFormatString("MM/dd/yy"));
                }
	    	} else {
	    		title.append(formatTodayDateWithFormatString(mPrefs.getString(mContext.getString(R.string.current_date_format_uri), 
	 			   mContext.getString(R.string.current_date_format_default))).toString()); 
	    	}
	    	
	    } else if (titleValue.equals(mContext.getString(R.string.array_widget_title_custom_value))) {
	        title.append(mPrefs.getString("widget_title_custom_value", "")); 
	    } else {
	        // The stored value must be a decimal index into the array; a non-number throws
	        // NumberFormatException and an out-of-range index throws
	        // ArrayIndexOutOfBoundsException.
	        title.append(mContext.getResources().getTextArray(R.array.widget_title_entries) 
	        						 [Integer.parseInt(titleValue)]);
	    }
	    
    	String family = mPrefs.getString("current_date_text_type", 
    			                         AgendaWidgetPreferenceHelper.getTypefaceDefault("current_date_text"));
    	
        int fontStyle = Integer.parseInt(mPrefs.getString("current_date_text_style", 
        		                            AgendaWidgetPreferenceHelper.OldDefaults.getStyleDefault("current_date_text")));
        
	    
        // Default size is 15, raised to 19 when the screen layout's size bits equal
        // SCREENLAYOUT_SIZE_XLARGE; a stored size overrides both.
        int defaultSize = 15;
        if ((mContext.getResources().getConfiguration().screenLayout & 
			    Configuration.SCREENLAYOUT_SIZE_MASK) == 
		        Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		        	defaultSize = 19;
	    }
        		
        int fontSize = mPrefs.getInt("current_date_text_size", defaultSize);
               
        // Style, typeface and size spans each cover the whole text, from 0 to its length.
        title.setSpan(new StyleSpan(fontStyle), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
        title.setSpan(new TypefaceSpan(family), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
        AbsoluteSizeSpan sizeSpan;
	
		// Build.VERSION.SDK is a string, hence the parse. From API 5 the size goes through the
		// compat wrapper with a true flag; older releases get the one-argument AbsoluteSizeSpan,
		// whose size is in pixels.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
		    sizeSpan = AbsoluteFontSizeWrapper.getAbsoluteSizeSpan(fontSize, true);
		} else {
			sizeSpan = new AbsoluteSizeSpan(fontSize);
		}
		
		title.setSpan(sizeSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		   
        return title;
	}
       
   
      
   /**
    * Returns a plain String, so getCurrentDateText adds its spans afterwards.
    */
   private CharSequence formatTodayDateWithFormatString(String format) {

		long currentTime = System.currentTimeMillis();

		String dateFormat = null;

		// Every 'w' in the pattern is replaced by Time's week number before formatting, so "EEEE
		// w" in week 7 becomes "EEEE 7"; a 'w' in quoted literal text is replaced too.
		if (format.contains("w")) {
			Time t = new Time();
			t.set(currentTime);
			dateFormat = format.replace("w", String.valueOf(t.getWeekNumber()));
		} else {
			dateFormat = format;
		}
		
		CharSequence formattedTime = DateFormat.format(dateFormat, System.currentTimeMillis());

		return formattedTime.toString();
	}
   
   	/**
   	 * layoutDependent decides whether the row background shows; from FROYO on it is drawn from a
   	 * white drawable tinted with mRowBackgroundColor and given mRowBackgroundTransparency as
   	 * alpha, while older releases only change its visibility.
   	 */
   	protected void setRowBackgroundResource(RemoteViews rv, boolean layoutDependent) {
   		if (layoutDependent) {
   			rv.setViewVisibility(R.id.row_background, View.VISIBLE);
   			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
   				rv.setImageViewResource(R.id.row_background, R.drawable.white_square_nine);
   				rv.setInt(R.id.row_background, "setColorFilter", mRowBackgroundColor);
   				rv.setInt(R.id.row_background, "setAlpha", mRowBackgroundTransparency);
   			}
   		} else {
   			rv.setViewVisibility(R.id.row_background, View.GONE);
   		}
   		
   		// The divider is shown by default; its colour and alpha come from preferences with
   		// integer-resource defaults and are applied only from FROYO on.
   		if (mPrefs.getBoolean(mContext.getString(R.string.use_row_divider_uri), true)) {
   			rv.setViewVisibility(R.id.row_divider, View.VISIBLE);
   			rv.setImageViewResource(R.id.row_divider, R.drawable.row_bg_white_no_padding);
   			int dividerColor = mPrefs.getInt(mContext.getString(R.string.row_divider_color_uri), 
   					mContext.getResources().getInteger(R.integer.row_divider_color_default));
   			int dividerTransparency = mPrefs.getInt(mContext.getString(R.string.row_divider_transparency_uri), 
   					mContext.getResources().getInteger(R.integer.row_divider_transparency_default));
   			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
   				rv.setInt(R.id.row_divider, "setColorFilter", dividerColor);
   				rv.setInt(R.id.row_divider, "setAlpha", dividerTransparency);
   			}
   		} else {
   			rv.setViewVisibility(R.id.row_divider, View.GONE);
   		}
   	}
   
   	protected void toggleSkinElements() {
   		// parseStoredValue splits the multi-select string into element codes.
   		String[] disableSkinElements = ListPreferenceMultiSelect.parseStoredValue(
   				mPrefs.getString(mContext.getString(R.string.disable_skin_elements_uri), mContext.getString(R.string.disable_skin_elements_default)));
   		if (disableSkinElements != null) {
   			// A code present in the list leaves its background view as the layout has it, and a
   			// missing code hides it with GONE; a list of just "4" hides both middle backgrounds
   			// and the bottom toolbar background but keeps the top one. A null list hides all four.
   			List<String> disableSkinElementsList = Arrays.asList(disableSkinElements);
   			// 0 = background, 4 = top toolbar, 3 = bottom toolbar
   			if (!disableSkinElementsList.contains(String.valueOf(0))) {
   				views.setViewVisibility(R.id.row_container_background_port, View.GONE);
   				views.setViewVisibility(R.id.row_container_background_land, View.GONE);
   			} 
   			
   			if (!disableSkinElementsList.contains(String.valueOf(4))) {
   				views.setViewVisibility(R.id.top_toolbar_bg, View.GONE);
   			} 
   			
   			if (!disableSkinElementsList.contains(String.valueOf(3))) {
   				views.setViewVisibility(R.id.bottom_toolbar_bg, View.GONE);
   			} 
   		} else {
   			views.setViewVisibility(R.id.row_container_background_port, View.GONE);
   			views.setViewVisibility(R.id.row_container_background_land, View.GONE);
   			views.setViewVisibility(R.id.top_toolbar_bg, View.GONE);
   			views.setViewVisibility(R.id.bottom_toolbar_bg, View.GONE);
   		}
   	}
   
   	protected void generateButtons() {
       	// Both right buttons are off by default; the colour defaults to 0xC9FFFFFF and the alpha
       	// to 0xFF (255).
       	boolean rightButtonOne = mPrefs.getBoolean(mContext.getString(R.string.show_right_button_one_uri), false);
       	boolean rightButtonTwo = mPrefs.getBoolean(mContext.getString(R.string.show_right_button_two_uri), false);
       	int buttonColor = mPrefs.getInt(mContext.getResources().getString(R.string.right_button_color_uri), 0xC9FFFFFF);
       	int buttonAlpha = mPrefs.getInt(mContext.getResources().getString(R.string.right_button_transparency_uri), 0xFF);
   		
       	// Reads skin, so setSkin must have run first or this throws NullPointerException. A shown
       	// button gets its click intent and a bitmap built from the colour, alpha and skin
       	// background at button_height by button_width pixels; a hidden one is set GONE.
       	if (rightButtonOne) {
       		views.setOnClickPendingIntent(R.id.right_button_one, agendaWidgetClickHelper.getRightButtonOneClickPendingIntent());
       		views.setViewVisibility(R.id.right_button_one, View.VISIBLE);
       		Bitmap b = bitmapHelper.generateBitmap(buttonColor, 
       											   buttonAlpha, 
       											   skin.rightButtonBackground1, 
       											   mContext.getResources().getDimensionPixelSize(R.dimen.button_height),
       											   mContext.getResources().getDimensionPixelSize(R.dimen.button_width));
       		views.setImageViewBitmap(R.id.right_button_one, b);
       		
       	} else {
       		views.setViewVisibility(R.id.right_button_one, View.GONE);
       	}
       	
       	if (rightButtonTwo) {
       		views.setOnClickPendingIntent(R.id.right_button_two, agendaWidgetClickHelper.getRightButtonTwoClickPendingIntent());
       		views.setViewVisibility(R.id.right_button_two, View.VISIBLE);
       		Bitmap b = bitmapHelper.generateBitmap(buttonColor, 
       											   buttonAlpha, 
       											   skin.rightButtonBackground2, 
       											   mContext.getResources().getDimensionPixelSize(R.dimen.button_height),
       											   mContext.getResources().getDimensionPixelSize(R.dimen.button_width));
       	
       		views.setImageViewBitmap(R.id.right_button_two, b);
       	} else {
       		views.setViewVisibility(R.id.right_button_two, View.GONE);
       	}
   	}
   
   	protected void setSkin() {
   		// Customization is off by default.
   		final boolean customSkin = mPrefs.getBoolean(mContext.getResources().getString(R.string.skin_customization_uri), false);
   		
   		// Kept in the skin field, which generateButtons reads later.
   		skin = SkinHelper.getCurrentResourceSkin(mContext, mAppWidgetId);
   		
   		// Toolbar icons come from the skin whether or not customization is on.
   		views.setImageViewResource(R.id.toolbar_1_button_1, skin.topToolbarButtonIcon1);
		views.setImageViewResource(R.id.toolbar_1_button_2, skin.topToolbarButtonIcon2);
		views.setImageViewResource(R.id.toolbar_1_button_3, skin.topToolbarButtonIcon3);
		
		views.setImageViewResource(R.id.toolbar_2_button_1, skin.toolbarButtonIcon1);
		views.setImageViewResource(R.id.toolbar_2_button_2, skin.toolbarButtonIcon2);
		views.setImageViewResource(R.id.toolbar_2_button_3, skin.toolbarButtonIcon3);
   		
		if (customSkin) {
        	// Defaults are string resources parsed as ints, so they must hold decimal numbers.
        	int bgColor = mPrefs.getInt(mContext.getString(R.string.widget_background_colour_uri), 
 					   Integer.parseInt(mContext.getString(R.string.widget_background_color_default)));
        	
        	int bgTransparency = mPrefs.getInt(mContext.getString(R.string.background_transparency_uri), 
        									   Integer.parseInt((mContext.getString(R.string.background_transparency_default))));
        	
        	int toolbarColor = mPrefs.getInt(mContext.getString(R.string.toolbar_background_colour_uri),
        					   Integer.parseInt(mContext.getString(R.string.toolbar_background_color_default)));
        	
        	int toolbarTransparency = mPrefs.getInt(mContext.getString(R.string.toolbar_transparency_uri),
        			                  Integer.parseInt(mContext.getString(R.string.toolbar_transparency_default)));
        
        	
        	// With customization on, backgrounds are set and tinted only from FROYO on; below it
        	// this branch sets no background images at all.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        		
        		views.setImageViewResource(R.id.top_toolbar_bg, skin.headerBackground);
        		views.setImageViewResource(R.id.bottom_toolbar_bg, skin.footerBackground);
        		views.setImageViewResource(R.id.row_container_background_port, skin.middleBackground);
        		views.setImageViewResource(R.id.row_container_background_land, skin.middleBackground);

        		
        		// Both toolbar backgrounds share one colour and alpha, and the portrait and
        		// landscape middle backgrounds share another.
        		views.setInt(R.id.top_toolbar_bg, "setColorFilter", toolbarColor);
        		views.setInt(R.id.top_toolbar_bg, "setAlpha", toolbarTransparency);
        		
        		views.setInt(R.id.bottom_toolbar_bg, "setColorFilter", toolbarColor);
        		views.setInt(R.id.bottom_toolbar_bg, "setAlpha", toolbarTransparency);
        	
        		views.setInt(R.id.row_container_background_port, "setColorFilter", bgColor);
        		views.setInt(R.id.row_container_background_port, "setAlpha", bgTransparency);
        		views.setInt(R.id.row_container_background_land, "setColorFilter", bgColor);
        		views.setInt(R.id.row_container_background_land, "setAlpha", bgTransparency);
        	}
        } else {
        	// Without customization the skin's background images are used untinted.
        	views.setImageViewResource(R.id.top_toolbar_bg, skin.headerBackground);
        	views.setImageViewResource(R.id.bottom_toolbar_bg, skin.footerBackground);
        	views.setImageViewResource(R.id.row_container_background_port, skin.middleBackground);
        	views.setImageViewResource(R.id.row_container_background_land, skin.middleBackground);
        } 
        
   	}
   
	public abstract RemoteViews build();
	
	public abstract boolean prepareSample();
	
	public abstract boolean prepare();

}
