/*
 * Writes streaming content into an output stream when it is run, returning TRUE once writeTo
 * returns; an IOException from the write is thrown from call. The executor is taken from
 * PlatformLocation at construction.
 */
package transfer;

import com.google.api.client.util.StreamingContent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import output.Executor;

public final class WriteTask implements Callable<Boolean> {

	public final Executor executor;
	public final OutputStream output;
	public final StreamingContent sink;

	public WriteTask(OutputStream outputStream, StreamingContent sink) {
		this.executor = PlatformLocation.executor;
		this.output = outputStream;
		this.sink = sink;
	}

	@Override
	public final Boolean call() throws IOException {
		executor.getClass();
		sink.writeTo(output);
		return Boolean.TRUE;
	}
}
