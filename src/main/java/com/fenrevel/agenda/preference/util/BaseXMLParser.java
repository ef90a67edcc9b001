/*
 * Shared base for preference XML parsers: it keeps the file to read and the tag and attribute
 * names that subclasses match.
 */
package com.fenrevel.agenda.preference.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class BaseXMLParser implements XMLParser {

    static final String NAME = "name";
    static final String BOOLEAN = "boolean";
    static final String STRING = "string";
    static final String INT = "int";
    static final String VALUE = "value";
    static final String ROOT = "map";

    final File file;
    protected BaseXMLParser(String filename){
      file = new File(filename);
    }

    /**
     * Opens a new stream on every call and throws if the file is absent; the caller is responsible
     * for closing it.
     */
    protected InputStream getInputStream() throws FileNotFoundException{
        return new FileInputStream(file);
    }
    
}
