/*
 * Application class that starts ACRA crash reporting, set up by the class annotation, and then
 * prepares a static PreferenceLocalizer and records whether the device uses the default language.
 * localize uses both to choose between a translation from the localizer and the ordinary string
 * resource. getLocalizer shares the same lazily built localizer with callers outside this class.
 */
package com.fenrevel.agenda;

import android.app.Application;
import android.content.Context;

import com.evvefen.android.preference.localization.PreferenceLocalizer;
import com.evvefen.android.preference.util.LocalizationUtils;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are sent by mail with the listed fields and announced to the user through a
 * notification; the string resources supply the notification and dialog text.
 */
@ReportsCrashes(
		formKey = "",
		mailTo = " crashreports@mail.example",
		customReportContent = { 
				ReportField.PACKAGE_NAME,
				ReportField.APP_VERSION_CODE,
				ReportField.ANDROID_VERSION,
				ReportField.PHONE_MODEL, 
				ReportField.CUSTOM_DATA,
				ReportField.STACK_TRACE,
				ReportField.LOGCAT},
		mode = ReportingInteractionMode.NOTIFICATION,
		resNotifTickerText = R.string.crash_notif_ticker_text,
		resNotifTitle = R.string.crash_notif_title,
		resNotifText = R.string.crash_notif_text,
		resNotifIcon = android.R.drawable.stat_notify_error,
		resDialogText = R.string.crash_dialog_text,
		resDialogIcon = android.R.drawable.ic_dialog_info,
		resDialogTitle = R.string.crash_dialog_title,
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
		resDialogOkToast = R.string.crash_dialog_ok_toast
)	
public class AgendaWidget extends Application {
	private static final String TAG = "AgendaWidget";
	
	// Static, so getLocalizer callers and every localize call share one instance; it is built on
	// first need.
	static PreferenceLocalizer mPreferenceLocalizer;
    boolean mDefaultLanguage = true;

	@Override
	public void onCreate() {
		// Initialised before super.onCreate and the localizer setup, so failures later in startup
		// are already reported.
		ACRA.init(this);
	  super.onCreate();
	  if(this!=null) {
		  mPreferenceLocalizer= getLocalizer(this);	
		  mDefaultLanguage= LocalizationUtils.isDefaultLanguage(this);
	  }
	}
	


	/** Initialize the localizer for a given context.
	 * 
	 * @param target context used to initialize the localizer
	 */
	public static PreferenceLocalizer getLocalizer(Context target) {
		// Built only while null: every later call returns the same instance regardless of the
		// context passed. If initialisation yields null, the next call tries again.
		if(mPreferenceLocalizer==null) {
			mPreferenceLocalizer= LocalizationUtils.initializeLocalizer(target, "com.evvefen.android.agenda.agendawidgettranslations");
		}
		return mPreferenceLocalizer;
	}
	
	public  String localize(int localResourceId) {
		if(mPreferenceLocalizer == null) {
			mPreferenceLocalizer= LocalizationUtils.initializeLocalizer(this.getApplicationContext(), "com.evvefen.android.agenda.agendawidgettranslations");
		}
		// The translation lookup runs only when a localizer exists and the language is not the
		// default; otherwise the normal resource string is returned.
		if(mPreferenceLocalizer!=null && !mDefaultLanguage) {
	        return mPreferenceLocalizer.fetchTranslation(getResources(), localResourceId);
	    }
	    else {
	        return getString(localResourceId);
	    }
	}
}
