/*
 * Declares an empty public class with no fields or methods.
 */
package com.taldeza.lib.abstracted.browser;

public class BrowserField
{
}
