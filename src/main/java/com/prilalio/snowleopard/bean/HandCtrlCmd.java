/*
 * Pairs a command's icon Drawable with three strings: title, cmdVal and alert text. Each value is
 * reached through a plain getter and setter.
 */
package com.prilalio.snowleopard.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class HandCtrlCmd implements Serializable {

	private static final long serialVersionUID = 3301090361117524624L;
	/**
	 * All four fields start null and the setters accept null, so code that shows the icon, title
	 * or alert must handle an unset value.
	 */
	private Drawable cmdIconDrawable;
	private String cmdTitle;
	private String cmdVal;
	private String cmdAlert;

	public Drawable getCmdIconDrawable() {
		return cmdIconDrawable;
	}

	public void setCmdIconDrawable(Drawable cmdIconDrawable) {
		this.cmdIconDrawable = cmdIconDrawable;
	}

	public String getCmdTitle() {
		return cmdTitle;
	}

	public void setCmdTitle(String cmdTitle) {
		this.cmdTitle = cmdTitle;
	}

	public String getCmdVal() {
		return cmdVal;
	}

	public void setCmdVal(String cmdVal) {
		this.cmdVal = cmdVal;
	}

	public String getCmdAlert() {
		return cmdAlert;
	}

	public void setCmdAlert(String cmdAlert) {
		this.cmdAlert = cmdAlert;
	}

}
