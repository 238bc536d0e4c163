package com.velrero.utils;

/**
 * One entry of a navigation list.
 */
public class NavigationItems {
	private final String text;

	public NavigationItems(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
