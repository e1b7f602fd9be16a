// Stands in for an unidentified R8-renamed library type: the value app.util2.ExceptionNotifier kind 12 reads from registry.CallbackRegistry, and what app.image.options.TaggedHolder is built from.
package app.util;

public class CallbackHolder {
}
