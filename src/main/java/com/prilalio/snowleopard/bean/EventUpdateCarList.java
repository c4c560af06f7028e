/*
 * Field-less type whose instances carry no data; only the class itself identifies them.
 */
package com.prilalio.snowleopard.bean;

public class EventUpdateCarList {
	// 用于通知更新“当前车辆列表”的Event
}
