/*
 * Declares an empty class with no fields or methods.
 */
package com.prilalio.snowleopard.ui.widget;

public class MyDateTimePicker {

}
