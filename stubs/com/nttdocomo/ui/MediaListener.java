// Stands in for the phone's MediaListener.
package com.nttdocomo.ui;

public interface MediaListener {
	void mediaAction(MediaPresenter source, int type, int param);
}
