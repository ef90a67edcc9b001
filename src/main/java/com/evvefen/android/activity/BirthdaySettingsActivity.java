/*
 * Declares a class that has no fields or methods.
 */
package com.evvefen.android.activity;

public class BirthdaySettingsActivity {
}
