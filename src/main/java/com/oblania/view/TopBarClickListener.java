package com.oblania.view;

/**
 * Clicks on the two buttons of a TopBar.
 */
public interface TopBarClickListener {

	void leftBtnClick();

	void rightBtnClick();
}
