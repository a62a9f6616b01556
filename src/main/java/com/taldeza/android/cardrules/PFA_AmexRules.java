/*
 * Card rules for 15-digit numbers beginning 34 or 37, with a 4-digit CVV, grouped 4-6-5 for
 * display.
 */
package com.taldeza.android.cardrules;

public class PFA_AmexRules extends PFA_CardRules
{
	PFA_AmexRules()
	{
		m_maxLen = 15;
		m_minLen = 15;
		m_CVVLen = 4;
	}

	public String formatCardNumber(String enteredNumber)
	{
		if (Validate(enteredNumber) == PFA_CardRules.ValidationResponses.valid)
		{
			String old = enteredNumber.toString().replace(" ", "");
			String s = new String();

			for (int i = 0; i < old.length() && i < m_maxLen; i++)
			{
				// Spaces go before indexes 4 and 10, so "378282246310005" becomes "3782 822463
				// 10005".
				if (i == 4 || i == 10)
				{
					s += " ";
				}

				s += old.charAt(i);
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
		// One character can't show the two-digit prefix yet, so it returns unknown rather than
		// inValid.
		if (cardNumber.length() < 2)
			return ValidationResponses.unknown;
		else
		{
			if (cardNumber.startsWith("34") || cardNumber.startsWith("37"))
				return ValidationResponses.valid;
			else
				return ValidationResponses.inValid;
		}
	}
}
