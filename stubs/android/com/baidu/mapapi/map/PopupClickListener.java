package com.baidu.mapapi.map;

/** Stand-in for the Baidu map's popup listener (a map renderer that no registry here serves). */
public interface PopupClickListener {
	void onClickedPopup(int index);
}
