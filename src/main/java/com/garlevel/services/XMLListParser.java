package com.garlevel.services;

import java.util.ArrayList;

/**
 * A list of elements made by XMLParser.createList, walked with hasMoreElements() and next().
 */
public class XMLListParser {

	private final ArrayList<String> items;

	/**
	 * Only hasMoreElements and next use current; getValueOfTag takes its own index.
	 */
	private int current = 0;

	XMLListParser(ArrayList<String> items) {
		this.items = items;
	}

	public boolean hasMoreElements() {
		return current < items.size();
	}

	public void next() {
		current++;
	}

	public int size() {
		return items.size();
	}

	/**
	 * Gets the text of a tag in the i-th element, counting from 1; the element's own name gives its content.
	 */
	public String getValueOfTag(String tag, int i) {
		// i counts from 1: i = 1 reads items.get(0), and i = 0 throws IndexOutOfBoundsException.
		return new XMLParser(items.get(i - 1)).getValueOfTag(tag);
	}
}
