/*
 * Binds a list of ButtonRow items to list rows, each showing the row's title text and icon
 * resource. getView reuses a recycled view when one is given and otherwise inflates the button_row
 * layout, then fills it from the item at that position.
 */
package com.fenrevel.agenda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvefen.android.agenda.model.ButtonRow;
import com.fenrevel.agenda.R;

import java.util.List;

public class ButtonArrayAdapter extends ArrayAdapter<ButtonRow>{
	
	private List<ButtonRow> items;
	
    private final String TAG = getClass().getSimpleName();
 
    /**
     * Keeps its own reference to objects so getView reads items from the same list the superclass
     * was given.
     */
    public ButtonArrayAdapter(Context context, int textViewResourceId, List<ButtonRow> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)parent.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.button_row, null);
            }
            ButtonRow row = items.get(position);
            // A null entry leaves the view as inflated or recycled, so a reused view keeps the
            // text and icon of whatever row it showed before.
            if (row != null) {
                    TextView tt = (TextView) v.findViewById(R.id.button_row_text);
                    ImageView image = (ImageView) v.findViewById(R.id.button_row_icon);
                    
                    if (tt != null) {
                    	tt.setText(row.title);
                    }
                    
                    if (image != null) {
                    	image.setImageResource(row.iconResourceId);
                    }
            }
            return v;
    }

}
