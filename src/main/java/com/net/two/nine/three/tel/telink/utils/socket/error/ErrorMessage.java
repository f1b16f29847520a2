/*
 * Holds error message text and a close-button label, both initially empty.
 */
package com.net.two.nine.three.tel.telink.utils.socket.error;

public class ErrorMessage {
	public String messageContent = "";
	public String closeButton = "";
	
	
	public ErrorMessage() { }

}
