package com.calvotor.hlsdk.metrics.internal;

import android.content.Context;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.utilities.Crc;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The caching class is used to temporarily store any metrics in the application's private files
 * until a transmission to the metrics server is made
 * <p>
 * If an event is sent and an error is encounted or no connection is available the event
 * will be stored into a cached file with a unqiue filename based on the epoch time of when
 * it was cached and the CRC of its content.
 * <p>
 * The cache will store a maximum of MAX_FILE_CACHE_SIZE events, once the maximum number has
 * been reached any new event will knock off the oldest file within the cache
 */
public class Cache
{
    // Cache file extension
    public static final String CACHE_FILE_EXTENSION = ".hlsdk.metrics.cache";
    
    // Maxiumum number of cached files
    public static final int MAX_FILE_CACHE_SIZE = 10;

    // Current data to restore
    public static final String SAVE_CURRENT_FILE_NAME = "active.hlsdk.metrics.data";
    
    // Pings data to restore
    public static final String SAVE_PING_FILE_NAME = "ping.hlsdk.metrics.data";

    // The activity context
    private Context mCurrentContext = null;

    // The debug channel used for logging
    private Logging.DebugChannel mDebugChannel = null;

    // Keep an in memory list of the available cached files
    private ArrayList<String> mAvailableCache = null;

    /**
     * Constructor
     *
     * @param context The android activity context
     * @param debugChannel The debug channel used for logging
     */
    public Cache(Context context, Logging.DebugChannel debugChannel)
    {
        mCurrentContext = context;
        mDebugChannel = debugChannel;
    }
        
    /**
     * This function will deserialise a list of JSON objects that has been stored to disk
     *
     * @param name Name of the file to deserialise
     * @return The list on success or null to indicate failure
     */
    private ArrayList<JSONObject> deserialiseJSONObject(String name)
    {
        // Object to return
        ArrayList<JSONObject> buffer = null;
        
        // Open the save file
        ObjectInputStream inputStream = null;
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = mCurrentContext.openFileInput(name);
            // The ObjectInputStream constructor reads the stream header, so an empty file or one
            // not written by ObjectOutputStream fails here. That is not a FileNotFoundException,
            // so it is logged and the method yields null.
            inputStream = new ObjectInputStream(fileInputStream);
        }

        // Predominatly this will be due to a missing file, which is to be expected in some scenarios
        catch (FileNotFoundException exception){}
        
        // Catch any other sort of exception
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to open save file %s to load the metrics data from", name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
        }
        
        // Read the ping data from the inptu stream
        if (inputStream != null)
        {
            // Objects are written with no count or terminator, so an EOFException is the normal
            // way this loop ends.
            try
            {
                // Read our ping data
                while (true)
                {
                    // Read the object from the file (stored as a flatten object)
                    String data = (String)inputStream.readObject();
                    
                    // Complete
                    if (data == null)
                    {
                        // A null object also ends the list, though serialiseJSONObject never
                        // writes one.
                        break;
                    }
                    
                    // Ensure the buffer is initialised
                    if (buffer == null)
                    {
                        // The list is created only on the first object, so a file holding no
                        // objects returns null rather than an empty list.
                        buffer = new ArrayList<JSONObject>();
                    }
                    
                    // Add the data to the buffer object
                    buffer.add(new JSONObject(data));
                }
            }
            
            // A predominatlty an eof exception (which we expect) we can ignore
            catch (EOFException exception) {}

            // Catch any other sort of exception
            catch (Exception exception)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to read save file %s to load the metrics data from", name);
                Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
                
                // If there was an issue deserialising the buffer then throw all aprt it
                if (buffer != null)
                {
                    buffer.clear();
                }
                // Any failure mid-read discards what was already read, so the caller gets null
                // rather than a partial list.
                buffer = null;
            }
        }
        
        // Close the input stream
        try
        {
            if (inputStream != null)
            {
                inputStream.close();
            }
            if (fileInputStream != null)
            {
                fileInputStream.close();
            }
        }
        
        // Catch any sort exception
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close save file %s to load the metrics data from", name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
        }
        
        // Delete the save file, we no longer need it
        mCurrentContext.deleteFile(name);

        // By here the file has been deleted whatever the outcome, so stored entries can be read
        // back only once.
        return buffer;
    }
    
    /**
     * This function will deserialise a String object that has been stored to disk
     *
     * @param name Name of the file to deserialise
     * @return The String on success or null to indicate failure
     */
    private String deserialiseStringObject(String name)
    {
        // Object to return
        String buffer = null;
        
        // Open the save file
        ObjectInputStream inputStream = null;
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = mCurrentContext.openFileInput(name);
            inputStream = new ObjectInputStream(fileInputStream);
        }
        
        // Predominatly this will be due to a missing file, which is to be expected in some scenarios
        catch (FileNotFoundException exception){}
        
        // Catch any other sort of exception
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to open save file %s to load the metrics data from", name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
        }
        
        // Read the data from the inptu stream
        if (inputStream != null)
        {
            try
            {
                // Read the object from the file (stored as a flatten object)
                buffer = (String)inputStream.readObject();
            }
            
            // Catch any other sort of exception
            catch (Exception exception)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to read save file %s to load the metrics data from", name);
                Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
            }
        }
        
        // Close the input stream
        try
        {
            if (inputStream != null)
            {
                inputStream.close();
            }
            if (fileInputStream != null)
            {
                fileInputStream.close();
            }
        }
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close save file %s to load the metrics data from", name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
        }
        
        // Delete the save file, we no longer need it
        mCurrentContext.deleteFile(name);
        
        // The file is gone after this call, so a second read returns null until the string is
        // saved again.
        return buffer;
    }

    /**
     * Returns the filename without the file extension
     *
     * @param filename The base filename to remove the extensions from
     * @return Base file without the extension, the time and the crc
     */
    private String getBaseName(String filename)
    {
        // replace removes every occurrence of the extension, not only a trailing one;
        // "1700000000000.12345.hlsdk.metrics.cache" gives "1700000000000.12345".
        return filename.replace(CACHE_FILE_EXTENSION, "");
    }

    /**
     * Retives a list of all the currently available cache file names for the current context
     * <p>
     * The filenames are sorted alphabectically
     *
     * @return An ArrayList containing the list of files
     */
    private ArrayList<String> getCachedEventFiles()
    {
        // Get all the files
        String[] fileNames = mCurrentContext.fileList();
        
        // We will only be interested in file matching our extension
        ArrayList<String> cachedFiles = new ArrayList<String>(Arrays.asList(fileNames));
        Iterator<String> iterator = cachedFiles.iterator();
        while (iterator.hasNext())
        {
            String value = iterator.next();
            // The active and ping save files end in a different suffix and are excluded here, so
            // trimming and clearing the event cache never touch them.
            if (!value.endsWith(CACHE_FILE_EXTENSION))
            {
                iterator.remove();
            }
        }

        // Make sure they're sorted correctly
        Collections.sort(cachedFiles);

        return cachedFiles;
    }

    /**
     * Generates the filename for a cached filw based on it's base name
     *
     * @param base The base filename to generate the filename with
     * @return The full filename with the base name and extension
     */
    private String getFileName(String base)
    {
        return base + CACHE_FILE_EXTENSION;
    }

    /**
     * Retrives the filename for the most recent cached file
     *
     * @param delete Whether to delete the file from the in memory list if found
     * @return The most recent cached file or null
     */
    private String getMostRecentCachedFile(boolean delete)
    {
        // Iterate until we find one that is valid
        String filename = null;
        // Walks back from the newest entry until one verifies. Each file that fails is deleted
        // from disk and from the list, and null is returned once the list is empty.
        // mAvailableCache must already be set, which peekCachedData and popCachedData check.
        while (mAvailableCache.size() > 0)
        {
            // Get the most recent list
            filename = mAvailableCache.get(mAvailableCache.size() - 1);
            // With delete, the entry leaves the list before it is checked, so a valid file is
            // handed back already popped. Without it, a valid entry stays at the end so a later
            // pop finds the same file.
            if (delete)
            {
                mAvailableCache.remove(mAvailableCache.size() - 1);
            }

            // Validate it
            if (verifyCachedFile(filename))
            {
                break;
            }

            // It's invalid for some reason, remove it
            Logging.log(mDebugChannel, Logging.Level.WARNING, "Discarding cache file %s as it's content cannot be verified", filename);
            mCurrentContext.deleteFile(filename);
            // With delete the entry was already removed above, so removing again here would drop
            // an older entry that has not been checked.
            if (!delete)
            {
                mAvailableCache.remove(mAvailableCache.size() - 1);
            }
            filename = null;
        }

        return filename;
    }

    /**
     * This function will check the number of currently stored events within the cahce
     * and make sure this is no more than MAX_FILE_CACHE_SIZE
     * <p>
     * If the cache exceeds the limit the function will remove the oldest files from
     * the cache and the events will have been lost
     */
    private void manageCachedFiles()
    {
        // Get the number of files currently in the cache
        ArrayList<String> files = getCachedEventFiles();
        
        // Remove any that are in excess
        if (files.size() > MAX_FILE_CACHE_SIZE)
        {
            // Files are deleted from the front of the sorted list, oldest first; e.g. 13 files
            // give an excess of 3 and the three oldest events are lost.
            int excess = files.size() - MAX_FILE_CACHE_SIZE;
            for (int index = 0; index < excess; ++index)
            {
                String file = files.get(index);
                mCurrentContext.deleteFile(file);
                // The list is not loaded before the first initialiseCacheList or cacheData.
                if (mAvailableCache != null) mAvailableCache.remove(file);
            }
        }
    }
    
    /**
     * Read the metrics data from the specified system file
     *
     * @param filename The name of the file to read the metrics data from
     * @return The metrics data that was read from the file
     */
    private String readMetricsDataFromFile(String filename)
    {
        FileInputStream stream = null;
        try
        {
            // Attempt to open a stream to the file we are interested in
            stream = mCurrentContext.openFileInput(filename);
            if (stream == null)
            {
                return null;
            }
        }
        
        // Catch any errors while attempting to open the file, there could be a number of reasons
        // that occur so we need to catch the most generic exception to cover them all
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to open cache file %s to resend the metrics data", filename);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
            return null;
        }
        
        // Create an inputstream reader to read the data from the stream
        InputStreamReader inputStreamReader = new InputStreamReader(stream);
        
        // Create a buffered set of data to storem the readin information
        BufferedReader buffered = new BufferedReader(inputStreamReader);
        
        // Read in the buffered information
        String event = null;
        try
        {
            // Reads a single line only, so data written with embedded line breaks comes back cut
            // at the first break. An empty file gives null.
            event = buffered.readLine();
        }
        
        // Catch all the errors
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to read cache file %s to resend the metrics data", filename);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
        }
        
        // Close the reader and the stream under it
        try
        {
            buffered.close();
        }
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close cache file %s", filename);
        }
        
        // Make sure we return that event
        return event;
    }
    
    /**
     * This function will serialise a list of JSON objects to a named file on disk,
     * together with any objects already saved in that file, so it can be read back at a later time
     *
     * @param buffer  The list to serialise
     * @param name The name of the file to write
     * @param allowRecursive Whether to clear the list once it was saved successfully
     * @return True on success, otherwise false
     */
    private boolean serialiseJSONObject(ArrayList<JSONObject> buffer, String name, boolean allowRecursive)
    {
        // Result of the operation to return
        boolean result = true;
        
        // Make sure we have something to save
        if (buffer.size() == 0)
        {
            // An empty list returns false before the file is read, so any saved entries stay on
            // disk untouched.
            return false;
        }

        // Do we have an existing ping object to add to?
        ArrayList<JSONObject> existing = deserialiseJSONObject(name);
        // Reading the existing file also deletes it. The file is then rewritten with the new
        // entries first and the older ones after them, and the caller's list itself is extended
        // with the older ones.
        if (existing != null)
        {
            // Add all the existing pigns into the buffer
            buffer.addAll(existing);
        }
        
        // Attempt to open the file for writing
        ObjectOutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        try
        {
            // MODE_PRIVATE truncates the file, so what is written replaces it completely.
            fileOutputStream = mCurrentContext.openFileOutput(name, Context.MODE_PRIVATE);
            outputStream = new ObjectOutputStream(fileOutputStream);
        }
        
        // Catch any error and return failure
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to create save file %s to save the metrics data too", name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
            result = false;
        }
        
        // Now we can attempt to serailise the buffer to the stream
        if (outputStream != null)
        {
            try
            {
				// Write each object as its own string (flatten)
				for (JSONObject data : buffer)
				{
					// Write the output
					outputStream.writeObject(data.toString());
				}
            }
            
            // Catch any error and return failure
            catch (Exception exception)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to write to save file %s to save the metrics data too", name);
                Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
                result = false;
            }
        }
        
        // Close the output stream
        try
        {
            if (outputStream != null)
            {
                outputStream.close();
            }
            if (fileOutputStream != null)
            {
                fileOutputStream.close();
            }
        }
        
        // Catch any error and return failure
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close save file %s to save the metrics data too", name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
            result = false;
        }
        
        // Delete the input buffer when we're done
        if (result && allowRecursive)
        {
            // The list is cleared only when the whole write succeeded. savePingData passes false,
            // so its caller's list keeps the merged entries either way.
            buffer.clear();
        }
        
        return result;
    }

    /**
     * This function will serialise a String object to a named file on disk
     * so it can be read back at a later time
     *
     * @param buffer  The String to serialise
     * @param name The name of the file to write
     * @return True on success, otherwise false
     */
    private boolean serialiseStringObject(String buffer, String name)
    {
        // Result of the operation to return
        boolean result = true;

        // Make sure we have something to save
        if (buffer.length() == 0)
        {
            // An empty string returns false and leaves any earlier saved file as it was. A null
            // string is rejected before this by saveCurrentData.
            return false;
        }
        
        // Attempt to open the file for writing
        ObjectOutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        try
        {
            fileOutputStream = mCurrentContext.openFileOutput(name, Context.MODE_PRIVATE);
            outputStream = new ObjectOutputStream(fileOutputStream);
        }
        
        // Catch any error and return failure
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to create save file %s to save the metrics data too", name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
            result = false;
        }
        
        // Now we can attempt to serailise the buffer to the stream
        if (outputStream != null)
        {
            try
            {
				// Write the output
				outputStream.writeObject(buffer);
            }
            
            // Catch any error and return failure
            catch (Exception exception)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to write to save file %s to save the metrics data too", name);
                Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
                result = false;
            }
        }
        
        // Close the output stream
        try
        {
            if (outputStream != null)
            {
                outputStream.close();
            }
            if (fileOutputStream != null)
            {
                fileOutputStream.close();
            }
        }
        
        // Catch any error and return failure
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close save file %s to save the metrics data too", name);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
            result = false;
        }
        
        return result;
    }
    
    /**
     * Validates the file contents using the CRC from the file name according to the base name
     *
     * @param filename The full path to the file to validate the contents of
     * @return If the file contents are valid and match the file name CRC
     */
    private boolean verifyCachedFile(String filename)
    {
        // Get the file stamp (base file name without extension)
        // Convert the crc from the file name to a known quantity
        boolean result = false;
        String base = getBaseName(filename);
        // For "1700000000000.12345" the last dot is at 13 and the CRC part is "12345". With no dot
        // the index is -1 and the whole base is parsed; only a name starting with a dot is
        // rejected here.
        int index = base.lastIndexOf('.');
        if (index != 0)
        {
            long crc = Long.parseLong(base.substring(index + 1));
            // A CRC of zero in the name is treated as unverifiable.
            if (crc != 0)
            {
                // Now we validate the data against the CRC contained in the filename
                String data = readMetricsDataFromFile(filename);
                // Only the first line of the file is compared, since readMetricsDataFromFile stops
                // at the first line break. An empty or unreadable file fails.
                if ((data != null) && (data.length() != 0))
                {
                    if (crc == Crc.generate(data).Crc())
                    {
                        result = true;
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Write the metrics data to the specified system file
     *
     * @param data The metrics data to save to the system file
     * @param filename The name of the file to write the metrics data to
     */
    private void writeMetricsDataToFile(String data, String filename)
    {
        // Failures here are only logged; cacheData gets no result and carries on with trimming and
        // refreshing the list.
        FileOutputStream stream = null;
        OutputStreamWriter outputWriter = null;
        try
        {
            // Write the metrics data
            stream = mCurrentContext.openFileOutput(filename, Context.MODE_PRIVATE);
            outputWriter = new OutputStreamWriter(stream);
        }
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to create cache file %s to save the metrics data for later", filename);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
        }
        
        // Write the data.
        if (outputWriter != null)
        {
            try
            {
                // Write the output
                outputWriter.write(data);
            }
            
            // Catch any error
            catch (Exception exception)
            {
                Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to write to cache file %s to save the metrics data for later", filename);
                Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
            }
        }
        
        // Close the output stream
        try
        {
            if (outputWriter != null)
            {
                outputWriter.close();
            }
            if (stream != null)
            {
                stream.close();
            }
        }
        
        // Catch any error
        catch (Exception exception)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Unable to close cache file %s to save the metrics data for later", filename);
            Logging.log(mDebugChannel, Logging.Level.ERROR, exception.getMessage());
        }
    }

    /**
     * Adds the data to the cache, this will generate a unique file name based on the
     * epoch time it was called and the CRC of the data, then stores the metrics data
     * into that file name
     *
     * @param data The metrics data to cache, this data SHOULD be fully validated on creationg
     */
    public void cacheData(String data)
    {
        // Calculate the file name to store the metrics data in
        Crc.Value crc = Crc.generate(data);
        // The name is "<epoch millis>.<crc>" plus CACHE_FILE_EXTENSION, and verifyCachedFile reads
        // the number after the last dot back as the CRC, so the two parts must stay in this order.
        // Locale.UK keeps the digits ASCII so names sort and parse the same on any device. The
        // file is written before trimming, so the new event counts toward MAX_FILE_CACHE_SIZE:
        // with 10 files already cached, the 11th pushes out the oldest.
        String filename = getFileName(String.format(Locale.UK, "%d.%d", System.currentTimeMillis(), crc.Crc()));
        
        // Write the metrics data to the specified system file
        writeMetricsDataToFile(data, filename);

        // When storing the event to teh cache we need to check that we're not storing more
        // than MAX_FILE_CACHE_SIZE events
        manageCachedFiles();

        // Update our refernece to file names
        mAvailableCache = getCachedEventFiles();
    }

    /**
     * Deletes the saved current data file
     *
     */
    public void clearCurrentData()
    {
        // Delete extra data when clearing the cache
        mCurrentContext.deleteFile(SAVE_CURRENT_FILE_NAME);
    }
    
    /**
     * Clears all the stored cache events in local storage
     * <p>
     * This will also clear the saved current data and the saved pings
     *
     * @return Always true
     */
    public boolean clearEventCache()
    {
        // Simply delete all of the cached files
        ArrayList<String> entries = getCachedEventFiles();
        // mAvailableCache is not refreshed here. Entries for the deleted files fail verification
        // later and are dropped by getMostRecentCachedFile.
        for (String entry : entries)
        {
            mCurrentContext.deleteFile(entry);
        }
        
        // Delete extra data when clearing the cache
        clearCurrentData();
        clearPingData();
        
        return true;
    }

    /**
     * Deletes the saved ping data file
     *
     */
    public void clearPingData()
    {
        // Delete pings when clearing the cache
        mCurrentContext.deleteFile(SAVE_PING_FILE_NAME);
    }
    
    /**
     * Gets any stored data to be resent from when the game was closed which
     * should be restored when the game is reloaded
     *
     * @return String data to restire
     */
    public String getCurrentData()
    {
        // The saved data is handed out once, because reading deletes the file; a second call
        // returns null until saveCurrentData runs again.
        return deserialiseStringObject(SAVE_CURRENT_FILE_NAME);
    }
    
    /**
     * Gets any stored pings to be resent from when the game was closed which
     * should be restored when the game is reloaded
     *
     * @param buffer Object to store the ping data in
     * @return True is the ping data was returned, otherwise false
     */
    public boolean getPingData(ArrayList<JSONObject> buffer)
    {
        // Make sure we have our buffer to store the data into
        if (buffer == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Attempting to get the ping data when it has not been initialised");
            Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }

        // Is there any data to restore?
        ArrayList<JSONObject> pings = deserialiseJSONObject(SAVE_PING_FILE_NAME);
        // The saved pings are consumed by this read. When none were stored the buffer is left as
        // it was and true is still returned.
        if (pings != null)
        {
            // Put it into the output buffer
            buffer.addAll(pings);
        }

        return true;
    }

    /**
     * Initailise the cache list for rapid access to the cache folder
     *
     */
    public void initialiseCacheList()
    {
        // Manage the existing files in the cahce
        manageCachedFiles();

        // Update the list of available cached files on the device
        mAvailableCache = getCachedEventFiles();
    }

    /**
     * Retrives the contents of the cached data without removing it from the list
     *
     * @return The metrics data or null to indicate failure
     */
    public String peekCachedData()
    {
        // Are there any cached files to be resent?
        String data = null;
        // mAvailableCache stays null until initialiseCacheList or cacheData has run, and until
        // then nothing is returned.
        if ((mAvailableCache != null) && !mAvailableCache.isEmpty())
        {
            // Get the filename of the cached data
            String filename = getMostRecentCachedFile(false);
            if (filename != null)
            {
                // Read the metrics data from the cached file
                data = readMetricsDataFromFile(filename);
            }
        }

        return data;
    }
    
    /**
     * Pop's the current cached data and removes the file from the local cache
     */
    public void popCachedData()
    {
        // Are there any cached files to be resent?
        if ((mAvailableCache != null) && !mAvailableCache.isEmpty())
        {
            // Pop the filename of the cached data
            String filename = getMostRecentCachedFile(true);
            // This is the same newest verified entry that peekCachedData returned, provided
            // nothing was cached in between.
            if (filename != null)
            {
                // Delete the cached file
                mCurrentContext.deleteFile(filename);
            }
        }
    }
    
    /**
     * Adds the data to the local storage to be resent when the game is restarted
     * <p>
     * In a number of scenairos we may want to save the metrics data that has not been validate yet but can saved
     * into an offline store to be sent when the application is closed any reloaded
     *
     * @param data The metrics data to store, this data can have a data structure
     * @return True unless the data was null
     */
    public boolean saveCurrentData(String data)
    {
        // Need to have an object to push the data into
        if (data == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Attempting to save the current metrics data when it has not been initialised");
            Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }
        
        // Attempt to write the information to the system file
        serialiseStringObject(data, SAVE_CURRENT_FILE_NAME);
        // Returns true even if the write failed or the string was empty.
        return true;
    }
    
    /**
     * Adds the ping data to the local storage to be resent when the game is restarted
     * <p>
     * Any pings already saved are added to the given list before it is written
     *
     * @param data The ping data to store
     * @return True unless the data was null
     */
    public boolean savePingData(ArrayList<JSONObject> data)
    {
        // Need to have an object to push the data into
        if (data == null)
        {
            Logging.log(mDebugChannel, Logging.Level.ERROR, "Attempting to save the ping data when it has not been initialised");
            Error.setLastError(Error.Type.NOT_INITIALISED);
            return false;
        }
        
        // Attempt to write the information to the system file
        serialiseJSONObject(data, SAVE_PING_FILE_NAME, false);
        // Returns true even if the write failed, and data now also holds any previously saved
        // pings.
        return true;
    }
}
