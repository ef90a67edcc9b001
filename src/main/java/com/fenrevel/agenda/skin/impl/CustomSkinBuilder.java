/*
 * Builds a CustomResourceSkin one slot at a time. createNewSkin must run first: it stores a fresh
 * skin whose ids are all 0. Each setter then writes straight into that instance's public field,
 * and getSkin returns the same instance. A setter called before createNewSkin throws
 * NullPointerException, because the field is still null. Since getSkin hands out the live object,
 * setter calls made afterwards still change it, until createNewSkin replaces the held reference.
 */
package com.fenrevel.agenda.skin.impl;

import com.fenrevel.agenda.skin.ResourceSkin;

public class CustomSkinBuilder {
    /**
     * Null until createNewSkin runs; it is replaced, never reset, on each later call.
     */
    private ResourceSkin skin;
    
    public CustomSkinBuilder() {
        
    }

    /**
     * Returns null if createNewSkin was never called.
     */
    public ResourceSkin getSkin() {
        return skin;
    }
    
    /**
     * Drops the builder's link to any earlier skin; objects already returned keep their values.
     */
    public void createNewSkin() {
        skin = new CustomResourceSkin();
    }
    
    /**
     * No check on the value; 0 leaves the slot looking unset.
     */
    public void setMiddleBackground( int middleBackground ) {
        skin.middleBackground = middleBackground;
    }
    
    public void setRowBackground( int rowBackground ) {
        skin.rowBackground = rowBackground;
    }
    
    public void setIconBackground( int iconBackground ) {
        skin.iconBackground = iconBackground;
    }
        
    public void setFooterBackground( int footerBackground ) {
        skin.footerBackground = footerBackground;
    }
    
    public void setHeaderBackground( int headerBackground ) {
        skin.headerBackground = headerBackground;
    }
    
    public void setColorBackground( int colorBackground ) {
        skin.colorBackground = colorBackground;
    }
    
    public void setToolbarButtonIcon1( int icon ) {
        skin.toolbarButtonIcon1 = icon;
    }
    
    public void setToolbarButtonIcon2( int icon ) {
        skin.toolbarButtonIcon2 = icon;
    }
    
    public void setToolbarButtonIcon3( int icon  ) {
        skin.toolbarButtonIcon3 = icon;
    }
    
    public void setTopToolbarButtonIcon1( int icon ) {
        skin.topToolbarButtonIcon1 = icon;
    }
    
    public void setTopToolbarButtonIcon2( int icon ) {
        skin.topToolbarButtonIcon2 = icon;
    }
    
    public void setTopToolbarButtonIcon3( int icon  ) {
        skin.topToolbarButtonIcon3 = icon;
    }
    
    public void setRightButtonBackground2( int rightButtonBackground ) {
        skin.rightButtonBackground2 = rightButtonBackground;
    }
    
    public void setRightButtonBackground1( int rightButtonBackground ) {
        skin.rightButtonBackground1 = rightButtonBackground;
    }
    
    public void setDayRowBackground( int dayBackground ) {
        skin.dayRowBackground = dayBackground;
    }
    
    /**
     * The only route in this builder to fullBackground, which none of the ResourceSkin
     * constructors assign.
     */
    public void setFullBackground( int fullBackground ) {
        skin.fullBackground = fullBackground;
    }
}
