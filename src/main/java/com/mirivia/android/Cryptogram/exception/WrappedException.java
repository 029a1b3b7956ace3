/*
 * Checked exception that carries a message together with the underlying cause.
 */
package com.mirivia.android.Cryptogram.exception;

public class WrappedException extends Exception
{
	public WrappedException(String msg, Throwable exception)
	{
		super(msg, exception);
	}
}
