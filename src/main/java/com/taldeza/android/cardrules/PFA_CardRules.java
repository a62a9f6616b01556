/*
 * Default card rules and the base that each card type overrides: at most 16 digits, a 3-digit CVV,
 * and a Validate that accepts any input, so anything is formatted into groups of four.
 */
package com.taldeza.android.cardrules;

public class PFA_CardRules
{

	public int m_maxLen = 16;
	public int m_minLen = 15;
	public int m_CVVLen = 3;

	public String formatCardNumber(String enteredNumber)
	{
		if (Validate(enteredNumber) == ValidationResponses.valid)
		{
			String old = enteredNumber.toString().replace(" ", "");
			String s = new String();

			for (int i = 0; i < old.length() && i < m_maxLen; i++)
			{
				if (Character.isDigit(old.charAt(i)))
				{
					// Grouping uses the index into the space-stripped text, so "1234567890123456"
					// becomes "1234 5678 9012 3456"; characters past m_maxLen are dropped.
					if (i % 4 == 0 && i > 0)
						s += " ";

					s += old.charAt(i);
				}
			}

			return s;
		}

		return "";
	}

	public ValidationResponses Validate(String cardNumber)
	{
		return ValidationResponses.valid;
	}

	public int GetCVVLength()
	{
		return m_CVVLen;
	}

	/**
	 * Subclasses return unknown when the input is too short to show its prefix.
	 */
	public enum ValidationResponses
	{
		inValid, valid, unknown
	};

}
