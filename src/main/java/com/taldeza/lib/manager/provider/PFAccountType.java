/*
 * Wraps an int account type code whose constants 0 to 4 double as indexes into
 * accountTypeToString; equals compares only the code.
 */
package com.taldeza.lib.manager.provider;

/** Account type enum */
public final class PFAccountType
{
    public static final int PFAccountTypeMastercard = 0;
    public static final int PFAccountTypeVisa = 1;
    public static final int PFAccountTypeAmex = 2;
    public static final int PFAccountTypeDebitSavings = 3;
    public static final int PFAccountTypeDebitChecking = 4;

    /**
     * The order must match the constants above, since PFAccountTypeMastercard (0) reads MASTERCARD
     * and PFAccountTypeDebitChecking (4) reads DEBIT_CHECKING.
     */
    public static String accountTypeToString[]  = { "MASTERCARD", "VISA", "AMEX", "DEBIT_SAVINGS", "DEBIT_CHECKING" };
    protected int       value;

    public PFAccountType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof PFAccountType &&
                value == ((PFAccountType) obj).value);
    }
}
