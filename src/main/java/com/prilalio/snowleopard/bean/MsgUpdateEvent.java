/*
 * Carries a single flag that the constructor sets to true, so a new instance signals that an
 * update is needed unless setNeedUpdate(false) clears it.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class MsgUpdateEvent implements Serializable {
	private static final long serialVersionUID = 8374777493082588879L;
	private boolean isNeedUpdate;

	public MsgUpdateEvent() {
		isNeedUpdate = true;
	}

	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

}
