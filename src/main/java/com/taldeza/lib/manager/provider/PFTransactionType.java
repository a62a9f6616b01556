/*
 * Wraps an int transaction type whose codes 0 to 5 index two name arrays: transactionTypeToString
 * holds the names sent to providers, and transactionTypeToStringDisplay holds the names shown to
 * users. initStrings replaces the display names with localized resource strings and leaves the
 * provider names untouched. It reads TaldeZaAndroidActivity.GetInstance(), so it needs that
 * activity to exist.
 */
package com.taldeza.lib.manager.provider;

import android.content.res.Resources;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;

public final class PFTransactionType
{
    public static final int e_Invalid = -1;
    public static final int e_Authorize = 0;
    public static final int e_Sale = 1;
    public static final int e_Refund = 2;
    public static final int e_Capture = 3;
    public static final int e_Void = 4;
    public static final int e_DeclinedSale = 5;
    /**
     * Equals the length of both name arrays, one past the last valid code; e_Invalid (-1) has no
     * name entry.
     */
    public static final int e_TypeMax = 6;
    protected int value;
    public static String transactionTypeToString[] = {"AUTHORIZE", "SALE", "REFUND", "CAPTURE", "VOID", "DECLINED SALE"};
    public static String transactionTypeToStringDisplay[]
        = {"Authorization", "Sale", "Refund", "Capture", "Void", "Declined Sale"};


    public static void initStrings()
    {
        TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
        Resources resources = app.getResources();

        // The order must match the e_ constants, since lookups index by code.
        transactionTypeToStringDisplay = new String[]
            {
               resources.getString(R.string.Authorization),
               resources.getString(R.string.Sale),
               resources.getString(R.string.Refund),
               resources.getString(R.string.Capture),
               resources.getString(R.string.Void),
               resources.getString(R.string.DeclinedSale)
        };
    }


    public PFTransactionType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof PFTransactionType &&
                value == ((PFTransactionType) obj).value);
    }
}
