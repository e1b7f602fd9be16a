// Stands in for CameraX's Config.OptionPriority (REQUIRED), as app.misc.DispatchHolder kind 1 sets the crop region with it.
package core;

public enum Requirement {
    ALWAYS_OVERRIDE, REQUIRED, OPTIONAL
}
