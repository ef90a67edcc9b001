/*
 * Loads bundled HTML instructions for adding the widget into a WebView, and closes with RESULT_OK
 * when Done is pressed.
 */
package com.fenrevel.agenda.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.fenrevel.agenda.R;

public class InstallationInstructionsActivity extends Activity {
	public final static String SUFFIX	 			= ".html";
	String ASSET_PATH = "file:///android_asset/wizard/";
	
	private Button done;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard);
		WebView wv = (WebView) findViewById(R.id.instructions);
		String path;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			path = ASSET_PATH+"Adding_the_widget"+"_ics"+SUFFIX;
		} else {
			path = ASSET_PATH+"Adding_the_widget"+SUFFIX;
		}
		wv.loadUrl(path);

        done = (Button) findViewById (R.id.action_done);
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setResult(RESULT_OK);
            	finish();
            }
        });
	}
}
