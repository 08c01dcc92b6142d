/*
 * Plays one MediaSound through the platform audio presenter and registers itself with that
 * presenter as listener. When playback finishes (action 3), mediaAction starts the sound again if
 * the static repeat flag is set, and that flag is shared by every instance.
 */
import com.nttdocomo.ui.AudioPresenter;
import com.nttdocomo.ui.MediaListener;
import com.nttdocomo.ui.MediaPresenter;
import com.nttdocomo.ui.MediaSound;

public final class SoundPlayer implements MediaListener {

	private MediaSound sound;

	private AudioPresenter presenter;

	// Restart the sound whenever it finishes
	public static boolean repeat = false;

	public SoundPlayer(MediaSound soundToPlay){
		sound = soundToPlay;
		presenter = AudioPresenter.getAudioPresenter();
		presenter.setMediaListener(this);
		presenter.setSound(sound);
		try{
			Thread.sleep(15);
		}catch(Exception ep){
		}
	}

	public final void stopSound(){
		presenter.stop();
	}

	public final void playSound(){
		presenter.play();
	}

	public final void mediaAction(MediaPresenter mp, int action, int param) {

		switch(action){
			// Playback complete
			case 3:
				if (repeat){
					this.playSound();
				}
				break;
		}
	}
}
