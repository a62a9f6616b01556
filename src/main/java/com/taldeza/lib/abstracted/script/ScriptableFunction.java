/*
 * Empty class with no fields or methods.
 */
package com.taldeza.lib.abstracted.script;

public class ScriptableFunction
{
}
