package com.fenrevel.agenda.preference;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * Check box preference that enables or disables an app widget component.
 * It is disabled while widgets of that component are placed.
 */
 public class AppWidgetCheckBoxPreference extends CheckBoxPreference {
     /**
      * Namespace of the custom widgetName attribute read in the constructor.
      */
     private static final String myns = "http://schemas.evvefen.com/apk/res/android";
     private String mWidgetName;

     public AppWidgetCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
         super(context, attrs, defStyle);
         /*
          * the widget's component class name comes from the custom widgetName attribute
          */
         mWidgetName = attrs.getAttributeValue(myns, "widgetName");
 		 // The component is built from this context's package plus the widgetName class.
 		 componentName = new ComponentName(this.getContext(), mWidgetName);
 		 
         int ids[] = AppWidgetManager.getInstance(this.getContext()).getAppWidgetIds(componentName);
         // While any instance of this widget is placed, the box stays disabled, so the user cannot
         // switch off a component that has live widgets.
         if (ids.length > 0) {
        	 setEnabled(false);
         }
     }
     ComponentName componentName;
 
     public AppWidgetCheckBoxPreference(Context context, AttributeSet attrs) {
          this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
     }
     
     public AppWidgetCheckBoxPreference(Context context) {
          this(context, null);
     }
 
     
     @Override
     protected void onClick()
     {	
    	super.onClick();
    	
    	//super.onClick has already toggled the checked state
         if (super.isChecked()) {
			 // DONT_KILL_APP keeps this process running while the component state changes. The
			 // setting stays until it is changed again.
			 this.getContext().getApplicationContext().getPackageManager().setComponentEnabledSetting(componentName,
					 PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
         }else{
			 this.getContext().getApplicationContext().getPackageManager().setComponentEnabledSetting(componentName,
					 PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
         }
     }
     
 }
