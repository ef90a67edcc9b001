/*
 * Holds one skin's visual assets as int resource ids taken from SkinHelper.BACKGROUND_RESOURCES, a
 * table indexed first by a category constant from Skin and then by a column. The int constructor
 * fills the middle, footer and header backgrounds from the column chosen by the skin number, and
 * fills both sets of toolbar icons from fixed columns. Each subclass then assigns the row, icon,
 * color, right-button and day-row slots itself. All fields are public, so callers such as
 * CustomSkinBuilder write them directly; the setters below do the same thing.
 */
package com.fenrevel.agenda.skin;

import com.fenrevel.agenda.skin.util.SkinHelper;

public abstract class ResourceSkin extends Skin {
    /**
     * Leaves every id at 0; CustomResourceSkin relies on this, so each slot must be assigned
     * afterwards before it is usable.
     */
    protected ResourceSkin() {}
    protected ResourceSkin(int skin) {
        // The skin number is only a column index into the table; a number past the row's length
        // throws ArrayIndexOutOfBoundsException here, when the subclass is constructed.
        middleBackground = SkinHelper.BACKGROUND_RESOURCES[MIDDLE_BACKGROUND][skin];
        footerBackground = SkinHelper.BACKGROUND_RESOURCES[FOOTER_BACKGROUND][skin];
        headerBackground = SkinHelper.BACKGROUND_RESOURCES[HEADER_BACKGROUND][skin];
        
        // Toolbar icons do not depend on the skin number: every subclass gets columns 0, 1 and 2.
        toolbarButtonIcon1 = SkinHelper.BACKGROUND_RESOURCES[TOOLBAR_ICON][0];
        toolbarButtonIcon2 = SkinHelper.BACKGROUND_RESOURCES[TOOLBAR_ICON][1];
        toolbarButtonIcon3 = SkinHelper.BACKGROUND_RESOURCES[TOOLBAR_ICON][2];
        
        // The top toolbar shares columns 0 and 1 with the lower toolbar, but its third icon comes
        // from column 3 rather than column 2.
        topToolbarButtonIcon1 = SkinHelper.BACKGROUND_RESOURCES[TOOLBAR_ICON][0];
        topToolbarButtonIcon2 = SkinHelper.BACKGROUND_RESOURCES[TOOLBAR_ICON][1];
        topToolbarButtonIcon3 = SkinHelper.BACKGROUND_RESOURCES[TOOLBAR_ICON][3];
    }
    
    /**
     * Slots not set above keep the int default of 0 until a subclass or caller assigns them; none
     * of the constructors in this document assign fullBackground.
     */
    public int middleBackground;
    public int rowBackground;
    public int iconBackground;
    public int footerBackground;
    public int headerBackground;
    public int colorBackground;
    public int topToolbarButtonIcon1;
    public int topToolbarButtonIcon2;
    public int topToolbarButtonIcon3;
    public int toolbarButtonIcon1;
    public int toolbarButtonIcon2;
    public int toolbarButtonIcon3;
    public int rightButtonBackground1;
    public int rightButtonBackground2;
    public int dayRowBackground;
    public int fullBackground;
    
    /**
     * Each setter stores the value as given, with no range check, so 0 or any other int is
     * accepted.
     */
    public void setMiddleBackground( int middleBackground ) {
        this.middleBackground = middleBackground;
    }
    
    public void setRowBackground( int rowBackground ) {
        this.rowBackground = rowBackground;
    }
    
    public void setIconBackground( int iconBackground ) {
        this.iconBackground = iconBackground;
    }
        
    public void setFooterBackground( int footerBackground ) {
        this.footerBackground = footerBackground;
    }
    
    public void setHeaderBackground( int headerBackground ) {
        this.headerBackground = headerBackground;
    }
    
    public void setColorBackground( int colorBackground ) {
        this.colorBackground = colorBackground;
    }
    
    public void setTopToolbarButtonIcon1( int icon ) {
        this.topToolbarButtonIcon1 = icon;
    }
    
    public void setTopToolbarButtonIcon2( int icon ) {
        this.topToolbarButtonIcon2 = icon;
    }
    
    public void setTopToolbarButtonIcon3( int icon ) {
        this.topToolbarButtonIcon3 = icon;
    }
    
    public void setToolbarButtonIcon1( int icon ) {
        this.toolbarButtonIcon1 = icon;
    }
    
    public void setToolbarButtonIcon2( int icon ) {
        this.toolbarButtonIcon2 = icon;
    }
    
    public void setToolbarButtonIcon3( int icon ) {
        this.toolbarButtonIcon3 = icon;
    }
    
    public void setRightButtonBackground1( int rightButtonBackground ) {
        this.rightButtonBackground1 = rightButtonBackground;
    }
    
    public void setRightButtonBackground2( int rightButtonBackground ) {
        this.rightButtonBackground2 = rightButtonBackground;
    }
    
    public void setDayRowBackground( int dayRowBackground ) {
        this.dayRowBackground = dayRowBackground;
    }
    
    public void setFullBackground( int fullBackground ) {
        this.fullBackground = fullBackground;
    }
    
}
