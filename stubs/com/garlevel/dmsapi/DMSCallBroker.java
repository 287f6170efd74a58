// Stand-in for the maker's wrapper client: hands each call to the stand-in server in this JVM.
package com.garlevel.dmsapi;

import java.io.IOException;

import standin.WorkflowServer;

public class DMSCallBroker {

	/** The wrapper's ip and port are not used: the stand-in server answers in this JVM. */
	public static String execute(String inputXml, String serverIp, int wrapperPort, int flag) throws IOException {
		return WorkflowServer.answer(inputXml);
	}
}
