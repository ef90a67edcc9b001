/*
 * Describes the same skin slots as ResourceSkin, but each slot holds an android.net.Uri pointing
 * at an asset, not a resource id. There is no constructor that fills anything, so every field
 * starts as null. The fields are set through the setters here or by CustomUriSkinBuilder, which
 * writes the public fields directly. There are no top toolbar icon slots, so only the three plain
 * toolbar icons can be given.
 */
package com.fenrevel.agenda.skin;

import android.net.Uri;

public abstract class UriSkin extends Skin {
    /**
     * Every Uri stays null until assigned, so code reading a slot must handle null for anything
     * the caller never set.
     */
    public Uri middleBackground;
    public Uri rowBackground;
    public Uri iconBackground;
    public Uri footerBackground;
    public Uri headerBackground;
    public Uri colorBackground;
    public Uri toolbarButtonIcon1;
    public Uri toolbarButtonIcon2;
    public Uri toolbarButtonIcon3;
    public Uri rightButtonBackground1;
    public Uri rightButtonBackground2;
    public Uri dayRowBackground;
    public Uri fullBackground;
    
    /**
     * Setters store the reference as passed; null is accepted and simply clears the slot.
     */
    public void setMiddleBackground( Uri middleBackground ) {
        this.middleBackground = middleBackground;
    }
    
    public void setRowBackground( Uri rowBackground ) {
        this.rowBackground = rowBackground;
    }
    
    public void setIconBackground( Uri iconBackground ) {
        this.iconBackground = iconBackground;
    }
        
    public void setFooterBackground( Uri footerBackground ) {
        this.footerBackground = footerBackground;
    }
    
    public void setHeaderBackground( Uri headerBackground ) {
        this.headerBackground = headerBackground;
    }
    
    public void setColorBackground( Uri colorBackground ) {
        this.colorBackground = colorBackground;
    }
    
    public void setToolbarButtonIcon1( Uri iconUri ) {
        this.toolbarButtonIcon1 = iconUri;
    }
    
    public void setToolbarButtonIcon2( Uri iconUri ) {
        this.toolbarButtonIcon2 = iconUri;
    }
    
    public void setToolbarButtonIcon3( Uri iconUri ) {
        this.toolbarButtonIcon3 = iconUri;
    }
    
    public void setRightButtonBackground1( Uri rightButtonBackground ) {
        this.rightButtonBackground1 = rightButtonBackground;
    }
    
    public void setRightButtonBackground2( Uri rightButtonBackground ) {
        this.rightButtonBackground2 = rightButtonBackground;
    }
    
    public void setDayRowBackground( Uri dayBackground ) {
        this.dayRowBackground = dayBackground;
    }
    
    public void setFullBackground( Uri fullBackground ) {
        this.fullBackground = fullBackground;
    }
}
