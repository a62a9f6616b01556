// Stand-in for the IDTech uniMag card-reader SDK (a device): the callbacks of its firmware tools.
package IDTech.MSR.uniMag.UniMagTools;

public interface uniMagReaderToolsMsg
{
	void onReceiveMsgUpdateFirmwareResult(int result);
	void onReceiveMsgUpdateFirmwareProgress(int progress);
	void onReceiveMsgChallengeResult(int resultCode, byte[] resultData);
}
