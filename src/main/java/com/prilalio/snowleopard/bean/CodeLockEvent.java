/*
 * Carries the outcome of three code-lock actions (open, reset and close) as booleans. Each setter
 * returns the same instance so results can be set in a chain.
 */
package com.prilalio.snowleopard.bean;

public class CodeLockEvent
{
	/**
	 * All three flags start false, so any action whose setter was never called reads as
	 * unsuccessful.
	 */
	private boolean isCodeLockOpenSuccess=false;
	private boolean isCodeLockResetSuccess=false;
	private boolean isCodeLockCloseSuccess=false;
	public CodeLockEvent()
	{
		super();
	}
	public boolean isCodeLockOpenSuccess()
	{
		return isCodeLockOpenSuccess;
	}
	/**
	 * Returning this allows chaining, e.g. new CodeLockEvent().setCodeLockOpenSuccess(true) yields
	 * an event with open true and the other two false.
	 */
	public CodeLockEvent setCodeLockOpenSuccess(boolean isCodeLockOpenSuccess)
	{
		this.isCodeLockOpenSuccess = isCodeLockOpenSuccess;
		return this;
	}
	public boolean isCodeLockResetSuccess()
	{
		return isCodeLockResetSuccess;
	}
	public CodeLockEvent setCodeLockResetSuccess(boolean isCodeLockResetSuccess)
	{
		this.isCodeLockResetSuccess = isCodeLockResetSuccess;
		return this;
	}
	public boolean isCodeLockCloseSuccess()
	{
		return isCodeLockCloseSuccess;
	}
	public CodeLockEvent setCodeLockCloseSuccess(boolean isCodeLockCloseSuccess)
	{
		this.isCodeLockCloseSuccess = isCodeLockCloseSuccess;
		return this;
	}
}
