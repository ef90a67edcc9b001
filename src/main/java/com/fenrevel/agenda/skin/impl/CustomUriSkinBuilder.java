/*
 * Builds a CustomUriSkin the same way CustomSkinBuilder builds resource skins. Call createNewSkin
 * first to hold a fresh skin whose slots are all null. Each setter writes its Uri into that
 * instance, and getSkin returns the same live object. Setters used before createNewSkin throw
 * NullPointerException. UriSkin has no top toolbar fields, so no such setters exist here.
 */
package com.fenrevel.agenda.skin.impl;

import android.net.Uri;

import com.fenrevel.agenda.skin.UriSkin;

public class CustomUriSkinBuilder {
    /**
     * Null until createNewSkin runs; each call replaces it with a new, empty skin.
     */
    private UriSkin skin;
    
    public CustomUriSkinBuilder() {
        
    }

    /**
     * Returns null before the first createNewSkin; afterwards the returned skin still reflects
     * later setter calls.
     */
    public UriSkin getSkin() {
        return skin;
    }
    
    public void createNewSkin() {
        skin = new CustomUriSkin();
    }
    
    /**
     * Stores the Uri as passed; passing null clears the slot.
     */
    public void setMiddleBackground( Uri middleBackground ) {
        skin.middleBackground = middleBackground;
    }
    
    public void setRowBackground( Uri rowBackground ) {
        skin.rowBackground = rowBackground;
    }
    
    public void setIconBackground( Uri iconBackground ) {
        skin.iconBackground = iconBackground;
    }
        
    public void setFooterBackground( Uri footerBackground ) {
        skin.footerBackground = footerBackground;
    }
    
    public void setHeaderBackground( Uri headerBackground ) {
        skin.headerBackground = headerBackground;
    }
    
    public void setColorBackground( Uri colorBackground ) {
        skin.colorBackground = colorBackground;
    }
    
    public void setToolbarButtonIcon1( Uri icon ) {
        skin.toolbarButtonIcon1 = icon;
    }
    
    public void setToolbarButtonIcon2( Uri icon ) {
        skin.toolbarButtonIcon2 = icon;
    }
    
    public void setToolbarButtonIcon3( Uri icon  ) {
        skin.toolbarButtonIcon3 = icon;
    }
    
    public void setRightButtonBackground1( Uri rightButtonBackground ) {
        skin.rightButtonBackground1 = rightButtonBackground;
    }
    
    public void setRightButtonBackground2( Uri rightButtonBackground ) {
        skin.rightButtonBackground2 = rightButtonBackground;
    }
    
    public void setDayRowBackground( Uri dayBackground ) {
        skin.dayRowBackground = dayBackground;
    }
    
    public void setFullBackground( Uri fullBackground ) {
        skin.fullBackground = fullBackground;
    }
}
