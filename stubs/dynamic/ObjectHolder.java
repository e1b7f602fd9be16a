// Stands in for play-services' ObjectWrapper: wraps an app object (here the Context) so that it can be passed to the maps module by binder.
package dynamic;

import app.objwrap.ObjectWrapperStub;

public final class ObjectHolder extends ObjectWrapperStub {
    public final Object wrapped;

    public ObjectHolder(Object wrapped) {
        this.wrapped = wrapped;
    }
}
