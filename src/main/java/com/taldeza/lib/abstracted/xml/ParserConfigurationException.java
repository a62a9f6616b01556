/*
 * Checked exception extending Exception, with no fields or constructors of its own.
 */
package com.taldeza.lib.abstracted.xml;

public class ParserConfigurationException extends Exception
{
}
