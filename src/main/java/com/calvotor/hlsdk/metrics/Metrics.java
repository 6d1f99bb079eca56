/*
 * Provides a static front door to a metrics library, holding one shared set of internal components
 * (Data, Cache, Formatter, Handler, Ping) and a debug log channel in static fields. init validates
 * its arguments, builds these components, supplies key identifiers to Data and Ping, and opens a
 * session. Every later public call first checks that the relevant components exist and otherwise
 * logs an error, records NOT_INITIALISED through Error and returns false. shutdown ends any open
 * session, saves queued data and nulls the components, which lets init run again.
 */
package com.calvotor.hlsdk.metrics;

import android.app.Activity;
import android.content.Context;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.identification.Keys;
import com.calvotor.hlsdk.identification.Platform;
import com.calvotor.hlsdk.metrics.internal.Cache;
import com.calvotor.hlsdk.metrics.internal.Data;
import com.calvotor.hlsdk.metrics.internal.Formatter;
import com.calvotor.hlsdk.metrics.internal.Handler;
import com.calvotor.hlsdk.metrics.internal.Ping;

import java.util.Map;

public final class Metrics
{
   /**
    * Chooses whether modifyBehaviour sets (ON) or clears (OFF) the given flag bits.
    */
   public static enum State { OFF, ON }
   
   /**
    * Bit flags that callers combine with |, for example DISABLE_LOGGING | DISABLE_PING gives 1 |
    * 128 = 129, and pass to init or modifyBehaviour.
    */
   public final class Behaviour
   {
      public static final int NONE = 0;
      public static final int DISABLE_LOGGING = 1 << 0;
      public static final int DISABLE_AUTOMATIC_FLUSHING = 1 << 1;
      public static final int DISABLE_METRICS_COLLECTION = 1 << 2;
      public static final int IGNORE_CACHED_EVENTS = 1 << 3;
      public static final int CREATE_ADDITIONAL_LOG_FILE = 1 << 4;
      public static final int DELETE_ADDITIONAL_LOG_FILE = 1 << 5;
      public static final int SEND_DATA_SYNCHRONOUSLY = 1 << 6;
      public static final int DISABLE_PING = 1 << 7;
   }
   
   /**
    * The component fields are created together in init and nulled together in shutdown, so null
    * means the system is uninitialised.
    */
   private static Data sMetricsData = null;
   private static Handler sMetricsHandler = null;
   private static Cache sMetricsCache = null;
   private static Ping sMetricsPing = null;
   private static Formatter sMetricsFormatter = null;
   private static Logging.DebugChannel sDebugChannel = null;
   /**
    * Current combined Behaviour bits; set by init and then changed bit by bit in modifyBehaviour.
    */
   private static int sBehaviourFlags = 0;
   /**
    * True between a successful start of startSession and the matching endSession; init opens the
    * first session.
    */
   private static boolean sInSession = false;
   /**
    * Kept only so shutdown can pass the original context when closing the log channel.
    */
   private static Context mContext = null;
   
   /**
    * Only called after sMetricsData has been checked for null, since it dereferences it directly.
    */
   private static boolean areKeyIdentifiersValid()
   {
      return sMetricsData.readyToUse();
   }
   
   public static boolean clearEventCache()
   {
      boolean success = false;
      
      // Each public method clears the last error first, so Error only reflects the outcome of this
      // call.
      Error.setLastError(Error.Type.NONE);
      
      if (sMetricsData != null && sMetricsCache != null)
      {         
         // Short-circuit evaluation means the Cache is only cleared if Data's clear succeeded;
         // either failing gives false.
         if (sMetricsData.clearEventCache() && sMetricsCache.clearEventCache())
         {
            success = true;
         }
      }
      else
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.clearEventCache - Metrics system has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }

      return success;
   }
   
   public static boolean endSession()
   {
      boolean success = false;
      
      Error.setLastError(Error.Type.NONE);
      
      if (sMetricsData == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.endSession - Metrics system has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }
      else if (sInSession == false)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.endSession - Attempting to end a session but there isn't one running");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }
      else
      {
         // The flag is cleared before the component calls, so the session counts as ended even if
         // Ping or Data reports failure.
         sInSession = false;
         
         Logging.log(sDebugChannel, Logging.Level.DEBUG, "Ending the current metrics session");

         // Both results are stored before testing, so Data.endSession runs even when Ping's ended
         // call returned false.
         boolean endedPing = sMetricsPing.endSession();
         boolean endedData = sMetricsData.endSession();
         
         if (endedPing && endedData)
         {
            success = true;
         }
      }

      return success;
   }
   
   /**
    * Sends the queued metrics data.
    */
   public static boolean flush()
   {
      boolean success = false;
      
      Error.setLastError(Error.Type.NONE);
      
      if (sMetricsData == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.flush - Metrics system has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }
      else if (!areKeyIdentifiersValid())
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.flush - Attempting to flush before the key identifiers have been provided");
         Error.setLastError(Error.Type.NO_IDENTIFIERS);
      }
      else
      {
         // The result of the flush is returned as is.
         success = sMetricsData.flushQueuedData();
      }
      
      return success;
   }
   
   /**
    * Initialise internal resources required for metrics, setting up evaluation for unique identifiers.
    */
   public static boolean init(Context context, Platform.Type platform, String applicationId, String serverUrl)
   {
      // Convenience overload with no behaviour flags and no Keys, so default key components are
      // used.
      return init(context, platform, applicationId, serverUrl, Behaviour.NONE, null);
   }
   
   public static boolean init(Context context, Platform.Type platform, String applicationId, String serverUrl, int behaviourFlags)
   {
      // Same as the full overload with no Keys object.
      return init(context, platform, applicationId, serverUrl, behaviourFlags, null);
   }
   
   public static boolean init(Context context, Platform.Type platform, String applicationId, String serverUrl, int behaviourFlags, Keys keys)
   {
      boolean initted = false;
      
      // The log channel is created before any check so validation failures below can be logged;
      // logging is on unless DISABLE_LOGGING is set, and a log file is added when
      // CREATE_ADDITIONAL_LOG_FILE is set.
      sDebugChannel = Logging.createLogChannel(context, "HLS Metrics", ((behaviourFlags & Behaviour.DISABLE_LOGGING) == 0), ((behaviourFlags & Behaviour.CREATE_ADDITIONAL_LOG_FILE) != 0));
      
      // Reset after the channel exists so only the validation outcome below is recorded.
      Error.setLastError(Error.Type.NONE);
      
      if (context == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.init - Context cannot be null");
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else if (!(context instanceof Activity))
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.init - Context is not an instance of the current activity");
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else if (applicationId == null || applicationId.length() == 0)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.init - A valid game ID must be provided");
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else if (applicationId.length() != 10)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.init - A game ID should be a 10 character string");
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else if (!applicationId.matches("[0-9]+"))
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.init - A game ID should only contains chacters between 0-9");
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else if (serverUrl == null || serverUrl.isEmpty())
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.init - A valid server URL must be provided");
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else if (!Platform.validate(platform))
      {
         Logging.log(sDebugChannel, Logging.Level.WARNING, "Metrics.init - An invalid platform has been provided, use a platform defined under com.calvotor.hlsdk.identification.Platform.Type");
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else if (sMetricsData != null || sMetricsHandler != null || sMetricsCache != null || sMetricsFormatter != null || sMetricsPing != null)
      {
         Logging.log(sDebugChannel, Logging.Level.WARNING, "Metrics.init - Metrics system is already initialised");
         Error.setLastError(Error.Type.ALREADY_INITIALISED);
      }
      else
      {  
         // Repeats the null and Activity checks above; on failure it records INVALID_PARAMETERS
         // itself and init returns false.
         if (Metrics.validateContext(context))
         {
            mContext = context;
            // Construction order follows the dependencies: Data needs the Cache, Handler needs
            // Data and the Formatter, and Ping needs Formatter, Data and Cache.
            sMetricsFormatter = new Formatter(sDebugChannel);
            sMetricsCache = new Cache(context, sDebugChannel);
            sMetricsData = new Data(context, platform, applicationId, serverUrl, sMetricsCache, behaviourFlags, sDebugChannel);
            sMetricsHandler = new Handler(context, sMetricsData, sMetricsFormatter, behaviourFlags, sDebugChannel);
            sMetricsPing = new Ping(platform, sMetricsFormatter, sMetricsData, sMetricsCache, sDebugChannel, serverUrl, behaviourFlags);
            sBehaviourFlags = behaviourFlags;
            
            // Key identifiers are supplied before the first session starts, so Data and Ping
            // already have keys or listeners in place.
            Metrics.requestKeyIdentifiers(context, keys, sMetricsData, sMetricsPing);
           
            Logging.log(sDebugChannel, Logging.Level.DEBUG, "Metrics library initialised.  Version %s with bundle number %d", "1.2.4", 1406091602);
         
            // Its return value is ignored; init reports success once the components exist, even if
            // the session start fails.
            startSession();
            
            initted = true;
         }
      }
      
      return initted;
   }
   
   public static boolean init(Context context, Platform.Type platform, String applicationId, String serverUrl, Keys keys)
   {
      // Same as the full overload with no behaviour flags.
      return init(context, platform, applicationId, serverUrl, Behaviour.NONE, keys);
   }
   
   /**
    * Log a thrown exception as a metrics error.
    * @param throwable The exception that was thrown.
    * @param handled Whether the exception was handled.
    */
   public static boolean logError(Throwable throwable, boolean handled)
   {
      boolean success = false;
      
      Error.setLastError(Error.Type.NONE);
      
      if (sMetricsHandler == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.logError - Metrics system has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }
      else
      {  
         // Every caught throwable is recorded under the fixed label "exception thrown" along with
         // the handled flag.
         success = sMetricsHandler.logCaught("exception thrown", throwable, handled);
      }

      return success;
   }
   
   /**
    * Log a metrics event.
    * @param eventName A given event name.
    */
   public static boolean logEvent(String eventName)
   {
      boolean success = false;
      
      Error.setLastError(Error.Type.NONE);
      
      if (sMetricsHandler == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }
      else
      {  
         // Validation of the event name is left to the Handler; this layer only checks
         // initialisation.
         success = sMetricsHandler.logEvent(eventName);
      }

      return success;
   }
   
   /**
    * Log a metrics event with a single data value.
    * @param eventName A given event name.
    * @param dataValueName A given custom data value
    */
   public static boolean logEvent(String eventName, String dataValueName)
   {
      boolean success = false;
      
      Error.setLastError(Error.Type.NONE);
      
      if (sMetricsHandler == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }
      else
      {  
         // The single data value is passed straight through to the Handler with the event name.
         success = sMetricsHandler.logEvent(eventName, dataValueName);
      }

      return success;
   }
   
   /**
    * Log a metrics event with a set of key/value pairs.
    * @param eventName A given event name.
    * @param dataValueNameDictionary A given set of custom data/value pairs
    */
   public static boolean logEvent(String eventName, Map<String, String> dataValueNameDictionary)
   {
      boolean success = false;
      
      Error.setLastError(Error.Type.NONE);
      
      if (sMetricsHandler == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.logEvent - Metrics system has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }
      else
      {  
         // The map is handed to the Handler unchanged; empty or null handling happens there.
         success = sMetricsHandler.logEvent(eventName, dataValueNameDictionary);
      }

      return success;
   }
   
   public static boolean modifyBehaviour(int behaviourFlags, State behaviourState)
   {
      // Starts true so only an initialisation failure or a component rejecting the new flags turns
      // it false.
      boolean success = true;
      
      Error.setLastError(Error.Type.NONE);
      
      if (sMetricsHandler == null || sMetricsData == null || sMetricsCache == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.modifyBehaviour - Metrics system has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
         
         success = false;
      }
      else
      {
         // ON ORs the bits in and OFF masks them out: with flags 129 (DISABLE_LOGGING |
         // DISABLE_PING), OFF with DISABLE_LOGGING gives 129 & ~1 = 128.
         if (behaviourState == State.ON)
         {
            sBehaviourFlags |= behaviourFlags;
         }
         else
         {
            sBehaviourFlags &= ~behaviourFlags;
         }

         // Handler and Data receive the full combined flags, not just the changed bits; Ping is
         // not told of changes after init.
         boolean didModifyHandler = sMetricsHandler.modifyBehaviour(sBehaviourFlags);
         boolean didModifyData = sMetricsData.modifyBehaviour(sBehaviourFlags);
         
         // Re-derives the log channel state from the combined flags, so the 128 example above
         // turns logging back on.
         boolean logStateChange = ((sBehaviourFlags & Behaviour.DISABLE_LOGGING) == 0);
         
         Logging.enableLogChannel(sDebugChannel, logStateChange);
         
         if (!didModifyHandler || !didModifyData)
         {
            success = false;
         }
      }
      
      return success;
   }
   
   /**
    * Either Data and Ping are registered as listeners on caller-supplied Keys that generated
    * identifiers, or both are fed default components built from the context straight away.
    */
   private static void requestKeyIdentifiers(Context context, Keys keys, Data data, Ping ping)
   {
      boolean generatedKeys = false;
      
      if (keys != null)
      {
         // A false result, like a null keys argument, leads to the default components below.
         generatedKeys = keys.generateKeyIdentifiers();
         
         if (generatedKeys)
         {
            keys.registerListener(data);
            keys.registerListener(ping);
         }
      }
      
      // Fall back to the default key components when no keys were generated
      if (!generatedKeys)
      {
         Keys.Components defaultComponents = Keys.defaultComponents(context);
         
         data.onKeysRegistered(defaultComponents);
         ping.onKeysRegistered(defaultComponents);
      }
   }
   
   /**
    * Force metrics data to be stored to persistent storage
    */
   public static boolean save()
   {
      boolean success = false;
      
      Error.setLastError(Error.Type.NONE);
      
      if (sMetricsData == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.save - Metrics system has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }
      else if (!areKeyIdentifiersValid())
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.save - Attempting to save before the key identifiers have been provided");
         Error.setLastError(Error.Type.NO_IDENTIFIERS);
      }
      else
      {
         // Needs both initialisation and ready key identifiers, matching flush, and returns the
         // result of writing queued data to storage.
         success = sMetricsData.saveQueuedData();
      }
      
      return success;
   }
   
   /**
    * Set a metric event data pair against a specific key that will persist until cleared. This means
    * any events logged after the pair is set will have the key/data pair embedded into the event data
    * @param key
    * @param data
    */
   public static boolean setMetricEventDataPair(String key, String data)
   {
      boolean success = false;
      
      Error.setLastError(Error.Type.NONE);
      
      // Checks run in order: initialisation, a non-empty key, a non-empty value, then Data's
      // reserved-key test; the first failure sets its error and returns false.
      if (sMetricsData == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.setMetricEventDataPair - Metrics system has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }
      else if (key == null || key.length() == 0)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.setMetricEventDataPair - A null or 0 length key name has been passed");
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else if (data == null || data.length() == 0)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.setMetricEventDataPair - A null or 0 length value has been passed");
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else if (sMetricsData.isParameterKeyReserved(key))
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Attempting to register an event pair using a reserved parameter key (%s)", key);
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else
      {
         // The pair is stored in Data, whose result is returned directly.
         success = sMetricsData.setMetricEventDataPair(key, data);
      }

      return success;
   }
   
   public static boolean shutdown()
   {
      boolean success = false;
      
      Error.setLastError(Error.Type.NONE);
      
      if (sMetricsHandler == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.shutdown - System has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }
      else
      {
         // endSession clears sInSession, so a later init starts from a closed session.
         if (sInSession)
         {
            Metrics.endSession();
         }
         
         // Queued data is saved whether or not the key identifiers are ready, and its result does
         // not affect the return value.
         sMetricsData.saveQueuedData();
         
         // Nulling every component is what lets init pass its already-initialised check again.
         sMetricsHandler = null;
         sMetricsData = null;
         sMetricsCache = null;
         sMetricsPing = null;
         sMetricsFormatter = null;
         
         boolean closingLogFile = false;
         
         // Uses the flags as they stand now, so a modifyBehaviour call can decide whether the
         // extra log file is deleted.
         if ((sBehaviourFlags & Behaviour.DELETE_ADDITIONAL_LOG_FILE) != 0)
         {
            closingLogFile = true;
         }
         
         // The channel is closed with the stored context before both references are dropped; logs
         // after this have no channel.
         Logging.closeLogChannel(mContext, sDebugChannel, closingLogFile);
         
         sDebugChannel = null;
         mContext = null;

         success = true;
      }
      
      return success;
   }
   
   public static boolean startSession()
   {
      boolean success = false;
      
      Error.setLastError(Error.Type.NONE);
      
      // A session needs initialised components but, unlike flush and save, no key identifiers.
      if (sMetricsData == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.startSession - Metrics system has not been initialised");
         Error.setLastError(Error.Type.NOT_INITIALISED);
      }
      else if (sInSession == true)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "Metrics.startSession - Attempting to start a session but one is already active");
         // A second start while a session is open is refused and reported as ALREADY_INITIALISED.
         Error.setLastError(Error.Type.ALREADY_INITIALISED);
      }
      else
      {
         // Set before the component calls, so a failed start still leaves the system counted as in
         // a session.
         sInSession = true;
         
         Logging.log(sDebugChannel, Logging.Level.DEBUG, "Starting a new metrics session");

         // Data is started before Ping here, the reverse of endSession, and both run before their
         // results are checked.
         boolean startedData = sMetricsData.startSession();
         boolean startedPing = sMetricsPing.startSession();
         
         if (startedPing && startedData)
         {
            success = true;
         }
      }
      
      return success;
   }
   
   /**
    * Returns true only for a non-null Activity, recording INVALID_PARAMETERS otherwise.
    */
   private static boolean validateContext(Context context)
   {
      boolean success = false;
      
      if (context == null)
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "A null context has been passed to the metrics system");
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else if (!(context instanceof Activity))
      {
         Logging.log(sDebugChannel, Logging.Level.ERROR, "The context is not an instance of the current Activity");
         Error.setLastError(Error.Type.INVALID_PARAMETERS);
      }
      else
      {
         success = true;
      }
      
      return success;
   }
}
