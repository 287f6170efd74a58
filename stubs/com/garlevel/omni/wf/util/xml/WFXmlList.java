// Stand-in for the maker's XML library (WFXmlList): only what ExecuteNgAPI calls.
package com.garlevel.omni.wf.util.xml;

import com.garlevel.services.XMLListParser;

public class WFXmlList {

	private final XMLListParser items;

	private int current = 1;

	public WFXmlList(XMLListParser items) {
		this.items = items;
	}

	public boolean hasMoreElements(boolean unused) {
		return current <= items.size();
	}

	public void skip(boolean unused) {
		current++;
	}

	/** The text of a tag inside the current item; the item's own name gives its content. */
	public String getVal(String tag) {
		return items.getValueOfTag(tag, current);
	}
}
