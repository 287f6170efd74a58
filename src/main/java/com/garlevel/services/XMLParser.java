package com.garlevel.services;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads tags, attributes and lists of elements out of an XML text, as written by the server.
 */
public class XMLParser {

	private final String xml;

	public XMLParser(String xml) {
		this.xml = xml;
	}

	/**
	 * Gets the text of the first element with this name, or "" when there is none.
	 */
	public String getValueOfTag(String tag) {
		Matcher matcher = elements(tag);
		// An empty element and a missing one both give "".
		return matcher.find() ? matcher.group(2) : "";
	}

	/**
	 * Gets an attribute of the first element with this name, or "" when there is none.
	 */
	public String getValueOfAttribute(String tag, String attribute) {
		Matcher matcher = elements(tag);
		// Group 1 is null when the element has no attributes.
		if (matcher.find() && matcher.group(1) != null) {
			// The leading \s keeps "id" from matching inside "rowid"; only double-quoted values
			// are read.
			Matcher value = Pattern.compile("\\s" + attribute + "\\s*=\\s*\"([^\"]*)\"").matcher(matcher.group(1));
			if (value.find()) {
				return value.group(1);
			}
		}
		return "";
	}

	/**
	 * Lists every element with this name, whole, in the order they stand.
	 */
	public XMLListParser createList(String tag) {
		ArrayList<String> items = new ArrayList<String>();
		Matcher matcher = elements(tag);
		while (matcher.find()) {
			// The whole match keeps the element's own tags, so XMLListParser can look it up by its
			// name.
			items.add(matcher.group());
		}
		return new XMLListParser(items);
	}

	private Matcher elements(String tag) {
		// The reluctant .*? ends at the first closing tag of this name; the \s keeps "Data" from
		// matching "<DataList ...>".
		return Pattern.compile("<" + tag + "(\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
	}
}
