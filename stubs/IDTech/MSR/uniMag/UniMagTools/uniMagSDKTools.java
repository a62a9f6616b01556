// Stand-in for the IDTech uniMag card-reader SDK (a device): its firmware tools. The app only
// wires them to the reader; the stand-in reader has no firmware to update.
package IDTech.MSR.uniMag.UniMagTools;

import android.content.Context;

import IDTech.MSR.uniMag.uniMagReader;

public class uniMagSDKTools
{
	public uniMagSDKTools(uniMagReaderToolsMsg listener, Context context)
	{
	}

	public void setUniMagReader(uniMagReader reader)
	{
	}

	public Object getSDKToolProxy()
	{
		return this;
	}
}
