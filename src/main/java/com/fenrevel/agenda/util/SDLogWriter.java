package com.fenrevel.agenda.util;

import android.content.SharedPreferences;
import android.os.Environment;
import android.text.format.DateFormat;

import com.fenrevel.agenda.AgendaConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SDLogWriter
{
    private final static String FILE_NAME = "agenda_widget_update.log";
    /** Older log file name, removed whenever it is found */
    private final static String OLD_FILE_NAME = "alarm_update.log";

    public static void writeMessage(SharedPreferences prefs, String theMessage)
    {
        // only write if we have the pref set to true
        boolean writeFile = prefs.getBoolean("debug_refreshing", false);
        if (writeFile)
        {
            try
            {
                writeMessageToFile(theMessage);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // if sd card exists, delete alarm log
            File logFile = new File(AgendaConstants.SD_CARD_DIR, OLD_FILE_NAME);
            if (logFile.exists() && canWriteToSD())
            {
                logFile.delete();
            }
        }
    }

    /**
     * If the debug preference is set, then we should write out all the update times to file
     *
     * @param updateInterval minutes until the next update
     */
    public static void writeUpdateTime(SharedPreferences prefs, long updateInterval)
    {
        // the last update time
        long nowUpdate = System.currentTimeMillis();

        boolean writeFile = prefs.getBoolean("debug_refreshing", false);
        if (writeFile)
        {
            // let's compute when the next scheduled updated should be
            long nextUpdate = nowUpdate + (updateInterval * (1000 * 60));

            // and write this info to file
            writeUpdateTimes(nextUpdate);
        }
        else
        {
            // if sd card exists, delete alarm log
            File logFile = new File(AgendaConstants.SD_CARD_DIR, OLD_FILE_NAME);
            if (logFile.exists() && canWriteToSD())
            {
                logFile.delete();
            }
        }
    }

    private static void removeOldFile()
    {
        // if sd card exists, delete alarm log
        File logFile = new File(AgendaConstants.SD_CARD_DIR, OLD_FILE_NAME);
        if (logFile.exists() && canWriteToSD())
        {
            logFile.delete();
        }
    }

    private static void writeMessageToFile(String message) throws IOException
    {
        // remove old version if it exists
        removeOldFile();

        File logFile = new File(AgendaConstants.SD_CARD_DIR, FILE_NAME);
        logFile.getParentFile().mkdirs();

        if (canWriteToSD())
        {
            if (!logFile.exists())
                logFile.createNewFile();

            // append the message to the log
            FileOutputStream output = new FileOutputStream(logFile, true);
            PrintStream writer = new PrintStream(output);
            writer.println(message);
            output.close();
        }
    }

    private static void writeUpdateTimes(long nextUpdateTime)
    {
        File logFile = new File(AgendaConstants.SD_CARD_DIR, FILE_NAME);
        try
        {
            String recordedTime = "";

            // if a file already exists, we need to parse previous record
            if (logFile.exists())
            {
                FileInputStream input = new FileInputStream(logFile);
                // the content
                StringBuffer fileContent = new StringBuffer("");
                // grab anything larger than bytebuffer size
                byte[] buffer = new byte[1024];

                int read = 0;
                // keep grabbing file contents until, nothing else left
                while ((read = input.read(buffer)) != -1)
                {
                    fileContent.append(new String(buffer, 0, read));
                }
                // done reading, close stream
                input.close();

                // figure out where to start substring extraction
                int open = fileContent.lastIndexOf("[");
                int close = fileContent.lastIndexOf("]");

                // this is simply a fail safe
                // occasionally the update times don't match, so check if valid
                int start = open + 1;
                if (start <= close && start <= fileContent.length() && close <= fileContent.length())
                {
                    // success! get the recorded time
                    try
                    {
                        recordedTime = fileContent.substring(start, close);
                    }
                    catch (StringIndexOutOfBoundsException e)
                    {
                        // this is another failsafe
                        recordedTime = "out of bounds!? open:" + start + " close:" + close + " length:" + fileContent.length();
                    }
                }
                else
                {
                    recordedTime = "out of bounds!? open:" + start + " close:" + close + " length:" + fileContent.length();
                }
            }

            // now that we have previous record info, write out this record
            CharSequence nextUpdateStr = DateFormat.format("h:mm:ss", nextUpdateTime);
            CharSequence actUpdateStr = DateFormat.format("h:mm:ss", System.currentTimeMillis());
            String output = "The time is: " + actUpdateStr + ", and the next update should be at: [" + nextUpdateStr + "]";

            // flag the record when this update did not happen at the time proposed by the previous one
            String msg = output + ((actUpdateStr.equals(recordedTime)) ? "" : " (actual update time does not match proposed)");

            writeMessageToFile(msg);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes log file from SD
     */
    private static void deleteLogFile()
    {
        if (canWriteToSD())
        {
            File logFile = new File(AgendaConstants.SD_CARD_DIR, FILE_NAME);
            if (logFile.exists() && canWriteToSD())
            {
                logFile.delete();
            }
        }
    }

    /* Checks if external storage is available for read and write */
    private static boolean canWriteToSD()
    {
        boolean mExternalStorageWriteable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            mExternalStorageWriteable = true;
        }
        else
        {
            // Something else is wrong. It may be one of many other states, but all we need to know
            // is we can neither read nor write
            mExternalStorageWriteable = false;
        }

        return mExternalStorageWriteable;
    }
}
