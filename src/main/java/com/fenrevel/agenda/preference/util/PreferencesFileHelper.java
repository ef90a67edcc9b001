/*
 * File utilities for widget settings: copying a settings file to another path, locating the
 * SharedPreferences XML for the global set or a per-widget set, and deleting a widget's own file.
 * The lookup and delete paths are built from the parent of the app's files directory plus
 * AgendaConstants.SHARED_PREFS_DIR.
 */
package com.fenrevel.agenda.preference.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrevel.agenda.AgendaConstants;
import com.fenrevel.agenda.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PreferencesFileHelper{

	/**
	 * Copies srcPath to destFullPath byte for byte, overwriting any existing file. Returns true
	 * only when the whole copy finished; an IOException is printed and yields false. destFullPath
	 * must have a parent directory, which is created if missing.
	 */
	public static boolean exportSettingsFile(String srcPath, String destFullPath){
		boolean copied = false;
        File input = new File(srcPath);
        File dest = new File(destFullPath);
              
        dest.getParentFile().mkdirs();
        OutputStream os = null;
        InputStream is = null;
        
        try {
        	
        	byte[] buf = new byte[1024];
    	    int len;
            if(!dest.exists()){
            	dest.createNewFile();
            	
            }
    	    
			is = new FileInputStream(input);
			
			BufferedInputStream in = new BufferedInputStream(is);
			
			os = new FileOutputStream(dest);
			
			BufferedOutputStream out = new BufferedOutputStream(os);
			
		    while ((len = in.read(buf)) > 0){
		        out.write(buf, 0, len);
		    }
		    
		    in.close();
		    out.close();
    	    
    	    copied = true;
        } catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered wrappers above already closed these streams; this repeats the
			// close for the case where an exception skipped it.
			try { if (is != null) is.close(); } catch (IOException e) { }
			try { if (os != null) os.close(); } catch (IOException e) { }
		}
		return copied;
	}
	
	public static String  getPreferencesFileName(Context context, SharedPreferences sp, int widgetId){
		
		String result = context.getFilesDir().getParent();
	    String otherComponent;
	    
	    // The global set is used when this flag is true or absent. For example, widgetId 7 with
	    // the flag false gives SHARED_PREFS_DIR + "7.xml".
	    if(sp.getBoolean(context.getString(R.string.global_preferences_uri), true)){
	    	otherComponent = AgendaConstants.SHARED_PREFS_DIR + context.getPackageName() + "_preferences.xml";
	    } else {
	    	otherComponent = AgendaConstants.SHARED_PREFS_DIR + widgetId + ".xml";
	    }
	    // Fall back to the /dbdata location when the file is not in the app's data directory
	    if(!new File(result + otherComponent).exists()){
	        result = "/dbdata/databases/" + context.getPackageName() + otherComponent;
	    }
	    else{
	        result += otherComponent;
	    } 

		return result;
	}
	
	/**
	 * Removes only the per-widget file, never the global one. Returns false when the file is
	 * absent or cannot be deleted.
	 */
	public static boolean deleteSettings(Context context, int mAppWidgetId){
		
		String settingsPath = context.getFilesDir().getParent();
		String dataPath = settingsPath + AgendaConstants.SHARED_PREFS_DIR + mAppWidgetId + ".xml";

		File f = new File(dataPath);
		if(f.exists()){
			return f.delete();
		}
		return false;
	}
}
