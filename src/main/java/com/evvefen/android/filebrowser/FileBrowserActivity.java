/*
 * Lets the user walk the file system and return a chosen ".xml" file, or a newly created one, to
 * the calling activity as a file URI with RESULT_OK. onCreate wires the up button, the optional
 * filename field and the list, then browseToRoot opens the start-path extra if it exists, or else
 * external storage. browseTo resolves the directory, fill filters and sorts its entries into
 * listEntries, and the adapter reads that list. currentDirectory_ is the shared state that
 * upOneLevel, createNew and the title all depend on. Tapping a directory descends into it, and
 * tapping a file asks for confirmation before finishing.
 */
package com.evvefen.android.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileBrowserActivity extends Activity {
	/**
	 * These action strings are compared with the launching intent's action; only
	 * ACTION_PICK_DIRECTORY turns on the new-file field.
	 */
	public final static String ACTION_PICK_DIRECTORY = "org.openintents.action.PICK_DIRECTORY";
	public final static String ACTION_PICK_FILE = "org.openintents.action.PICK_FILE";
	
	public final static String _ATPACKAGE_="com.evvefen.android.filebrowser";
	public final static String _INTENT_LOAD_FILE_="com.evvefen.android.filebrowser.FileBrowser.loadFile";
	public final static String _INTENT_NEW_FILE_="com.evvefen.android.filebrowser.FileBrowser.newFile";
	public final static String _INTENT_PATH_="com.evvefen.android.filebrowser.FileBrowser.path";
	public final static String _INTENT_START_PATH_="com.evvefen.android.filebrowser.FileBrowser.start_path";
	private static final String EXTENSION = ".xml";
	/**
	 * True only when the activity was launched with ACTION_PICK_DIRECTORY; a null action leaves it
	 * false.
	 */
	private boolean createNewFile;
	/**
	 * Changes only after a directory is listed successfully, so it stays on the last readable
	 * directory.
	 */
	private File currentDirectory_ = new File("/");
	/**
	 * Backing list shared with FileListAdapter; fill rewrites it in place and browseTo then
	 * notifies the adapter.
	 */
	private List<File> listEntries = new ArrayList<File>();
	private FileListAdapter flAdapter;
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);

		list = (ListView) findViewById(R.id.file_list);
		TextView upOneLevel = (TextView) findViewById(R.id.up_one_level);

		upOneLevel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upOneLevel(v);
			}
		});

		String action = getIntent().getAction();
		if (action != null) {
			if (action.equals(ACTION_PICK_DIRECTORY)) {
				createNewFile = true;
			} else {
				createNewFile = false;
			}
		}

		// The filename field stays in its layout default visibility unless this mode is on;
		// tapping it opens the create dialog.
		if (createNewFile) {
			TextView filename = (TextView) findViewById(R.id.input_filename);
			filename.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					createNew(v);
				}
			});
			filename.setVisibility(View.VISIBLE);
		}

		flAdapter = new FileListAdapter(this);
		list.setAdapter(flAdapter);
		list.setClickable(false);
		list.setOnItemClickListener(new FileClickListener());
		list.setBackgroundColor(getResources().getColor(android.R.color.black));
		
		// Must follow the adapter setup, because browseTo calls flAdapter.notifyDataSetChanged.
		browseToRoot();

	}

	public void upOneLevel(View v) {
		// At "/" the parent is null, so the button does nothing.
		File parent = currentDirectory_.getParentFile();
		if (parent != null)
			browseTo(parent);
	}

	public void createNew(View v) {
		final EditText inputName = new EditText(this);
		inputName.setHint(getString(R.string.filename) + EXTENSION);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.filename_question))
				.setView(inputName)
				.setPositiveButton(getString(R.string.create_file),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String fileName = inputName.getText().toString()
										.trim();
								// A blank or whitespace-only name skips creation and falls through
								// to the error toast; "notes" becomes "notes.xml", while "a.xml"
								// is kept as it is.
								if (!fileName.equals("")) {
									if (!fileName.endsWith(EXTENSION)) {
										fileName = fileName + EXTENSION;
									}
									File newFile = new File(currentDirectory_,
											fileName);
									try {
										// Returns false without throwing when the file already
										// exists, so an existing name is still handed back as the
										// result.
										newFile.createNewFile();
										Intent ret = new Intent().setData(Uri
												.fromFile(newFile));
										setResult(RESULT_OK, ret);
										finish();
										// Returning here skips the toast, which is shown only for
										// a blank name or an IOException.
										return;
									} catch (IOException e) {
									}
								}
								Toast.makeText(FileBrowserActivity.this,
										getString(R.string.create_file_error),
										Toast.LENGTH_SHORT).show();
							}
						}).show();
	}

	private void browseToRoot() {
		String start_path=getIntent().getStringExtra(_INTENT_START_PATH_);
		File root=Environment.getExternalStorageDirectory();
		// A start path that does not exist falls back to the external storage directory.
		if (start_path!=null) {
			File f=new File(start_path);
			if (f.exists()) {
				root=f;
			}
		}
		browseTo(root);
	}
	

	private void browseTo(File aFile) {
		if (aFile.isDirectory()) {
			try {
				// The canonical form resolves "..", so the title and later up-navigation use the
				// real path.
				File current = aFile.getCanonicalFile();
				File[] files = current.listFiles();
				// An unreadable directory yields null; returning here leaves the list, the title
				// and currentDirectory_ unchanged.
				if (files == null) {
					return;
				}
				fill(files);
				currentDirectory_ = current;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// A non-directory argument only moves to its parent directory, without refilling the
			// list.
			currentDirectory_ = aFile.getParentFile();
		}
		String path = currentDirectory_.toString();
		// The title is cut in the middle to fit half the display width in pixels; a 720-pixel
		// screen gives 360 pixels, keeping both ends of the path.
		int dp = getWindowManager().getDefaultDisplay().getWidth();
		CharSequence compressed = TextUtils.ellipsize(path, new TextPaint(),
				dp / 2, TextUtils.TruncateAt.MIDDLE);
		this.setTitle(compressed);
		flAdapter.notifyDataSetChanged();
	}

	private void fill(File[] files) {
		listEntries.clear();
		for (File file : files) {
			// Directories always pass; regular files are kept only if the path ends with ".xml",
			// and the check is case-sensitive.
			if ((file.isFile()) && (!file.toString().endsWith(EXTENSION))) {
				continue;
			}
			String fileName = file.getName();
			// Names starting with a dot are hidden.
			if ((fileName.length() > 0) && (!fileName.startsWith("."))) {
				listEntries.add(file);
			}
		}
		// Directories sort before files, and names sort case-insensitively within each group:
		// "x.xml", "b", "Docs" becomes "b", "Docs", "x.xml".
		Collections.sort(listEntries, new Comparator<File>() {
			public int compare(File f1, File f2) {
				boolean d1 = f1.isDirectory();
				boolean d2 = f2.isDirectory();
				return (d1 == d2) ? f1.getName().compareToIgnoreCase(
						f2.getName()) : (d1 ? -1 : (d2 ? 1 : 0));
			}
		});
	}

	/**
	 * Draws listEntries directly, so the list shows whatever fill last produced.
	 */
	private class FileListAdapter extends BaseAdapter {
		private Context mContext;

		public FileListAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			return listEntries.size();
		}

		public Object getItem(int position) {
			return listEntries.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever the list is refilled.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View sv;
			// A recycled row is reused, and its text and icon are always overwritten below.
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(mContext);
				sv = li.inflate(R.layout.file_entry, null);
			} else {
				sv = convertView;
			}
			TextView tv = (TextView) sv.findViewById(R.id.filename);
			tv.setText(listEntries.get(position).getName());
			ImageView iv = (ImageView) sv.findViewById(R.id.icon);
			// The icon marks the kind of entry: a directory gets one image and an .xml file gets
			// the other.
			if (listEntries.get(position).isDirectory()) {
				iv.setImageResource(R.drawable.ic_menu_archive);
			} else {
				iv.setImageResource(R.drawable.ic_menu_save);
			}
			return sv;
		}
	}

	private final class FileClickListener implements AdapterView.OnItemClickListener {
		protected static final String TAG = "FileClickListener";

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The adapter returns the listEntries element, so the cast to File always holds.
			final File clickedFile = (File) list.getAdapter().getItem(position);
			if (clickedFile.isDirectory()) {
				browseTo(clickedFile);
			} else {
				DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.v(TAG, "Load file....");
						Intent intent = new Intent();
						// The result carries the file URI; the caller reads it from the intent
						// data.
						intent.setData(Uri.fromFile(clickedFile));
						setResult(RESULT_OK, intent);
						finish();
					}
				};

				Dialog d = new AlertDialog.Builder(FileBrowserActivity.this)
						.setTitle(R.string.confirm_selection)
						.setMessage(
								getString(R.string.select) + " "
										+ clickedFile.getName() + "?")
						.setPositiveButton(android.R.string.ok,
								okButtonListener)
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.cancel();
									}
								}).setCancelable(true).create();
				// Ties the dialog to this activity before it is shown.
				d.setOwnerActivity(FileBrowserActivity.this);
				d.show();
			}
		}
	}
}
