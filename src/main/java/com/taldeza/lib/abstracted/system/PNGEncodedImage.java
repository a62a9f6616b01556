/*
 * Empty class with no fields or methods.
 */
package com.taldeza.lib.abstracted.system;

public class PNGEncodedImage
{
}
