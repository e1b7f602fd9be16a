package transport;

/**
 * A receiver link over USB host, driven by the USB broadcasts SystemEventReceiver (kind 2)
 * handles: attached or permission granted opens it, detached releases it, permission refused
 * stops it.
 */
public interface UsbTransport {
    void open();

    void release();

    void stop();
}
