/*
 * Card rules for numbers beginning with 4, allowing 13 to 16 digits with the default 3-digit CVV
 * and spacing output in groups of four.
 */
package com.taldeza.android.cardrules;

public class PFA_VisaRules extends PFA_CardRules {
	PFA_VisaRules() {
		m_maxLen = 16;
		m_minLen = 13;
	}

	public String formatCardNumber(String enteredNumber) {
		if (Validate(enteredNumber) == ValidationResponses.valid) {
			String old = enteredNumber.toString().replace(" ", "");
			String s = new String();

			for (int i = 0; i < old.length() && i < m_maxLen; i++) {
				if (Character.isDigit(old.charAt(i))) {
					if (i % 4 == 0 && i > 0)
						s += " ";

					s += old.charAt(i);
				}
			}

			return s;
		}

		return "";
	}

	private boolean amAtMaxLen(String cardNumber) {
		if (cardNumber.length() == m_maxLen)
			return true;
		else
			return false;
	}

	public ValidationResponses Validate(String cardNumber) {
		// One character is enough to decide, so only empty input is unknown; "4" alone is already
		// valid and formats as "4".
		if (cardNumber.length() < 1)
			return ValidationResponses.unknown;
		else {
			if (cardNumber.startsWith("4"))
				return ValidationResponses.valid;
			else
				return ValidationResponses.inValid;
		}
	}
}
