/*
 * Static helpers to build in-memory or file outputs for a service call.
 */
package arc.mf.model.service;

import arc.mf.client.ServerClient;

import java.io.File;

public class OutputFactory {

	public static ServerClient.Output inMemoryOutput() {
		return new ServerClient.InMemoryOutput();
	}

	public static ServerClient.Output fileOutput(String fn) throws Throwable {
		// The string is treated as a file path.
		return fileOutput(new File(fn));
	}

	public static ServerClient.Output fileOutput(File f) throws Throwable {
		return new ServerClient.FileOutput(f);
	}

}
