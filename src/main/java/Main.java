/*
 * Application entry point; creates the GameEngine and runs it on its own thread.
 */
import com.nttdocomo.ui.IApplication;

public class Main extends IApplication {

	GameEngine engine;

	public final void start(){
		engine = new GameEngine();
		new Thread(engine).start();
	}
}
