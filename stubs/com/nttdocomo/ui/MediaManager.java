// Stands in for the phone's MediaManager: media from the app's resources,
// named "resource:///name".
package com.nttdocomo.ui;

import java.io.IOException;
import java.io.InputStream;

public final class MediaManager {

	public static MediaImage getImage(String location)
	{
		return new MediaImage(location);
	}

	public static MediaSound getSound(String location)
	{
		return new MediaSound(location);
	}

	static InputStream open(String location) throws IOException
	{
		InputStream in = MediaManager.class.getResourceAsStream(
			"/" + location.substring("resource:///".length()));
		if (in == null)
		{
			throw new IOException("no resource " + location);
		}
		return in;
	}
}
