// Stands in for play-services-basement's internal ICertData interface.
package binder;

public interface CertData {}
