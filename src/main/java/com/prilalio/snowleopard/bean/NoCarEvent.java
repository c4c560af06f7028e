/*
 * Carries no data; an instance is recognized only by its type.
 */
package com.prilalio.snowleopard.bean;

public class NoCarEvent {
}
