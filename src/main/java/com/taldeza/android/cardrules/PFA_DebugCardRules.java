/*
 * Test card rules for 16-digit numbers beginning "00", formatted in groups of four like the
 * default rules and keeping the default 3-digit CVV.
 */
package com.taldeza.android.cardrules;

public class PFA_DebugCardRules extends PFA_CardRules
{
	PFA_DebugCardRules()
	{
		m_maxLen = 16;
		m_minLen = 16;
	}

	public String formatCardNumber(String enteredNumber)
	{
		if (Validate(enteredNumber) == PFA_CardRules.ValidationResponses.valid)
		{
			String old = enteredNumber.toString().replace(" ", "");
			String s = new String();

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
		if (cardNumber.length() < 2)
			return ValidationResponses.unknown;
		else
		{
			// Any input of two or more characters beginning "00" is valid, so "0012345678901234"
			// formats as "0012 3456 7890 1234".
			if (cardNumber.startsWith("00"))
				return ValidationResponses.valid;
			else
				return ValidationResponses.inValid;
		}
	}
}
