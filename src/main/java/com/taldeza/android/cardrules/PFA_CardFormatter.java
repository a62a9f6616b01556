package com.taldeza.android.cardrules;

public class PFA_CardFormatter
{
	// This holds all of the credit cards that we support. We determine which type the card is and then
	// use the appropriate rules to validate and format the user input into the appropriate format.
	static PFA_CardRules m_rules[] = { new PFA_VisaRules(), new PFA_MCRules(), new PFA_AmexRules(), new PFA_DebugCardRules(), new PFA_CardRules() };
	// This keeps track of which of the rules above has currently been validated. When we finish processing
	// this keeps a valid index. If there was no last valid card type it remains the default -1.
	static int m_lastValidCardType = -1;

	/**
	 * Order must mirror the indices in m_rules.
	 */
	public static enum PFA_rules
	{
		PFA_Visa_rules,
		PFA_MC_rules,
		PFA_Amex_rules,
		PFA_Debug_rules,
		PFA_Default
	}; // make sure that there is a default last in this list. That will be applied to invalid credit card.

	// This will apply all of the rules in m_rules in an attempt to format the card number correctly.
	// We walk down the list and if a card type is validated we set which type it is to that index.
	public static String formatCardNumber(String cardNumber)
	{
		for (int i = 0; i < m_rules.length; i++)
		{
			if (m_rules[i].Validate(cardNumber) == PFA_CardRules.ValidationResponses.valid)
			{
				// We have a valid format for the card.
				// Now apply the format to the card
				m_lastValidCardType = i;
				cardNumber = m_rules[i].formatCardNumber(cardNumber);
				break;
			}
		}

		return cardNumber;
	}

	public static int getLastValidCardTypeCVVLen()
	{
		// When unset or out of range, the last rule's values are used (default: CVV 3, max 16).
		if (m_lastValidCardType < 0 || m_lastValidCardType >= m_rules.length)
			return m_rules[m_rules.length - 1].m_CVVLen;
		else
			return m_rules[m_lastValidCardType].m_CVVLen;
	}

	public static int getLastValidCardTypeMaxLen()
	{
		if (m_lastValidCardType < 0 || m_lastValidCardType >= m_rules.length)
			return m_rules[m_rules.length - 1].m_maxLen;
		else
			return m_rules[m_lastValidCardType].m_maxLen;
	}
}
