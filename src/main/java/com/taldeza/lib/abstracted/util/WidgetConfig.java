/*
 * Empty class with no fields or methods.
 */
package com.taldeza.lib.abstracted.util;

public class WidgetConfig
{
}
