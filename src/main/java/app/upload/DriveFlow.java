package app.upload;

import android.app.Activity;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

public abstract class DriveFlow {
	/**
	 * Every flow shares the one default GsonFactory.
	 */
	public static final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

	public abstract void bindActivity(Activity activity);

}
