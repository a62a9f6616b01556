/*
 * Wraps an int transaction result code running from PFTransactionResultUnknown (-1) through
 * PFTransactionResultVoiceAuthCodeRequired (7); equals compares only the code.
 */
package com.taldeza.lib.manager.provider;

public final class PFTransactionResult
{
    public static final int PFTransactionResultUnknown = -1;
    public static final int PFTransactionResultApproved = 0;
    public static final int PFTransactionResultDeclined = 1;
    public static final int PFTransactionResultDuplicate = 2;
    public static final int PFTransactionResultInvalidCardNumber = 3;
    public static final int PFTransactionResultInvalidCVC = 4;
    public static final int PFTransactionResultInvalidAmount = 5;
    public static final int PFTransactionResultInvalidTransactionID = 6;
    public static final int PFTransactionResultVoiceAuthCodeRequired = 7;
    /**
     * One past the last result code, so codes 0 to 7 lie below it and it can serve as a count or
     * an upper bound.
     */
    public static final int PFTransactionResultMax = 8;

    protected int       value;

    public PFTransactionResult(int value)
    {
        this.value = value;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof PFTransactionResult &&
                value == ((PFTransactionResult) obj).value);
    }
}
