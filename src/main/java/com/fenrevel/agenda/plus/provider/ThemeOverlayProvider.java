/*
 * Renders nine-patch drawable resources into PNG files and serves such files back read-only.
 * insert and bulkInsert take ContentValues carrying a resource id, width, height, optional alpha
 * and color, and a filename with an optional directory path. getBitmap draws the tinted nine-patch
 * at that size, and the result is compressed to PNG, either as path/filename.png or as
 * filename.png in the app's private files directory. openFile adds the .png extension to the URI
 * path and opens that file read-only. No patterns are ever added to the URI matcher, so getType
 * always throws, and query, update and delete throw SQLException.
 */
package com.fenrevel.agenda.plus.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

public class ThemeOverlayProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;
    private static final int SINGLE_ROW = 2;
    public static final String EXTENSION = ".png";

    /**
     * Keys read from each ContentValues. ID, WIDTH and HEIGHT must be present, because getBitmap
     * unboxes them directly; a missing one throws NullPointerException.
     */
    private static final String ID = "id";
    private static final String ALPHA = "alpha";
    private static final String PATH = "path";
    private static final String FILENAME = "filename";
    private static final String COLOR = "color";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";

    public static final Uri CONTENT_URI = Uri.parse("content://com.fenrevel.agenda.plus.theme/images");


    public static final String[] rows = {


            "row_bg"

    };
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case SINGLE_ROW:

                return "vnd.fenrevel.theme.cursor.image/vnd.fenrevel.theme.image";

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Returns how many entries compressed successfully. An entry whose output file cannot be
     * opened is logged and skipped. Flush and close failures are logged but do not undo an entry
     * already counted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String filename;
        boolean success = false;
        int count = 0;
        for (int i = 0; i < values.length; i++ ) {
            filename = values[i].getAsString(FILENAME);
            FileOutputStream fos = null;
            try {
                // With a path, the file is path + "/" + filename + ".png", e.g. path "/sdcard/t"
                // and filename "row" give /sdcard/t/row.png. Without one, the file goes to the
                // app's private files directory.
                if (values[i].getAsString(PATH) != null) {
                    fos = new FileOutputStream(new File(values[i].getAsString(PATH) + "/" + filename + EXTENSION));
                }
                else {
                    fos = getContext().getApplicationContext().openFileOutput(filename + EXTENSION, Context.MODE_PRIVATE);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                continue;
            }
            // For PNG the quality value of 100 has no effect, since the format is lossless.
            success = getBitmap(values[i]).compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (success) count++;
            try {
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String filename = values.getAsString(FILENAME);
        boolean bSuccess = false;
        FileOutputStream fos = null;
        try {
            if (values.getAsString(PATH) != null) {
                fos = new FileOutputStream(new File(values.getAsString(PATH) + "/" + filename + EXTENSION));
            }
            else {
                fos = getContext().getApplicationContext().openFileOutput(filename + EXTENSION, Context.MODE_PRIVATE);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returns null when the target file cannot be opened; nothing is drawn in that case.
            return null;
        }
        try {
            bSuccess = getBitmap(values).compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bSuccess ? ContentUris.withAppendedId(CONTENT_URI, 1): null;
    }

    private Bitmap getBitmap(ContentValues values) {
        final int id = values.getAsInteger(ID);

        // The id must name a nine-patch resource, or the cast throws ClassCastException.
        NinePatchDrawable ninepatchDrawable = (NinePatchDrawable) getContext().getApplicationContext().getResources().getDrawable(id);

        // An ARGB_8888 bitmap keeps transparency, so the drawable's alpha and any transparent
        // areas survive into the PNG.
        Bitmap rowContainerBmp = Bitmap.createBitmap(values.getAsInteger(WIDTH), values.getAsInteger(HEIGHT), Bitmap.Config.ARGB_8888);
        if (values.getAsInteger(ALPHA) != null) {
            // Alpha is applied only when given, on the 0–255 scale of Drawable.setAlpha.
            ninepatchDrawable.setAlpha(values.getAsInteger(ALPHA));
        }
        if (values.getAsInteger(COLOR) != null) {
            // SRC_ATOP paints the color over the drawable's existing pixels and keeps their alpha,
            // so the shape stays and only its hue changes.
            ninepatchDrawable.setColorFilter(values.getAsInteger(COLOR), PorterDuff.Mode.SRC_ATOP);
        }

        // Bounds equal to the bitmap size make the nine-patch stretch to fill the whole image.
        ninepatchDrawable.setBounds(0, 0, values.getAsInteger(WIDTH), values.getAsInteger(HEIGHT));

        Canvas c = new Canvas();
        // The canvas must be bound to the bitmap before draw; otherwise the drawing would go
        // nowhere.
        c.setBitmap(rowContainerBmp);
        ninepatchDrawable.draw(c);

        return rowContainerBmp;
    }


    @Override
    public boolean onCreate() {
        return true;

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        throw new SQLException("This operation is now allowed");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new SQLException("This operation is now allowed");
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new SQLException("This operation is now allowed");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored. For example, a URI whose path is /files/row opens
        // /files/row.png, always for reading only.
        URI fileUri = URI.create(uri.getPath() + EXTENSION);
        return ParcelFileDescriptor.open(new File(fileUri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY|ParcelFileDescriptor.MODE_WORLD_READABLE);
    }


}
