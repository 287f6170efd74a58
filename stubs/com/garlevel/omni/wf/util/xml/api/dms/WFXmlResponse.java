// Stand-in for the maker's XML library (WFXmlResponse): only what ExecuteNgAPI calls.
package com.garlevel.omni.wf.util.xml.api.dms;

import com.garlevel.omni.wf.util.xml.WFXmlList;
import com.garlevel.services.XMLParser;

public class WFXmlResponse {

	private final XMLParser parser;

	public WFXmlResponse(String xml) {
		parser = new XMLParser(xml);
	}

	/** The text of the first element with this name, or "" when there is none. */
	public String getVal(String tag) {
		return parser.getValueOfTag(tag);
	}

	/** The items named item inside the first element named parent. */
	public WFXmlList createList(String parent, String item) {
		return new WFXmlList(new XMLParser(getVal(parent)).createList(item));
	}
}
