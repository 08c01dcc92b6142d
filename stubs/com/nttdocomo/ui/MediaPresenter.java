// Stands in for the phone's MediaPresenter.
package com.nttdocomo.ui;

public interface MediaPresenter {
}
