/*
 * Concrete UriSkin with no presets; every Uri slot stays null until set.
 */
package com.fenrevel.agenda.skin.impl;

import com.fenrevel.agenda.skin.UriSkin;

public class CustomUriSkin extends UriSkin {
    
    public CustomUriSkin() {
        super();
    }
    
}
