/*
 * Checked exception that carries a RequestErrorCode together with that code's string and a
 * message. Instances are made only through the static Create factories, because both constructors
 * are private.
 */
package com.bravivio.collagen.expection;

public class RequestException extends Exception {

	private static final long serialVersionUID = 1L;

	private RequestErrorCode errorCode;
	private String errorCodeStr;
	private String errorMsg;

	public static RequestException Create(final RequestErrorCode errorCode, final String errorMsg) {
		return new RequestException(errorCode, errorMsg);
	}

	public static RequestException Create(final RequestErrorCode errorCode) {
		return new RequestException(errorCode);
	}

	private RequestException(final RequestErrorCode errorCode, final String errorMsg) {
		this.errorCode = errorCode;
		// errorCode must be non-null, since getCode is called on it here.
		this.errorCodeStr = errorCode.getCode();
		this.errorMsg = errorMsg;
	}

	private RequestException(final RequestErrorCode errorCode) {
		this.errorCode = errorCode;
		this.errorCodeStr = errorCode.getCode();
		// With no explicit message, the enum constant's default message is used.
		this.errorMsg = errorCode.getMsg();
	}

	public RequestErrorCode getErrorCode() {
		return this.errorCode;
	}

	public String getErrorCodeStr() {
		return this.errorCodeStr;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public String toString() {
		// No message is passed to the Exception constructor, so super.toString gives only the
		// class name, followed here by the code string and the message.
		return super.toString() + " " + this.getErrorCodeStr() + " " + this.getErrorMsg();
	}
}
