// Stands in for the phone's Connector: it opens HTTP connections.
package javax.microedition.io;

import com.nttdocomo.io.HttpConnection;
import java.io.IOException;

public class Connector {

	public static final int READ_WRITE = 3;

	public static HttpConnection open(String name, int mode) throws IOException
	{
		return new HttpConnection(name);
	}
}
