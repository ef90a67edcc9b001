/*
 * Contract for parsers that return their result as a key-to-value map.
 */
package com.fenrevel.agenda.preference.util;

import java.util.Map;

public interface XMLParser {
    public Map<String,Object> parse();
}
