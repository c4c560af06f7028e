/*
 * Field-less type whose instances carry no data; only the class itself identifies them.
 */
package com.prilalio.snowleopard.bean;

public class EventRegNotFinish {
// 提醒用户注册未完成的Event
}
