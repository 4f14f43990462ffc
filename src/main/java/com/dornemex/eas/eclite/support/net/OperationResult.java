/*
 * Holds a success flag and a message for an operation's outcome. SUCCESS is a shared instance with
 * success true and an empty message.
 */
package com.dornemex.eas.eclite.support.net;

public class OperationResult {

	public static OperationResult SUCCESS = new OperationResult(true, "");
	
	public boolean success;
	public String msg;
	
	public OperationResult(){}
	
	public OperationResult(boolean success, String msg){
		this.success = success;
		this.msg = msg;
	}
}
