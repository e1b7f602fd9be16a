package app.upload;

import android.app.Activity;

import app.json.JsonFactoryAdapter;
import app.json.JsonFactoryHolder;

public abstract class DriveFlow {
	/**
	 * Every flow shares the one factory held by JsonFactoryHolder.INSTANCE.
	 */
	public static final JsonFactoryAdapter jsonFactory = JsonFactoryHolder.INSTANCE;

	public abstract void bindActivity(Activity activity);

}
