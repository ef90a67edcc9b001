/*
 * Renders nine-patch drawable resources into PNG files and serves those files back read-only.
 * insert and bulkInsert read each ContentValues (resource id, width, height, optional alpha and
 * color, filename, optional path). They open an output stream either in a directory that
 * checkedFile confines to the app's files directory or directly in the app's private files
 * directory. getBitmap draws the drawable at the requested size, and the result is compressed as
 * PNG into that stream. openFile turns a URI path back into a ".png" file and opens it only after
 * its canonical path is confirmed to lie under filesDir. query, update and delete always throw
 * SQLException.
 */
package com.fenrevel.agenda.theme;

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

public class ThemeOverlayProvider extends ContentProvider
{
    public static final Uri CONTENT_URI = Uri.parse("content://com.fenrevel.agenda.theme/images");
    private static final int SINGLE_ROW = 2;
    private static final UriMatcher uriMatcher;
    public static final String EXTENSION = ".png";

    /**
     * ContentValues keys read by insert, bulkInsert and getBitmap. id, width and height must be
     * present because they are unboxed to int, while alpha, color and path may be absent.
     */
    private static final String ID = "id";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String ALPHA = "alpha";
    private static final String COLOR = "color";
    private static final String FILENAME = "filename";
    private static final String PATH = "path";

    public static final String[] rows = { "row_bg"};

    static 
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2)
    {
        throw new SQLException("This operation is now allowed");
    }

    @Override
    public String getType(Uri uri)
    {
        switch (uriMatcher.match(uri))
        {
            case SINGLE_ROW:
                return "vnd.fenrevel.theme.cursor.image/vnd.fenrevel.theme.image";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Returns how many values were written with a successful PNG compression, not values.length. A
     * value whose stream cannot be opened (including a path rejected by checkedFile) is skipped,
     * and an IOException during flush leaves that value uncounted. For example, with three values
     * where the second has a rejected path, the result is 2 if the other two compress.
     */
    @Override
    public int bulkInsert(Uri url, ContentValues[] values)
    {
        boolean success = false;
        int count = 0;

        for(int i = 0; i < values.length; i++)
        {
            String filename = values[i].getAsString(FILENAME);

            FileOutputStream stream = null;

            try
            {
                if(values[i].getAsString(PATH) != null)
                {
                    stream = new FileOutputStream(checkedFile(values[i].getAsString(PATH), filename));
                }
                else
                {
                    // openFileOutput with MODE_PRIVATE creates or truncates filename + ".png" in
                    // the app's files directory.
                    stream = getContext().getApplicationContext().openFileOutput(filename + EXTENSION, Context.MODE_PRIVATE);
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                continue;
            }

            try
            {
                Bitmap rowbmp = getBitmap(values[i]);
                // success is reassigned for every value, so only this value's compression decides
                // whether count grows. Android ignores the quality argument for lossless PNG.
                success = rowbmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
                if(success)
                    count++;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closing in finally releases the stream even when compression or flush throws an
                // IOException.
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * Single-value form of bulkInsert. count never changes from 1, so every successful insert
     * returns CONTENT_URI with "/1" appended. The result is null when the stream cannot be opened
     * or when compress returns false.
     */
    @Override
    public Uri insert(Uri url, ContentValues values)
    {
        int count = 1;

        String filename = values.getAsString(FILENAME);

        FileOutputStream stream = null;

        try
        {
            if(values.getAsString(PATH) != null)
            {
                stream = new FileOutputStream(checkedFile(values.getAsString(PATH), filename));
            }
            else
            {
                stream = getContext().getApplicationContext().openFileOutput(filename + EXTENSION, Context.MODE_PRIVATE);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }

        Bitmap rowbmp = getBitmap(values);
        boolean result = rowbmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

        try
        {
            stream.flush();
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return (result) ? ContentUris.withAppendedId(CONTENT_URI, count) : null;
    }

    /**
     * Builds path/filename.png and refuses it unless its canonical path starts with the files
     * directory plus a separator. Canonicalizing resolves ".." segments and symlinks, and the
     * trailing separator keeps a sibling directory such as "files2" from passing the prefix test.
     * A filename containing "/" is refused outright. An IOException during canonicalization is
     * also turned into FileNotFoundException, so callers catch a single exception type.
     */
    private File checkedFile(String path, String filename) throws FileNotFoundException
    {
        File file = new File(path + "/" + filename + EXTENSION);
        try
        {
            if ((filename != null && filename.contains("/")) || !file.getCanonicalPath().startsWith(filesDir()))
                throw new FileNotFoundException(file.getPath());
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(file.getPath());
        }
        return file;
    }

    /**
     * The app's files directory, canonical and ending in a separator; the only place this
     * provider writes or reads.
     */
    private String filesDir() throws IOException
    {
        return getContext().getApplicationContext().getFilesDir().getCanonicalPath() + File.separator;
    }

    /**
     * The resource must be a NinePatchDrawable, or the cast throws ClassCastException. A missing
     * id, width or height throws NullPointerException on unboxing. The bitmap is exactly width by
     * height in ARGB_8888, and setBounds makes the nine-patch stretch to fill all of it; for
     * example, width 200 and height 40 give a 200x40 image.
     */
    private Bitmap getBitmap(ContentValues values)
    {
        int id = values.getAsInteger(ID);

        NinePatchDrawable rowcontainer = (NinePatchDrawable)getContext().getApplicationContext().getResources().getDrawable(id);

        Bitmap rowcontainerBmp = Bitmap.createBitmap(values.getAsInteger(WIDTH), values.getAsInteger(HEIGHT), Bitmap.Config.ARGB_8888);

        if(values.getAsInteger(ALPHA) != null)
            rowcontainer.setAlpha(values.getAsInteger(ALPHA));

        if(values.getAsInteger(COLOR) != null)
        {
            // SRC_ATOP paints the color only where the drawable already has pixels, keeping its
            // transparency, so the result is a tinted shape rather than a filled rectangle.
            rowcontainer.setColorFilter(values.getAsInteger(COLOR), PorterDuff.Mode.SRC_ATOP);
        }

        rowcontainer.setBounds(0, 0, values.getAsInteger(WIDTH), values.getAsInteger(HEIGHT));

        Canvas canvas = new Canvas();
        canvas.setBitmap(rowcontainerBmp);

        rowcontainer.draw(canvas);

        return rowcontainerBmp;
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
        String[] selectionArgs, String sortOrder)
    {
        throw new SQLException("This operation is now allowed");
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2,
        String[] arg3)
    {
        throw new SQLException("This operation is now allowed");
    }

    /**
     * The URI path is treated as a file path without its extension; for example, "<files
     * dir>/row_bg" opens "<files dir>/row_bg.png". Parsing through java.net.URI yields the decoded
     * path, and a null path is refused.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        String filename = uri.getPath();
        URI uriResult = URI.create(filename + EXTENSION);

        String path = uriResult.getPath();
        if (path == null)
        {
            throw new FileNotFoundException(filename);
        }

        File file;
        String dir;
        try
        {
            file = new File(path).getCanonicalFile();
            dir = filesDir();
        }
        catch (IOException e)
        {
            throw new FileNotFoundException(filename);
        }

        // Both checks run on the canonical file, so a ".." segment or symlink that resolves
        // outside the files directory, or to a name without ".png", is refused.
        if (!file.getName().endsWith(EXTENSION) || !file.getPath().startsWith(dir))
        {
            throw new FileNotFoundException(filename);
        }

        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY|ParcelFileDescriptor.MODE_WORLD_READABLE);
        return descriptor;
    }
}
