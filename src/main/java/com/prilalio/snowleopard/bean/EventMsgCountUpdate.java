/*
 * Empty serializable type with no fields, so an instance carries no data beyond its class.
 */
package com.prilalio.snowleopard.bean;

import java.io.Serializable;

public class EventMsgCountUpdate implements Serializable {

	private static final long serialVersionUID = 1490007169774811536L;
}
