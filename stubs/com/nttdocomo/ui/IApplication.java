// Stands in for the phone's IApplication: the app that the phone starts,
// on plain Java SE.
package com.nttdocomo.ui;

public abstract class IApplication {

	private static IApplication current;

	public IApplication()
	{
		current = this;
	}

	public static IApplication getCurrentApp()
	{
		return current;
	}

	public abstract void start();

	// Ends the app: its screen closes and the program finishes
	public void terminate()
	{
		Display.close();
	}

	// The server the app was downloaded from: the setting app.source
	public String getSourceURL()
	{
		return System.getProperty("app.source", "http://localhost:8080/");
	}

	// The host starts the app class that the app's descriptor names,
	// here the first argument
	public static void main(String[] args) throws Exception
	{
		((IApplication) Class.forName(args[0]).newInstance()).start();
	}
}
