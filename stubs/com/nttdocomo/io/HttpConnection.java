// Stands in for the phone's HttpConnection: the request is made for real
// over java.net.HttpURLConnection.
package com.nttdocomo.io;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Hands each call to java.net.HttpURLConnection; a class here, where DoJa defines an interface.
 */
public class HttpConnection {

	public static final String POST = "POST";

	private final HttpURLConnection connection;

	public HttpConnection(String url) throws IOException
	{
		connection = (HttpURLConnection) new URL(url).openConnection();
	}

	public void setRequestMethod(String method) throws IOException
	{
		connection.setRequestMethod(method);
	}

	public OutputStream openOutputStream() throws IOException
	{
		connection.setDoOutput(true);
		return connection.getOutputStream();
	}

	public void connect() throws IOException
	{
		connection.connect();
	}

	public int getResponseCode() throws IOException
	{
		return connection.getResponseCode();
	}

	public void close()
	{
		connection.disconnect();
	}
}
