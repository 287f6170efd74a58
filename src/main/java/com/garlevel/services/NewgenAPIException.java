package com.garlevel.services;

/**
 * Exceptions raised by ExecuteNgAPI when the server refuses a call.
 */
public class NewgenAPIException extends Exception {

	/**
	 * The session id sent with a call is not valid on the server.
	 */
	public static class InvalidSession extends Exception {

		/**
		 * Extends Exception, so a catch of NewgenAPIException does not catch it.
		 */
		public InvalidSession(String message) {
			super(message);
		}
	}
}
