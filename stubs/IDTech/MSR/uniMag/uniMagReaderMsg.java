// Stand-in for the IDTech uniMag card-reader SDK (a device): the callbacks a reader raises to
// the app that listens to it.
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

public interface uniMagReaderMsg
{
	boolean getUserGrant(int type, String message);
	void onReceiveMsgToConnect();
	void onReceiveMsgConnected();
	void onReceiveMsgDisconnected();
	void onReceiveMsgToSwipeCard();
	void onReceiveMsgProcessingCardData();
	void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData);
	void onReceiveMsgTimeout(String timeoutMessage);
	void onReceiveMsgFailureInfo(int index, String message);
	void onReceiveMsgCommandResult(int commandResult, byte[] resultData);
	void onReceiveMsgSDCardDFailed(String message);
	void onReceiveMsgAutoConfigProgress(int progressValue);
	void onReceiveMsgAutoConfigProgress(int percent, double result, String profileName);
	void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);
}
