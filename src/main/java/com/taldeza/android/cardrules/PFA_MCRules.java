/*
 * Card rules for numbers with a prefix from 51 to 55, allowing 13 to 16 digits with the default
 * 3-digit CVV and spacing output in groups of four.
 */
package com.taldeza.android.cardrules;

public class PFA_MCRules extends PFA_CardRules
{
	PFA_MCRules()
	{
		m_maxLen = 16;
		m_minLen = 13;
	}

	public String formatCardNumber(String enteredNumber)
	{
		if (Validate(enteredNumber) == PFA_CardRules.ValidationResponses.valid)
		{
			String old = enteredNumber.toString().replace(" ", "");
			String s = new String();

			// Input past m_maxLen characters is ignored, so "55554444333322221" formats to "5555
			// 4444 3333 2222".
			for (int i = 0; i < old.length() && i < m_maxLen; i++)
			{
				if (Character.isDigit(old.charAt(i)))
				{
					if (i % 4 == 0 && i > 0)
						s += " ";

					s += old.charAt(i);
				}
			}

			return s;
		}

		return "";
	}

	private boolean amAtMaxLen(String cardNumber)
	{
		if (cardNumber.length() == m_maxLen)
			return true;
		else
			return false;
	}

	public ValidationResponses Validate(String cardNumber)
	{
		// With fewer than two characters the prefix cannot be known yet, so a lone "5" is unknown.
		if (cardNumber.length() < 2)
			return ValidationResponses.unknown;
		else
		{
			// Only the two-digit prefixes 51 through 55 are accepted; "56" or "50" gives inValid.
			if (cardNumber.startsWith("51") || cardNumber.startsWith("52") || cardNumber.startsWith("53") || cardNumber.startsWith("54") || cardNumber.startsWith("55"))
				return ValidationResponses.valid;
			else
				return ValidationResponses.inValid;
		}
	}
}
