/*
 * Checked exception with an optional detail message.
 */
package com.solvoVel.tapnpayconsumer.utils.qrCodeDeComposer;

public class InvalidTagException extends Exception {

	private static final long serialVersionUID = -5748970957578385610L;

	public InvalidTagException() {
	}

	public InvalidTagException(String detailMessage) {
		super(detailMessage);
	}

}
