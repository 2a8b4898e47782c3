/*
 * Stand-in for xtom.frame.exception.DataParseException of the xtom framework: the checked exception
 * that a model's JSON constructor throws when the data can't be read.
 */
package xtom.frame.exception;

public class DataParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataParseException(Throwable cause) {
		super(cause);
	}
}
