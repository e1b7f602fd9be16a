/*
 * Broadcast receiver whose kind decides both how an intent is handled and what type the target
 * must be. Kind 0 refreshes a SearchOrigin, and kind 1 updates a NetworkMonitor's connection
 * state. Kind 2 drives a UsbTransport from USB attach, detach and permission broadcasts. Kind 3
 * sets screen on/off flags in a TrackingService's eventMap, and any other kind reports media mount
 * or unmount to a MediaListener. The single-argument constructor uses kind 4, which takes the
 * media path.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.util.Map;

import app.bt.TrackingService;
import connectivity.NetworkMonitor;
import app.events.EventFlags;
import com.bumptech.glide.manager.RequestTracker;
import tiles.MediaListener;
import transport.UsbTransport;

/**
 *
 * <p>
 * An implementation for detecting the device status changes.
 */

public final class SystemEventReceiver extends BroadcastReceiver {
   
   
   public final Object target;
   public int kind;
   
   public SystemEventReceiver(MediaListener target) {
       this(4, target);
     }
   
   public SystemEventReceiver(int kind, Object target) {
	 super();
     this.kind = kind;
     this.target = target;
   }
  
   
   /**
    * Detach releases the transport and attach opens it. A permission reply opens it only when
    * permission is granted and the intent carries a device. A refusal stops it, and a grant
    * without a device does nothing. Each branch runs while holding this receiver's lock.
    */
   private void handleUsbIntent(Intent intent) {
	      String action = intent.getAction();
	      UsbTransport transport;
	      
	      if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action))
	      {
	         synchronized(this)
	         {
	        	 transport = (UsbTransport)this.target;
	        	 transport.release();
	         }
	      }
	      
	      else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {

	         synchronized(this) {
	        	 
	        	 transport = (UsbTransport)this.target;
	        	 transport.open();
	         }
	      }
	      
	      else {
	         if ("jp.garmerix.drGPS.USB_PERMISSION".equals(action))
	         {
	            synchronized(this)
	            {

	               UsbDevice device = (UsbDevice)intent.getParcelableExtra("device");
	               if (intent.getBooleanExtra("permission", false))
	               {

	                  if (device != null) {
	                	  transport = (UsbTransport)this.target;
	                	  transport.open();
	                  }
	               }
	               else {
	            	   transport = (UsbTransport)this.target;
	            	   transport.stop();
	               }
	            }
	         }
	      }
	   }
   
   private void handleConnectivityChange(Context context) {
      NetworkMonitor monitor = (NetworkMonitor)this.target;
      // Only a change of state has any effect: it is logged at debug level. When the new state is
      // connected, Glide's RequestTracker also restarts its requests while a lock is held. A drop
      // to disconnected is only logged.
      boolean wasConnected = monitor.isConnected;
      monitor.isConnected = NetworkMonitor.checkConnected(context);
      if (wasConnected != ((NetworkMonitor)this.target).isConnected) {
         if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
            Log.d("ConnectivityMonitor", "connectivity changed, isConnected: " + ((NetworkMonitor)this.target).isConnected);
         }
         NetworkMonitor current = (NetworkMonitor)this.target;
         com.google.android.gms.internal.auth.m_2 listener = current.listener;
         if (current.isConnected) {
            synchronized ((com.bumptech.glide.n_2) listener.j) {
               ((RequestTracker) listener.i).restartRequests();
            }
         }
      }
   }
   
   @Override
   public final void onReceive(Context context, Intent intent) {
      // The default label comes before the numbered cases, but Java still sends 1 to 3 to their
      // own cases, so only other kinds reach the media branch.
      switch (kind) {
      case 0:
         ((SearchOrigin)this.target).refresh();
         return;
     default:
    	final String mediaAction = intent.getAction();
  	    boolean mounted = "android.intent.action.MEDIA_MOUNTED".equals(mediaAction);
  	    if (mounted) {
  	    	((MediaListener)this.target).onMediaMounted();
  	    }
  	    else if ("android.intent.action.MEDIA_UNMOUNTED".equals(mediaAction)) {
  	    	((MediaListener)this.target).onMediaUnmounted();
  	    }
         return;
         
      case 1:
    	  this.handleConnectivityChange(context);
    	  return;
          
      case 2:
    	  this.handleUsbIntent(intent);
          return;
          
      case 3:
    	  
    	  final String action = intent.getAction();
    	  
  	    // A null action is ignored. SCREEN_ON first takes the eventMap lock, clears bit 8 and
  	    // removes key 8 from the values map. Any exception from the removal is dropped, and flag 4
  	    // is then added. SCREEN_OFF only adds flag 8.
  	    if (action != null) {
  	         if (action.equals("android.intent.action.SCREEN_ON")) {

  	        	// Clear the screen-off flag before reporting that the screen is on
  	        	EventFlags eventMap = ((TrackingService)this.target).eventMap;
  	        	synchronized (eventMap) {
  	        		eventMap.flags &= ~8;
  	        		try {
  	        			((Map) eventMap.values).remove(Integer.valueOf(8));
  	        		} catch (Exception e) {}
  	        	}

  	           ((TrackingService)this.target).eventMap.addFlag(4);

  	         } else if (action.equals("android.intent.action.SCREEN_OFF")) {

  	        	((TrackingService)this.target).eventMap.addFlag(8);
  	         }
  	       }
          return;
         
   }
}
}
