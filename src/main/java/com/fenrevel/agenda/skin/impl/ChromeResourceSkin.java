/*
 * Preset skin that passes 3 as its column for middle, footer and header backgrounds, then assigns
 * the other slots from fixed columns.
 */
package com.fenrevel.agenda.skin.impl;

import com.fenrevel.agenda.skin.ResourceSkin;
import com.fenrevel.agenda.skin.util.SkinHelper;

public class ChromeResourceSkin extends ResourceSkin {
    private static final int SKIN = 3;
    
    public ChromeResourceSkin() {
        super( SKIN );
        
        // Shares column 0 for the row background with BubbleResourceSkin; the other presets use
        // column 1.
        rowBackground = SkinHelper.BACKGROUND_RESOURCES[ROW_BACKGROUND][0];
        iconBackground = SkinHelper.BACKGROUND_RESOURCES[ICON_BACKGROUND][0];
        colorBackground = SkinHelper.BACKGROUND_RESOURCES[COLOR_BACKGROUND][0];
        // Both right-button slots read column 0 and so hold the same id.
        rightButtonBackground1 = SkinHelper.BACKGROUND_RESOURCES[RIGHT_BUTTON_BACKGROUND][0];
        rightButtonBackground2 = SkinHelper.BACKGROUND_RESOURCES[RIGHT_BUTTON_BACKGROUND][0];
        dayRowBackground = SkinHelper.BACKGROUND_RESOURCES[DAY_HEADER_BACKGROUND][0];
    }
    
}
