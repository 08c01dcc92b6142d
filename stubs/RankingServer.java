// Stands in for the game's ranking server, the server that the app is
// downloaded from: it appends each score posted to it to a file, prints it
// and answers 200. Arguments: port, file.
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.InetSocketAddress;

public class RankingServer {

	public static void main(final String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(
			new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange ->
		{
			String score = new BufferedReader(
				new InputStreamReader(exchange.getRequestBody())).readLine();
			Writer file = new FileWriter(args[1], true);
			file.write(score + "\n");
			file.close();
			System.out.println(score);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}
}
