// Stands in for the phone's MediaImage: an image read with ImageIO.
package com.nttdocomo.ui;

import java.io.IOException;
import javax.imageio.ImageIO;

public final class MediaImage {

	private final String location;
	private Image image;

	MediaImage(String location)
	{
		this.location = location;
	}

	public void use() throws IOException
	{
		image = new Image(ImageIO.read(MediaManager.open(location)));
	}

	public Image getImage()
	{
		return image;
	}
}
