package app.stream;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import app.bt.NtripSession;
import app.bt.SerialSettings;
import app.gnss.FrameHeader;
import app.util.SystemEventReceiver;
import net.renvanix.SessionListener;
import transport.UsbTransport;

/**
 * The NMEA output to a USB serial device on the phone's USB host port (PREF_DATA_SERVICE_USE_USB,
 * output bit 4). The device is a CDC-ACM serial port; its line is set from the local serial
 * settings (PREF_SERIAL_BAUDRATE, _DATABIT, _PARITY, _STOPBIT). USB broadcasts reach it through a
 * SystemEventReceiver of kind 2: attach or granted permission opens the port, detach releases it,
 * refused permission stops it. States are the session codes: 0 not started, 3 waiting for a
 * device, 5 running, 6 closed.
 */
public final class ClientSession implements SessionListener, UsbTransport {
    /**
     * The permission reply comes back as a broadcast with this action.
     */
    public static final String ACTION_USB_PERMISSION = "jp.garmerix.drGPS.USB_PERMISSION";

    public final Context context;
    public final SerialSettings serial;
    public final SystemEventReceiver usbReceiver;
    public UsbDeviceConnection connection;
    public UsbInterface dataInterface;
    public UsbInterface controlInterface;
    public UsbEndpoint output;
    /**
     * volatile so that getState sees changes made on other threads without taking the lock.
     */
    public volatile int state;
    /**
     * Starts true, so open and process do nothing before start.
     */
    public volatile boolean stopped = true;
    public String error = "";
    private boolean registered;
    private boolean permissionAsked;

    public ClientSession(Context context, SerialSettings serial) {
        this.context = context;
        this.serial = serial;
        this.usbReceiver = new SystemEventReceiver(2, this);
    }

    @Override
    public boolean start() {
        this.stopped = false;
        this.error = "";
        this.permissionAsked = false;
        // Registered only once; a second start just resets the state and tries to open again.
        if (!this.registered) {
            IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(ACTION_USB_PERMISSION);
            // From API 33 the export flag is given; not exported lets only this app and the system
            // reach the receiver, which is why the permission intent names this package.
            if (Build.VERSION.SDK_INT >= 33) {
                this.context.registerReceiver(this.usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(this.usbReceiver, filter);
            }
            this.registered = true;
        }
        // Stays 3 until open finds a device, and open then sets 5.
        this.state = 3;
        open();
        return true;
    }

    /** Opens the first attached CDC serial device, asking for permission when it is missing. */
    @Override
    public synchronized void open() {
        // Synchronized with release and process. A call while a connection is open changes
        // nothing, and so does a call after stop.
        if (this.stopped || this.connection != null) {
            return;
        }
        UsbManager manager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            this.error = "USB host not available";
            return;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            UsbInterface data = null;
            UsbInterface control = null;
            UsbEndpoint out = null;
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface candidate = device.getInterface(i);
                // The first communication-class interface is taken as control. Data is the first
                // CDC data interface that has a bulk OUT endpoint.
                if (candidate.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && control == null) {
                    control = candidate;
                } else if (candidate.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && out == null) {
                    for (int e = 0; e < candidate.getEndpointCount(); e++) {
                        UsbEndpoint endpoint = candidate.getEndpoint(e);
                        if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                                && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            data = candidate;
                            out = endpoint;
                            break;
                        }
                    }
                }
            }
            // Devices without a bulk OUT endpoint are skipped.
            if (out == null) {
                continue;
            }
            if (!manager.hasPermission(device)) {
                // Permission is asked once per start; if it is granted, the broadcast calls open
                // again.
                if (!this.permissionAsked) {
                    this.permissionAsked = true;
                    Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(this.context.getPackageName());
                    // From API 31 a PendingIntent must state its mutability; mutable lets the
                    // system add the device and the grant result to the intent.
                    int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                    manager.requestPermission(device, PendingIntent.getBroadcast(this.context, 0, intent, flags));
                }
                // Returns without trying other devices while permission is missing.
                return;
            }
            UsbDeviceConnection opened = manager.openDevice(device);
            // force true detaches any kernel driver that holds the interface.
            if (opened == null || !opened.claimInterface(data, true)) {
                if (opened != null) {
                    // Closed on failure so that no connection stays open.
                    opened.close();
                }
                this.error = "USB device could not be opened";
                return;
            }
            if (control != null) {
                opened.claimInterface(control, true);
                setLineCoding(opened, control.getId());
            }
            this.connection = opened;
            this.dataInterface = data;
            this.controlInterface = control;
            this.output = out;
            this.error = "";
            this.state = 5;
            // Only the first usable device is opened.
            return;
        }
    }

    /** CDC SET_LINE_CODING, then SET_CONTROL_LINE_STATE with DTR and RTS on. */
    private void setLineCoding(UsbDeviceConnection opened, int controlId) {
        int baud = this.serial.baudRate;
        // This is the CDC line coding: the rate little-endian, then stop bits, parity and data
        // bits. 9600 gives 80 25 00 00. stopBits and parity must be the CDC codes, e.g. stop 0 is
        // one bit and parity 0 is none.
        byte[] coding = {(byte) baud, (byte) (baud >> 8), (byte) (baud >> 16), (byte) (baud >> 24),
                this.serial.stopBits, this.serial.parity, this.serial.dataBits};
        opened.controlTransfer(0x21, 0x20, 0, controlId, coding, coding.length, 1000);
        // Value 3 sets DTR (bit 0) and RTS (bit 1).
        opened.controlTransfer(0x21, 0x22, 3, controlId, null, 0, 1000);
    }

    /** The device went away: the port is closed and waits for the next device. */
    @Override
    public synchronized void release() {
        if (this.connection != null) {
            if (this.dataInterface != null) {
                this.connection.releaseInterface(this.dataInterface);
            }
            if (this.controlInterface != null) {
                this.connection.releaseInterface(this.controlInterface);
            }
            this.connection.close();
        }
        this.connection = null;
        this.dataInterface = null;
        this.controlInterface = null;
        this.output = null;
        // After stop the state is left for stop to set; otherwise the port waits for a device (3).
        if (!this.stopped) {
            this.state = 3;
        }
    }

    @Override
    public void stop() {
        this.stopped = true;
        // stopped is set first, so an open from a late broadcast does nothing.
        release();
        if (this.registered) {
            try {
                // Unregistering throws if the receiver is already gone, and that is ignored.
                this.context.unregisterReceiver(this.usbReceiver);
            } catch (Exception e) {
            }
            this.registered = false;
        }
        this.state = 6;
    }

    /** NMEA text frames go out as they are; other frames are not taken. */
    @Override
    public synchronized boolean process(byte[] bytes, FrameHeader header, NtripSession session) {
        // Only type 1 frames, the NMEA text, are written; false means the frame was not taken.
        if (header == null || header.type != 1 || this.connection == null || this.stopped) {
            return false;
        }
        // Writes the first header.dataLength bytes; a negative result means the transfer failed.
        int written = this.connection.bulkTransfer(this.output, bytes, header.dataLength, 1000);
        if (written < 0) {
            this.error = "USB write failed";
            return false;
        }
        return true;
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public boolean isOpen() {
        return this.connection != null;
    }

    @Override
    public String getError() {
        return this.error;
    }

    @Override
    public boolean isStopped() {
        return this.stopped;
    }
}
