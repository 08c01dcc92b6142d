// Stands in for the phone's sound device: it plays nothing audible, and
// reports "playback complete" (3) to its listener a while after play().
package com.nttdocomo.ui;

public class AudioPresenter implements MediaPresenter {

	// How long a sound plays (ms)
	private static final int LENGTH = 1000;

	private MediaListener listener;

	// Counts plays and stops, so that a stop cancels the pending report
	private volatile int plays = 0;

	public static AudioPresenter getAudioPresenter()
	{
		return new AudioPresenter();
	}

	public void setMediaListener(MediaListener listener)
	{
		this.listener = listener;
	}

	public void setSound(MediaSound sound)
	{
	}

	public void play()
	{
		final int play = ++plays;
		Thread playing = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(LENGTH);
				}
				catch (InterruptedException e)
				{
				}
				if (play == plays)
				{
					listener.mediaAction(AudioPresenter.this, 3, 0);
				}
			}
		};
		playing.setDaemon(true);
		playing.start();
	}

	public void stop()
	{
		plays++;
	}
}
