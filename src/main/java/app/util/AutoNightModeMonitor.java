/*
 * Reports whether the host should be in night mode (2) or day mode (1). The Context constructor
 * sets mode 0, where night follows the PowerManager's power-save state. The CallbackHolder
 * constructor sets mode 1, where night comes from the sun at the last known location.
 * getIntentFilter lists the broadcasts that should trigger a recheck. In mode 1, getNightMode
 * caches its answer in the holder's DayNightState and recomputes it only after that state's
 * nextUpdate time.
 */
package app.util;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;

import androidx.core.content.PermissionChecker;

/**
 * Used to notify the host of changes in the night mode condition.
 */
public final class AutoNightModeMonitor extends SearchOrigin {
   /** The host of this monitor. */
   public final NightModeHost owner;
   /**
    * Holds a PowerManager when mode is 0 and a CallbackHolder when mode is 1; getNightMode casts
    * it according to mode.
    */
   public final Object source;
   public final int mode;
   
   /**
    * Instantiates a new watchable for listening to changes in the
    * <b>AutoNightMode</b>.
    */
   public AutoNightModeMonitor(NightModeHost owner, Context context) {
	  super(owner);
	  
	  int mode = 0;
	  
	  this.mode = mode;
      this.owner = owner;
      // The service is taken from the application context, and the passed Context is not stored.
      this.source = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
   }
   
   public AutoNightModeMonitor(NightModeHost owner, CallbackHolder source) {
	  super(owner);
	  
	  int mode = 1;
	  
	  this.mode = mode;
      this.owner = owner;
      this.source = source;
   }

   @Override
   public final IntentFilter getIntentFilter() {
      // Mode 0 rechecks when power-save mode changes; every other mode rechecks on clock or
      // time-zone changes and on TIME_TICK, which the system sends each minute.
      switch (mode) {
      case 0: {
    	  IntentFilter filter = new IntentFilter();
   	      filter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
   	      return filter;
      }
      default: {
    	  IntentFilter filter = new IntentFilter();
      	  filter.addAction("android.intent.action.TIME_SET");
      	  filter.addAction("android.intent.action.TIMEZONE_CHANGED");
      	  filter.addAction("android.intent.action.TIME_TICK");
      	  
      	  return filter;
      }
      }
   }

   @Override
   public final void refresh() {
      // Both modes make the same call to the host.
      switch (mode) {
      case 0:
         this.owner.setNightMode(true, true);
         break;
      default:
         this.owner.setNightMode(true, true);
         break;
      }
   }

   @Override
   public final int getNightMode() {
      int mode = this.mode;
      Object source = this.source;
      switch (mode) {
      case 0:
    	  final int powerSaver = ((PowerManager)source).isPowerSaveMode() ? 2 : 1;
    	  return powerSaver;
      
      default:
    	  CallbackHolder holder = (CallbackHolder)source;
    	  DayNightState state = (DayNightState)holder.state;
    	  // The sun is recalculated only once nextUpdate has passed; before that, the stored
    	  // isNight gives the answer directly.
    	  if (state.nextUpdate <= System.currentTimeMillis()) {
    		  int coarsePermission = PermissionChecker.checkSelfPermission((Context)holder.context, "android.permission.ACCESS_COARSE_LOCATION");
    		  Location gpsLocation = null;
    		  Location location;
    		  // PermissionChecker returns 0 for a granted permission; without coarse access the
    		  // network fix stays null.
    		  if (coarsePermission == 0) {
    			  location = holder.getLastKnownLocation("network");
    		  } else {
    			  location = null;
    		  }
    		  if (PermissionChecker.checkSelfPermission((Context)holder.context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
    			  gpsLocation = holder.getLastKnownLocation("gps");
    		  }
    		  // Use the newer of the two fixes
    		  if (gpsLocation != null && location != null ? gpsLocation.getTime() > location.getTime()
    				  : gpsLocation != null) {
    			  location = gpsLocation;
    		  }
    		  if (location == null) {
    			  Log.i("TwilightManager", "Could not get last known location. This is probably because the app does not have any location permissions. Falling back to hardcoded sunrise/sunset values.");
    			  // Day is assumed to last from 6:00 to 22:00
    			  int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    			  // Nothing is cached here and nextUpdate stays unchanged, so each call tries the
    			  // location again. For example, hour 5 or hour 22 gives night (2), and hour 21
    			  // gives day (1).
    			  if (hour >= 6 && hour < 22) {
    				  return 1;
    			  }
    			  return 2;
    		  }
    		  // This is the same object as state, so the values written below are what the isNight
    		  // check at the end reads.
    		  DayNightState nextState = (DayNightState)holder.state;
    		  long now = System.currentTimeMillis();
    		  if (SunCalculator.instance == null) {
    			  SunCalculator.instance = new SunCalculator();
    		  }
    		  SunCalculator calculator = SunCalculator.instance;
    		  // 86400000 ms is one day. isNight, sunrise and sunset are read after today's pass,
    		  // and nextSunrise after tomorrow's pass.
    		  calculator.calculate(now - 86400000L, location.getLatitude(), location.getLongitude());
    		  calculator.calculate(now, location.getLatitude(), location.getLongitude());
    		  boolean isNight = calculator.state == 1;
    		  long sunrise = calculator.sunrise;
    		  long sunset = calculator.sunset;
    		  calculator.calculate(now + 86400000L, location.getLatitude(), location.getLongitude());
    		  long nextSunrise = calculator.sunrise;
    		  long nextUpdate;
    		  // The next update is one minute after the next sun event: tomorrow's sunrise after
    		  // sunset, sunset during the day, or today's sunrise before dawn. With sunrise 6:00,
    		  // sunset 18:00 and now 14:00, nextUpdate is 18:01. If either time is -1, the next
    		  // update is 12 hours (43200000 ms) from now.
    		  if (sunrise != -1L && sunset != -1L) {
    			  if (now > sunset) {
    				  sunrise = nextSunrise;
    			  } else if (now > sunrise) {
    				  sunrise = sunset;
    			  }
    			  nextUpdate = sunrise + 60000L;
    		  } else {
    			  nextUpdate = 43200000L + now;
    		  }
    		  nextState.isNight = isNight;
    		  nextState.nextUpdate = nextUpdate;
    	  }
    	  if (state.isNight) {
    		  return 2;
    	  }
    	  return 1;
      }
   }
}
