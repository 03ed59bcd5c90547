/*
 * Stores text in the app's cache directory as gzip-compressed files named by the caller, and reads
 * it back, optionally only when the file's modification time is recent enough. Every public method
 * is synchronized on the class, so reads, writes, deletes and timestamp updates never interleave.
 * Read failures return null and write failures are dropped, so callers must treat a null read as
 * "not cached".
 */
package au.com.selrenor.android.util;

import au.com.selrenor.android.App;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes small gzip-compressed files in the cache directory.
 */
public class FileCache {

    /**
     * Deletes files whose name starts with a specified prefix.
     */
    public static synchronized void deleteWithPrefix(String filePrefix) {
        // Only top-level entries of the cache directory are scanned, and the result of each delete
        // is ignored.
        File[] fileList = new File(getCacheDir().toString()).listFiles();
        for (File file : fileList) {
            if (file.getName().startsWith(filePrefix)) {
                file.delete();
            }
        }
    }

    public static synchronized void deleteFile(String filename) {
        File file = new File(getCacheDir(), filename);
        if (file.exists()) {
            file.delete();
        }
    }

    private static File getCacheDir() {
        return App.getInstance().getAppContext().getCacheDir();
    }

    /**
     * File.lastModified returns 0 for a missing file, so a missing file reports the epoch as its
     * date.
     */
    private static synchronized Date getLastModified(String filename) {
        File file = new File(getCacheDir(), filename);
        return new Date(file.lastModified());
    }

    /**
     * Checks if a file was written recently.
     *
     * @param filename     The filename without any path information.
     * @param minutesRecent The maximum number of minutes ago the file was written.
     */
    public static synchronized boolean isRecent(String filename, int minutesRecent) {
        long dt = DateUtils.minutesSince(getLastModified(filename));
        // dt must be zero or more and below the limit: with minutesRecent 15, a file 14 minutes
        // old passes and one 15 minutes old fails.
        return (dt >= 0) && (dt < minutesRecent);
    }

    public static synchronized String readFile(String filename) {
        File file = new File(getCacheDir(), filename);
        FileInputStream inputStream = null;

        String result = null;
        GZIPInputStream zipInputStream = null;

        try {
            inputStream = new FileInputStream(file);
            zipInputStream = new GZIPInputStream(inputStream, 8192);
            // Decodes with the platform default charset, the same charset writeFile encodes with.
            result = IOUtils.toString(zipInputStream, Charset.defaultCharset());
        } catch (FileNotFoundException fnfe) {
            // Do nothing. It wasn't written yet.
        } catch (IOException ioe) {
            // Other I/O errors, such as a corrupt gzip stream, are logged and null is still
            // returned.
            ErrorLogger.logException(ioe);
        } finally {
            // Closing the gzip stream also closes the file stream; the second close covers a gzip
            // constructor that failed after the file was opened.
            IOUtils.closeQuietly(zipInputStream);
            IOUtils.closeQuietly(inputStream);
        }

        return result;
    }

    public static synchronized String readIfFresh(String filename, int minutesOld) {
        File file = new File(getCacheDir(), filename);

        long dt = DateUtils.minutesBetween(new Date(file.lastModified()), new Date());

        // The limit is inclusive here: with minutesOld 10, a file 10 minutes old is still read,
        // while isRecent would reject it.
        if (dt > minutesOld) {
            return null;
        } else {
            // readFile returns null when the file is missing or unreadable, so null means stale or
            // absent.
            return readFile(filename);
        }
    }

    public static synchronized void writeFile(String filename, CharSequence content) {
        File file = new File(getCacheDir(), filename);

        FileOutputStream outputStream = null;
        GZIPOutputStream zipOutputStream = null;
        try {
            // FileOutputStream truncates an existing file, so each write replaces the previous
            // content and sets a new modification time.
            outputStream = new FileOutputStream(file);
            zipOutputStream = new GZIPOutputStream(outputStream, 8192);
            IOUtils.write(content, zipOutputStream, Charset.defaultCharset());
        } catch (IOException e) {
            // Write errors are ignored.
        } finally {
            // Closing the gzip stream writes its trailer; without it readFile could not decompress
            // the file.
            IOUtils.closeQuietly(zipOutputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Updates the timestamp of a file.
     *
     * @param filename The filename without any path information.
     */
    public static synchronized void touchFile(String filename) {
        File file = new File(getCacheDir(), filename);
        // Resetting the timestamp makes isRecent and readIfFresh treat unchanged content as
        // freshly written.
        file.setLastModified((new Date()).getTime());
    }
}
