/*
 * Shows the main layout and an options menu whose items open either a NumberPickerDialog or the
 * PickerPreferences activity. The activity registers itself as the dialog's listener, so a picked
 * number comes back through onNumberSet, which only logs it.
 */
package com.belvelio.android.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class Picker extends Activity implements NumberPickerDialog.OnNumberSetListener {

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_picker_main);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.numberpicker_menu, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_dialog_item:
			// The activity passes itself as the listener, so the number chosen in this dialog is
			// delivered to onNumberSet below.
			NumberPickerDialog dialog = new NumberPickerDialog(this, -1, 5, 0, 200);
			dialog.setTitle(getString(R.string.dialog_picker_title));
			dialog.setOnNumberSetListener(this);
			dialog.show();
			return true;
		case R.id.menu_preferences_item:
			startActivity(new Intent(this, PickerPreferences.class));
			return true;
		// Returning false leaves items not matched here to other handlers.
		default: return false;
		}
	}

	@Override
	public void onNumberSet(int number) {
		Log.d("NumberPicker", "Number selected: " + number);
	}
}
