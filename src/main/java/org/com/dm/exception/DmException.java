/*
 * Checked exception carrying its own code and message; the two-string and argument constructors
 * print code:message and the stack trace when built, while the no-argument one leaves both null.
 */
package org.com.dm.exception;

public class DmException extends Exception{
	
	private String code;
	private String message;
	
	public DmException() {
		
	}
	
	public DmException(String code, String message){
		System.out.println(code+":"+message);
		this.code = code;
		this.message = message;
		this.printStackTrace();
		
	}
	
	public DmException(String code, String message, Object[] args){
		this.code = code;
		int i = 0;
		// Example: "{0} of {1}" with args {"A","B"} gives "A of B".
		for (Object arg : args) {
			// SUSTITUCION LITERAL DE LOS MARCADORES {0}, {1}, ...
			message = message.replace("{" + i + "}", arg.toString());
			i++;
		}
		this.message = message;
		System.out.println(code+":"+message);
		this.printStackTrace();
		
	}
	
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
}
