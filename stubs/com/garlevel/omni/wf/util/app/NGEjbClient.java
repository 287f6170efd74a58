// Stand-in for the maker's EJB client: hands each call to the stand-in server in this JVM.
package com.garlevel.omni.wf.util.app;

import com.garlevel.omni.wf.util.excp.NGException;

import standin.WorkflowServer;

public class NGEjbClient {

	private static final NGEjbClient sharedInstance = new NGEjbClient();

	public static NGEjbClient getSharedInstance() {
		return sharedInstance;
	}

	/** The server's ip, port and name are not used: the stand-in server answers in this JVM. */
	public String makeCall(String serverIp, String serverPort, String serverName, String inputXml) throws NGException {
		return WorkflowServer.answer(inputXml);
	}
}
