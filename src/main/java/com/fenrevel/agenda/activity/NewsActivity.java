package com.fenrevel.agenda.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fenrevel.agenda.AgendaWidget;
import com.fenrevel.agenda.R;

/**
 * What is new in this version, opened from the upgrade notification. A "message" extra is shown
 * instead of the news text.
 */
public class NewsActivity extends AWDialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_text_activity);

		String message = getIntent().getStringExtra("message");
		TextView text = (TextView) findViewById(R.id.text);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setText(message != null ? message
				: Html.fromHtml(((AgendaWidget) getApplication()).localize(R.string.news_text)));

		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setDialogTitle(R.string.news_notification);
	}
}
