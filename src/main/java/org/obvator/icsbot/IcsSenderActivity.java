/*
 * Handles an ACTION_SHARE_EVENT intent that carries a DateRow extra: it builds a one-event
 * VCalendar from the row's start, end, description and id, writes it as event.ics in the app's
 * files folder on external storage, and opens a share chooser with that file attached. The
 * activity shows no screen of its own, since every branch of onCreate ends by calling finish().
 */
package org.obvator.icsbot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;

import com.evvefen.android.domain.DateRow;
import com.evvefen.android.domain.RowType;
import com.evvefen.android.provider.calendar.model.Event;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.makagiga.pim.calendar.VCalendar;
import org.makagiga.pim.calendar.VCalendarEvent;

public class IcsSenderActivity extends Activity {

    public static final String ACTION_SHARE_EVENT = "com.evvefen.android.agenda.ACTION_SHARE_EVENT";

    private static final String FILENAME = "event.ics";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The null check comes first because an intent with no action would otherwise throw on
        // equals.
        if (intent.getAction() != null && intent.getAction().equals
                (ACTION_SHARE_EVENT)) {

            if (intent.hasExtra("com.evvefen.android.agenda.EXTRA_DATE_ROW")) {

                // The extra must be a DateRow; any other type makes this cast throw a
                // ClassCastException.
                DateRow row = (DateRow) intent.getExtras().get(
                        "com.evvefen.android.agenda.EXTRA_DATE_ROW");

                long start = row.date;
                // For rows that are not events, end stays equal to start, so DTSTART and DTEND
                // come out identical.
                long end = start;

                if (row.type == RowType.EVENT) {
                    Event event = (Event) row;
                    end = event.endDate;
                }

                VCalendar calendar = new VCalendar();
                Time startTime = new Time();
                // Time is built with the device's default zone, and that same zone string is
                // written as TZID further down.
                startTime.set(start);

                Time endTime = new Time();
                endTime.set(end);

                VCalendarEvent event = new VCalendarEvent();
                event.setDateValue("DTSTART", startTime);
                event.setDateValue("DTEND", endTime);
                event.setValue("SUMMARY", row.description);
                event.setValue("UID", row.id);
                event.setValue("TZID", startTime.timezone);

                calendar.setVersion("2.0");

                String state = Environment.getExternalStorageState();
                boolean mExternalStorageAvailable;
                boolean mExternalStorageWriteable;

                // Only MEDIA_MOUNTED sets both flags, so read-only or absent storage skips writing
                // and sharing and goes straight to finish().
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media
                    mExternalStorageAvailable = mExternalStorageWriteable =
                            true;
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY
                        .equals(state)) {
                    // We can only read the media
                    mExternalStorageAvailable = true;
                    mExternalStorageWriteable = false;
                } else {
                    // Something else is wrong. It may be one of many other
                    // states, but all we
                    // need
                    // to know is we can neither read nor write
                    mExternalStorageAvailable = mExternalStorageWriteable =
                            false;
                }

                if (mExternalStorageAvailable && mExternalStorageWriteable) {
                    File externalDir = Environment.getExternalStorageDirectory();

                    // Produces a path like <external root>/Android/data/<package name>/files/
                    // ending in a separator.
                    String filename = externalDir.getAbsolutePath().concat
                            (File.separator + "Android" + File.separator +
                                    "data" + File.separator + this.getPackageName() + File.separator + "files" + File
                            .separator);

                    File dir = new File(filename);

                    if (!dir.exists()) {
                        // The result of mkdirs is ignored; if the folder still cannot be created,
                        // opening the stream throws FileNotFoundException, which is caught below.
                        dir.mkdirs();
                    }

                    // The fixed name means each share overwrites the previous event.ics.
                    File file = new File(dir.getAbsolutePath(), FILENAME);

                    // The event is attached to the calendar only in this branch, once storage is
                    // known to be writable.
                    calendar.add(event);

                    FileOutputStream fout = null;
                    boolean written = false;
                    try {
                        fout = new FileOutputStream(file);
                        calendar.write(fout);
                        calendar.close();
                        // Reached only after write and close both returned, so any caught
                        // exception leaves written false and no chooser opens.
                        written = true;

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on success and failure alike, so the stream is closed even when
                        // writing threw partway through.
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The chooser opens only if the file was written completely.
                    if (written) {

                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/calendar");
                        // Uri.fromFile yields a file scheme URI that the receiving app opens by
                        // path.
                        Uri icsFileUri = Uri.fromFile(file);
                        i.putExtra(Intent.EXTRA_STREAM, icsFileUri);
                        i.putExtra(Intent.EXTRA_SUBJECT, this.getString(R
                                .string.subject));
                        // The body string resource is used as a format pattern with the row
                        // description as its single argument.
                        i.putExtra(Intent.EXTRA_TEXT, String.format(this
                                .getString(R.string
                                        .body), row.description));
                        // The new-task flag lets the chooser start independently of this activity,
                        // which finishes right after.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(Intent.createChooser(i, this.getString
                                (R.string.sharing_dialog_title)));
                    }
                } // else: Failure to write file due to no/bad external
                // storage state

                // We're done with this activity
                finish();

            } else {
                // DateRow missing from intent extras
                finish();
            }
        } else {
            // Unrecognized intent passed, finish
            finish();
        }

    }
}
