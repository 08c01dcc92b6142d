// Stands in for the phone's MediaSound: it only checks that the sound is
// among the app's resources, since the stand-in plays nothing.
package com.nttdocomo.ui;

import java.io.IOException;

public final class MediaSound {

	private final String location;

	MediaSound(String location)
	{
		this.location = location;
	}

	public void use() throws IOException
	{
		MediaManager.open(location).close();
	}
}
