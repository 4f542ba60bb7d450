/*
 * A checked exception with no state of its own; each constructor passes its optional detail
 * message and cause straight to Exception.
 */
package com.prisatra.aldiov2engine.exception;

public class InvalidProtocolException extends Exception {

	private static final long serialVersionUID = 1843691796476624196L;
	
	public InvalidProtocolException() {
	}

	public InvalidProtocolException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidProtocolException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidProtocolException(Throwable throwable) {
		super(throwable);
	}

}
