/*
 * Carries a full set of widget appearance settings and writes them into SharedPreferences in one
 * batch. Callers fill a Builder, and its build copies each value into a new PreferenceTheme. While
 * copying, build swaps a null skin name for CURRENT_SKIN_DEFAULT and keeps the three background
 * colours only when customSkin is set. updatePreferences then stores the fields under keys read
 * from string resources and commits. The fields are package-private, so build and other code in
 * this package assign them directly.
 */
package com.fenrevel.agenda.preference.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrevel.agenda.R;

public class PreferenceTheme {

	/**
	 * Builder.build copies this value whenever currentSkin was never given or was null. The value
	 * it holds at the moment build runs is the one used, so assign it before building.
	 */
	public static String CURRENT_SKIN_DEFAULT;
	
	String rowStyle;
    boolean customSkin;
    boolean primaryToolbar;
    boolean secondaryToolbar;
    
    String primaryToolbarElements;
	String secondaryToolbarElements;
	
    boolean topRowTodaysDate;
    boolean rightButtonOne;
    boolean rightButtonTwo;

    /**
     * The three background colours in this group stay 0 unless the theme was built with customSkin
     * true.
     */
    int centerBackground,
        footerBackground,
        headerBackground,
        rightButtonColor,
        rightButtonTransparency,
        rowHeaderBackground,
    	rowHeaderTransparency,
    	rowHeaderColor,
    	rightButtonOneAction,
    	rightButtonTwoAction,
    	fontSize;

    String rowHeight,
    	   skinElements,
    	   currentSkin;

    boolean textSingleLine,
            twoLineLayout,
            useRowBackground;
    
    /**
     * Set only by Builder.build, which defaults it to 6 when globalBullet was never called.
     */
    private int globalBullet;

    /**
     * Puts the fields into the editor under keys resolved through the Context's string resources,
     * then commits. Keys this method does not touch keep whatever the SharedPreferences already
     * held.
     */
    public void updatePreferences(Context context, SharedPreferences.Editor editor){
        // A null String field, such as a rowStyle never set on the Builder, removes its key
        // instead of storing text, because putString treats null as a remove.
        editor.putString(context.getString(R.string.date_display_uri), rowStyle);
        editor.putString(context.getString(R.string.current_skin_uri), currentSkin);
 
    	editor.putBoolean(context.getString(R.string.use_custom_skin_uri), customSkin);
        // With customSkin false the background keys are not written, so colours saved earlier stay
        // stored. For example, switching from a custom skin to a stock one leaves the old colours
        // in place.
        if(customSkin){
        	editor.putInt(context.getString(R.string.middle_background_uri), centerBackground);
        	editor.putInt(context.getString(R.string.footer_background_uri), footerBackground);
        	editor.putInt(context.getString(R.string.header_background_uri), headerBackground);
        }
        // This key is a fixed literal rather than a string resource, so code that reads the font
        // size must use the same literal.
        editor.putInt("event_text_size", fontSize);
        editor.putBoolean(context.getString(R.string.show_right_button_one_uri), rightButtonOne);
        editor.putBoolean(context.getString(R.string.show_right_button_two_uri), rightButtonTwo);
        // Both action codes are stored even when their buttons are hidden, because the show flags
        // above do not gate them.
        editor.putInt(context.getString(R.string.right_button_one_click_action_uri), rightButtonOneAction);
        editor.putInt(context.getString(R.string.right_button_two_click_action_uri), rightButtonTwoAction);
                
        editor.putString(context.getString(R.string.disable_skin_elements_uri), skinElements);
        editor.putBoolean(context.getString(R.string.show_primary_toolbar_uri), primaryToolbar);
        editor.putBoolean(context.getString(R.string.show_secondary_toolbar_uri), secondaryToolbar);
        editor.putString(context.getString(R.string.primary_toolbar_elements_uri), primaryToolbarElements);
        editor.putString(context.getString(R.string.secondary_toolbar_elements_uri), secondaryToolbarElements);
        
        editor.putBoolean(context.getString(R.string.top_row_todays_date_uri), topRowTodaysDate);
        editor.putInt(context.getString(R.string.right_button_color_uri), rightButtonColor);
        editor.putInt(context.getString(R.string.right_button_transparency_uri), rightButtonTransparency);
    	editor.putInt(context.getString(R.string.row_header_color_uri), rowHeaderColor);
        editor.putInt(context.getString(R.string.row_header_transparency_uri), rowHeaderTransparency);
    	editor.putString(context.getString(R.string.row_height_uri), rowHeight);
        editor.putBoolean(context.getString(R.string.text_single_line_uri), textSingleLine);
        editor.putBoolean(context.getString(R.string.alternate_row_layout_uri), twoLineLayout);
        editor.putInt(context.getString(R.string.global_color_symbol_uri), globalBullet);
        editor.putInt(context.getString(R.string.day_header_background_uri), rowHeaderBackground);
        editor.putBoolean(context.getString(R.string.use_row_background_skin_uri), useRowBackground);
        
    	// commit writes synchronously and blocks until the batch is saved, and all puts above take
    	// effect together.
    	editor.commit();
    }

    /**
     * Collects values through chained setters, each of which only stores its argument and returns
     * this. Fields that are never set keep the Java defaults (false, 0, null). The exceptions are
     * rowHeaderBackground, which starts at 3, and globalBullet, which starts at 6.
     */
    public static class Builder {

        private String rowStyle,
        			   skinElements,
        			   currentSkin;
        
        private boolean customSkin,
        				primaryToolbar,
        				secondaryToolbar,
        				rightButtonOne,
        				rightButtonTwo,
        				topRowTodaysDate;
        
        private boolean textSingleLine,
        				twoLineLayout = false,
        				useRowBackground;

        private int centerBackground,
        			footerBackground,
        			headerBackground,
        			rightButtonOneAction,
        			rightButtonTwoAction,
        			rightButtonTransaprency,
        			rightButtonColor,
        			rowHeaderBackground = 3,
        			rowHeaderTransparency,
        			rowheaderColor,
        			globalBullet = 6,
        			fontSize;

        private String rowHeight;
        
        private String primaryToolbarElements;
        private String secondaryToolbarElements;

        public Builder rowStyle(String rowStyle){
            this.rowStyle = rowStyle;
            return this;
        }

        public Builder customSkin(boolean customSkin){
            this.customSkin = customSkin;
            return this;
        }
        
        public Builder rightButtonOne(boolean rightButtonOne){
            this.rightButtonOne = rightButtonOne;
            return this;
        }
        
        public Builder rightButtonTwo(boolean rightButtonTwo){
            this.rightButtonTwo = rightButtonTwo;
            return this;
        }
        
        public Builder rightButtonOneAction(int rightButtonOneAction){
            this.rightButtonOneAction = rightButtonOneAction;
            return this;
        }
        
        public Builder centerBackground(int background){
            this.centerBackground = background;
            return this;
        }
        
        public Builder footerBackground(int background){
            this.footerBackground = background;
            return this;
        }
        
        public Builder headerBackground(int background){
            this.headerBackground = background;
            return this;
        }
        
        public Builder rightButtonTwoAction(int rightButtonTwoAction){
            this.rightButtonTwoAction = rightButtonTwoAction;
            return this;
        }
        
        public Builder skinElements(String skinElements){
            this.skinElements = skinElements;
            return this;
        }
        
        public Builder primaryToolbar(boolean primaryToolbar){
            this.primaryToolbar = primaryToolbar;
            return this;
        }
        
        public Builder secondaryToolbar(boolean secondaryToolbar){
            this.secondaryToolbar = secondaryToolbar;
            return this;
        }
        
        public Builder primaryToolbarElements(String primaryToolbarElements){
            this.primaryToolbarElements = primaryToolbarElements;
            return this;
        }
        
        public Builder secondaryToolbarElements(String secondaryToolbarElements){
            this.secondaryToolbarElements = secondaryToolbarElements;
            return this;
        }
        
        public Builder topRowTodaysDate(boolean topRowTodaysDate){
            this.topRowTodaysDate = topRowTodaysDate;
            return this;
        }
        
        public Builder rightButtonColor(int rightButtonColor){
            this.rightButtonColor = rightButtonColor;
            return this;
        }
        
        /**
         * Stores into rightButtonTransaprency, which build copies to the theme's
         * rightButtonTransparency.
         */
        public Builder rightButtonTransparency(int rightButtonTransaprency){
            this.rightButtonTransaprency = rightButtonTransaprency;
            return this;
        }
        
        /**
         * The setter names for the row header colour and background use a lower-case h
         * ("rowheader"), while the theme fields are rowHeaderColor and rowHeaderBackground.
         */
        public Builder rowheaderColor(int rowheaderColor){
            this.rowheaderColor = rowheaderColor;
            return this;
        }
        
        public Builder rowheaderBackground(int rowHeaderBackground){
            this.rowHeaderBackground = rowHeaderBackground;
            return this;
        }
        
        public Builder rowHeaderTransparency(int rowHeaderTransparency){
            this.rowHeaderTransparency = rowHeaderTransparency;
            return this;
        }
        
        public Builder globalBullet(int globalBullet){
            this.globalBullet = globalBullet;
            return this;
        }
        
        public Builder rowHeight(String rowHeight){
            this.rowHeight = rowHeight;
            return this;
        }
        
        public Builder fontSize(int fontSize){
            this.fontSize = fontSize;
            return this;
        }
        
        public Builder textSingleLine(boolean textSingleLine){
            this.textSingleLine = textSingleLine;
            return this;
        }
        
        public Builder twoLineLayout(boolean twoLineLayout){
            this.twoLineLayout = twoLineLayout;
            return this;
        }
        
        public Builder currentSkin(String currentSkin){
            this.currentSkin = currentSkin;
            return this;
        }
        
        public Builder useRowBackground(boolean useRowBackground){
            this.useRowBackground = useRowBackground;
            return this;
        }

        /**
         * Creates a fresh theme on every call, so one Builder can produce several themes. Setter
         * calls made after build leave themes already built unchanged.
         */
        public PreferenceTheme build(){
            PreferenceTheme preferenceTheme = new PreferenceTheme();
            preferenceTheme.rowStyle = rowStyle;
            preferenceTheme.customSkin = customSkin;
            preferenceTheme.rightButtonOne = rightButtonOne;
            preferenceTheme.rightButtonTwo = rightButtonTwo;
            preferenceTheme.rightButtonOneAction = rightButtonOneAction;
            preferenceTheme.rightButtonTwoAction = rightButtonTwoAction;
            preferenceTheme.skinElements = skinElements;
            preferenceTheme.primaryToolbar = primaryToolbar;
            preferenceTheme.secondaryToolbar = secondaryToolbar;
            preferenceTheme.primaryToolbarElements = primaryToolbarElements;
            preferenceTheme.secondaryToolbarElements = secondaryToolbarElements;
            preferenceTheme.topRowTodaysDate = topRowTodaysDate;
            preferenceTheme.rightButtonColor = rightButtonColor;
            preferenceTheme.rightButtonTransparency = rightButtonTransaprency;
        	preferenceTheme.rowHeaderColor = rowheaderColor;
            preferenceTheme.rowHeaderTransparency = rowHeaderTransparency;
            preferenceTheme.rowHeight = rowHeight;
            preferenceTheme.fontSize = fontSize;
            preferenceTheme.textSingleLine = textSingleLine;
            preferenceTheme.globalBullet = globalBullet;
            preferenceTheme.rowHeaderBackground = rowHeaderBackground;
            preferenceTheme.twoLineLayout = twoLineLayout;
            
            // For example, customSkin(false).centerBackground(5) yields a theme whose
            // centerBackground is 0, because these three values are copied only for a custom skin.
            if(customSkin){
                preferenceTheme.centerBackground = centerBackground;
                preferenceTheme.footerBackground = footerBackground;
                preferenceTheme.headerBackground = headerBackground;
            }
            
            // Calling currentSkin(null) has the same effect as never calling it.
            if(currentSkin != null){
            	preferenceTheme.currentSkin = currentSkin;
            }
            else{
            	preferenceTheme.currentSkin = CURRENT_SKIN_DEFAULT;
            }
            preferenceTheme.useRowBackground = useRowBackground;

            return preferenceTheme;
        }

    }

}
