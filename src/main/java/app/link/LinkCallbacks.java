package app.link;

import app.result.LinkResult;

/** Data and state callbacks of a link. */
public interface LinkCallbacks {
    void onDataReceived(LinkResult result);

    /**
     * state is the link's own state code, passed as it stands.
     */
    void onStatusChanged(int state);
}
