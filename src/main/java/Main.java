import com.nttdocomo.ui.IApplication;

public class Main extends IApplication {

	GameEngine engine;

	public final void start(){
		engine = new GameEngine();
		Thread thread = new Thread(engine);
		thread.start();
	}
}
