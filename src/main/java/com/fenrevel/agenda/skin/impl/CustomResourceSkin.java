/*
 * Concrete ResourceSkin with no presets; every id starts at 0 until assigned.
 */
package com.fenrevel.agenda.skin.impl;

import com.fenrevel.agenda.skin.ResourceSkin;

public class CustomResourceSkin extends ResourceSkin {
    
    public CustomResourceSkin() {
        super();
    }
    
}
