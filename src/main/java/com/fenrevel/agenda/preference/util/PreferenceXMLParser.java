/*
 * Reads a preference XML file whose root is a map element into a map from preference name to a
 * Boolean, Integer or String value. Boolean and int children carry name and value attributes and
 * share one holder, which start fills and end stores. String children take their name from the
 * name attribute and their value from the element's text body. Any failure while reading or
 * parsing surfaces as a RuntimeException.
 */
package com.fenrevel.agenda.preference.util;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.sax.TextElementListener;
import android.util.Xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class PreferenceXMLParser extends BaseXMLParser {

    static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
    
    public PreferenceXMLParser(String filename) {
		super(filename);
	}
    
    @Override
    public Map<String, Object> parse(){
        final Map<String, Object> preferences = new HashMap<String, Object>();
        RootElement root = new RootElement(ROOT);
        final XMLPreference currentPreference = new XMLPreference();
        final XMLPreference currentStringPreference = new XMLPreference();

        Element item =  root.getChild(BOOLEAN);
        Element stringItem = root.getChild(STRING);
        Element intItem = root.getChild(INT);

        item.setEndElementListener(new EndElementListener(){
            @Override
            public void end() {
            	XMLPreference pref = currentPreference.copy();
            	// A later entry with the same name replaces the earlier one in the map.
            	preferences.put(pref.getName(), pref.getValue());
            }
        });
        item.setStartElementListener(new StartElementListener(){
			@Override
			public void start(Attributes attr) {
				// Attributes are read only when there are at least two. Otherwise the holder keeps
				// the previous element's name and value, and end stores those again.
				if(attr.getLength() > 1){
					currentPreference.setName(attr.getValue(NAME));
					currentPreference.setValue(Boolean.parseBoolean(attr.getValue(VALUE)));
				}
			}
        });
        
        intItem.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {
				XMLPreference pref = currentPreference.copy();
            	preferences.put(pref.getName(), pref.getValue());
			}
        });
        intItem.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attr) {
				if(attr.getLength() > 1){
					currentPreference.setName(attr.getValue(NAME));
					// A non-numeric value makes Integer.valueOf throw, which ends the parse; the
					// exception is rethrown below as a RuntimeException.
					currentPreference.setValue(Integer.valueOf(attr.getValue(VALUE)));
				}
			}
        });
        
        stringItem.setTextElementListener(new TextElementListener(){
			@Override
			public void start(Attributes attr) {
				currentStringPreference.setName(attr.getValue("name"));
			}

			@Override
			public void end(String body) {
				currentStringPreference.setValue(body);
				XMLPreference pref = currentStringPreference.copy();
                preferences.put(pref.getName(), pref.getValue());
			}
        	
        });
               
        try {
            Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return preferences;
	}
}
