/*
 * Holds a TEST or LIVE mode code; BluePayProvider reads value directly and builds no request for
 * any other code.
 */
package com.taldeza.lib.manager.provider;

public final class PFProviderMode
{
    public static final int TEST = 0;
    public static final int LIVE = 1;
    protected int       value;

    public PFProviderMode(int value)
    {
        this.value = value;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof PFProviderMode &&
                value == ((PFProviderMode) obj).value);
    }
}
