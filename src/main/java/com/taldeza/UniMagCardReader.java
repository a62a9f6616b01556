/*
 * Drives a magnetic card reader through its SDK and turns each swipe into a PFCardData record that
 * is handed to RequestManager and the main activity. A single lazily built instance owns the SDK
 * reader object. The SDK reports events through the callbacks, and those callbacks keep the flags
 * m_Connected, m_SwipingActive and the static enable/allow flags in step. Swipe data arrives in
 * onReceiveMsgCardData. It is first kept as both a string and raw bytes. ParseCardDataString then
 * reads it as delimited text, or passes the bytes to one of two binary parsers, chosen by what the
 * reader reported when it connected.
 */
package com.taldeza;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.UniMagTools.uniMagSDKTools;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.taldeza.lib.PFCardData;
import com.taldeza.lib.manager.RequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both reader events and SDK-tool events, so one object is the listener passed to
 * uniMagReader and to uniMagSDKTools.
 */
public class UniMagCardReader implements uniMagReaderMsg, uniMagReaderToolsMsg {
	/* Singleton */
	public static UniMagCardReader GetInstance() {
		// Built on first use. After Destroy clears m_Instance, the next call builds a fresh
		// instance and a fresh SDK reader.
		if (m_Instance == null) {
			m_Instance = new UniMagCardReader();
		}

		return m_Instance;
	}

	/**
	 * Clears the active flag before stopping, so no later callback sees a swipe as still running.
	 * It fully tears down the reader and drops the singleton. The static m_SwipingEnabled and
	 * m_AllowSwiping flags are not reset and carry over to the next instance.
	 */
	public void Destroy() {
		SetSwipingActiveFalse();
		if (myUniMagReader != null) {
			Log("Stopping swiper...");
			myUniMagReader.stopSwipeCard();
			myUniMagReader.unregisterListen();
			myUniMagReader.release();
			myUniMagReader = null;
		}
		m_Instance = null;
	}
	
	/**
	 * Any earlier reader is unregistered and released before a new one is made, so only one
	 * listener stays registered. LoadConfig needs myUniMagReader to exist, so it must run after
	 * construction. The swipe timeout and support-status queries are only sent once the XML config
	 * has loaded. The firmware tool object is linked to the reader in both directions at the end.
	 */
	private void Init() {
		
		if (myUniMagReader != null) {
			myUniMagReader.unregisterListen();
			myUniMagReader.release();
			myUniMagReader = null;
		}

		myUniMagReader=new uniMagReader(this,  m_App);
        myUniMagReader.setVerboseLoggingEnable(false);
        myUniMagReader.registerListen();
                
        LoadConfig();
        if (m_LoadedConfig) {
            myUniMagReader.setTimeoutOfSwipeCard(30);
        	myUniMagReader.getSupportStatus(uniMagReader.ReaderType.UM);
        	myUniMagReader.getSupportStatus(uniMagReader.ReaderType.UM_PRO);
        	myUniMagReader.getSupportStatus(uniMagReader.ReaderType.SHUTTLE);
        	myUniMagReader.getSupportStatus(uniMagReader.ReaderType.UM_II);
        	Log("Done Init.");
        }
		
		testUpdateFirmware = new uniMagSDKTools(this, m_App);
		testUpdateFirmware.setUniMagReader(myUniMagReader);
        myUniMagReader.setSDKToolProxy(testUpdateFirmware.getSDKToolProxy());
	}

	/**
	 * m_App has to be set before Init, because Init passes it to the SDK constructors and
	 * getFileFromRaw uses it to copy the config file.
	 */
	private UniMagCardReader() {
		m_App = TaldeZaAndroidActivity.GetInstance();
		myUniMagReader = null;

		m_DebugTag = new String("UniMagCardReader");

		m_AmUM2OrNewer = false;
		
		testUpdateFirmware = null;

		Init();
	}
	
	/**
	 * Passed to m_App.RequestShowHardwareDialog to pick which hardware status the activity shows.
	 */
	public enum HardwareMessageType {DETECTED, CONNECTED, DISCONNECTED, UNSUPPORTED, AUTOCONFIG_FAILED};
	/**
	 * Starts a swipe only when a reader exists and is connected. If it is not yet connected but
	 * swiping is enabled, it schedules itself again after 100 ms on a one-shot Timer that cancels
	 * itself. This repeats until the reader connects or swiping is disabled. If m_Connected is
	 * true but the reader is null, nothing happens.
	 */
	public void StartSwipe() {
		  
		  if (myUniMagReader != null && m_Connected) {
			  m_SwipingActive = true;
			  Log.d(TAG,"Starting swipe...");
			  myUniMagReader.startSwipeCard();
		  } else if (!m_Connected && SwipingIsEnabled()) {
			  Log.d(TAG,"Swiper not ready! Trying again in 100 ms");
			  final Timer retry_timer = new Timer();
			  retry_timer.schedule(new TimerTask() {
				    @Override
				    public void run() {
				    	retry_timer.cancel();
				    	StartSwipe();
				    }
				}, 100);
		  }
	}
	
	/**
	 * Does nothing unless a swipe was started, so repeated calls send stopSwipeCard at most once
	 * per swipe.
	 */
	public void StopSwipe() {
		if (myUniMagReader != null && m_SwipingActive) {
			Log("Stopping swipe...");
			SetSwipingActiveFalse();
			myUniMagReader.stopSwipeCard();
		}
	}
	
	/**
	 * Blocks the calling thread, polling about once a second. Each pass calls onResume to
	 * re-register the listener. It stops early on connection or as soon as m_AllowSwiping turns
	 * false. For example, timeout 5 gives at most five passes, about five seconds. If a swipe is
	 * active or the reader is already connected, it returns m_Connected without waiting.
	 */
	public boolean TryToConnect(int timeout) throws InterruptedException {
		if (!m_SwipingActive && !m_Connected) {
			Log("Trying to connect...");
			int timer = timeout;
			while (timer > 0 && !m_Connected && IsSwipingAllowed()) {
				onResume();
				Thread.sleep(1000);
				timer--;
			}
			if (m_Connected) {
				Log("...success!");
			} else {
				Log("...failed!");
			}
		}

		return m_Connected;
	}

	/**
	 * Unlike Destroy, this keeps the myUniMagReader reference and does not check it for null, so
	 * onResume later re-registers on the same object.
	 */
	void onPause(){  
		myUniMagReader.stopSwipeCard();
		myUniMagReader.unregisterListen();  
		myUniMagReader.release();  		
	}
	
	/**
	 * Static, and only read in onResume, where it decides whether the SDK saves its log.
	 */
	private static boolean _bCheckedSaveLogItem = false;
	/**
	 * Re-registers the listener on the existing reader and re-applies the save-log setting each
	 * time. It also re-enables the start-swipe menu item when one has been assigned.
	 */
	protected void onResume() { 
		if (myUniMagReader != null) {
			myUniMagReader.registerListen();
			if (_bCheckedSaveLogItem) {
				myUniMagReader.setSaveLogEnable(true);
			}
			else {
				myUniMagReader.setSaveLogEnable(false);
			}
		}
		
		if (itemStartSC != null) {
			itemStartSC.setEnabled(true);  
		}

	}

  private static final String TAG="UNIMAG";

    // MenuItem
    private static final int START_SWIPE_CARD = 1;
    private static final int SETTINGS_ITEM =3;
    private static final int SAVE_LOG_ITEM =4;
    private static final int DELETE_LOG_ITEM =5;
    private static final int ABOUT_ITEM = 6;
    private static final int EXIT_IDT_APP = 7;

    
    /**
     * The static flags outlive instances. m_SwipingEnabled is a master switch that failure and
     * timeout callbacks turn off. m_AllowSwiping is the per-moment permission, which
     * SetAllowSwiping can only turn on while the master switch is on.
     */
    private static boolean m_SwipingEnabled = true;
    private static UniMagCardReader m_Instance = null;
    private static boolean m_AllowSwiping = false;

  private Dialog m_Dialog;
  private uniMagReader myUniMagReader;

  
  
  
  Toast m_Toast;
  MenuItem itemStartSC = null;
  MenuItem itemSaveLog = null;
  MenuItem itemDelLogs = null;
  MenuItem itemAbout = null;
  MenuItem itemExitApp = null;
  SubMenu sub = null;
  
  private String _strMsg =null;
  private boolean _isCardData = false;
  private boolean m_SwipingActive = false;
  private boolean m_LoadedConfig = false;
  private boolean m_Connected = false;
  private TaldeZaAndroidActivity m_App;
  private final String m_DebugTag;
  private boolean m_AmUM2OrNewer;
  private uniMagSDKTools testUpdateFirmware;
  
  public boolean IsConnected() {
	  return m_Connected;
  }
  
  public void Log(String message) {
	  Log.d(m_DebugTag, message);
  }
  
  public static boolean IsSwipingAllowed() {
	  return m_AllowSwiping;
  }
  
  public static void SetAllowSwiping(boolean allow) {
	  // With swiping disabled, a call with true still stores false, so the allow flag can never be
	  // true while the enable flag is false.
	  if (SwipingIsEnabled()) {
		  m_AllowSwiping = allow;
     } else {
    	  m_AllowSwiping = false;
      }
  }
  
  void SetSwipingEnabled(boolean enabled) {
	  m_SwipingEnabled = enabled;
  }
  
  public static boolean SwipingIsEnabled() {
	  return m_SwipingEnabled;
  }
  
  private void SetSwipingActiveFalse() {
	  m_SwipingActive = false;
  }

  @Override
  public boolean getUserGrant(int type, String strMessage) {
	  boolean getUserGranted=false;
      // Grants request types 0, 2 and 4. Type 1 and every other value are refused, and strMessage
      // is ignored.
      switch(type)
      {
      case 0:
    	  getUserGranted=true;
          break;
      case 1:
    	  getUserGranted=false;
          break;
      case 2:
    	  getUserGranted=true;
          break;
      case 4:
    	  getUserGranted=true;
          break;
      default:
    	  getUserGranted=false;
          break;
      }
    return getUserGranted;
  }

  /* Payment related functions */

  @Override
  public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {
      // Bit 0x04 of the flag byte is tested, but both of its values decode the bytes the same way,
      // so _strMSRData is always replaced. The raw bytes are also copied into _MSRData for the
      // binary parsers. Only when parsing succeeds is the card stored in RequestManager and the
      // activity asked for transaction data.
      Log("Received card data...");
      SetSwipingActiveFalse();
  	
  	
      byte flag = (byte) (flagOfCardData&0x04);
      if (flag==0) {
      	_strMSRData=new String(cardData);
      }
      
      if (flag==0x04) {
      	_strMSRData=new String(cardData);
      }

  	_MSRData = null;
  	_MSRData = new byte[cardData.length];
  	System.arraycopy(cardData, 0, _MSRData, 0, cardData.length);
  	
  	_isCardData=true;
  	  	
  	RequestManager requestManager = RequestManager.GetInstance();
  	PFCardData credit_card_data = new PFCardData();
  	TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance(); 
  	if (ParseCardDataString(credit_card_data)) {
  		requestManager.setLastCardData(credit_card_data);
  		app.RequestGetTransactionData();
  	}
  }
  
  
  private byte[] _MSRData = null;
  
  /**
   * Treats the bytes as one unsigned number and zero-pads it to two hex digits per byte. For
   * example, {0x00, 0x0A} gives width 4 and "000A", so leading zero bytes are kept.
   */
  public static String toHex(byte[] bytes) {
	BigInteger bi = new BigInteger(1, bytes);
	return String.format("%0" + (bytes.length << 1) + "X", bi);
  }
  
  /**
   * Splits on the same delimiter set as ParseCardDataString. A string starting with '%' yields an
   * empty tokens[0], so the account field is tokens[1] and the names are tokens[2] and tokens[3].
   * Only the last four account characters are kept, behind twelve asterisks: a field ending "1234"
   * becomes "************1234". Fewer than four tokens, or an account token shorter than four
   * characters, throws an index exception.
   */
  private void getMaskedNumber(	String maskedTrack, PFCardData cardData ) {
	  	String delims = "[%;^/.=]";
		String[] tokens = maskedTrack.split(delims);
		Log("Parsing masked Track 1 data...");
		cardData.setLastName(tokens[2]);
  		cardData.setFirstName(tokens[3]);
  		String fullMaskedAccountNum = tokens[1];
  		fullMaskedAccountNum = fullMaskedAccountNum.substring(fullMaskedAccountNum.length()-4, fullMaskedAccountNum.length());
  		fullMaskedAccountNum = "************"+fullMaskedAccountNum;
  		cardData.setAccountNumber(fullMaskedAccountNum);
  		Log("...done!");
  }
  
  /**
   * Bits of the two field bytes in the binary header, and the fixed sizes of the hash,
   * serial-number and KSN blocks that follow the encrypted tracks.
   */
  final int kTrack1DataPresent  =   0x01;
  final int kTrack2DataPresent  =   0x02;
  final int kTrack3DataPresent  =   0x04;
  final int kKSNPresent         =   0x80;
  final int kTrack1HashDataPresent  =   0x08;
  final int kTrack2HashDataPresent  =   0x10;
  final int kTrack3HashDataPresent  =   0x20;
  final int kHashValueLength        =   20;
  final int kSNLength              =   10;
  final int kKSNLength            =   10;
  
  /**
   * Reads the binary swipe with one cursor, so each read depends on every earlier skip being
   * exact. The header works out as follows: byte 0 is read absolutely, bytes 1–2 are a
   * little-endian short, byte 3 onward gives the KSN length, a status byte, the T1/T2/T3 lengths
   * and the two field bytes, and the masked Track 1 starts at offset 10. The remaining order is
   * masked tracks, encrypted tracks, then a 10-byte serial number and the 10-byte KSN. Input
   * longer than 1000 bytes makes put throw BufferOverflowException.
   */
  private boolean parseEncryptedDataU2OrHigher(byte[] data, PFCardData cardData) {
      ByteBuffer buf = ByteBuffer.allocate(1000);
      buf.put(data);
      // The byte order is set before any multi-byte read, which is why getShort reads
      // little-endian. The byte-array put is not affected by the order.
      buf.order(ByteOrder.LITTLE_ENDIAN);
      buf.position(0);
      long T1Status1 = buf.get(0);
      long T1Status2 = 0;
      String T1Enc = "";
      String T2Enc = "";
      buf.position(buf.position() + 1); //move position
      T1Status2 = buf.getShort();
      long T1KSNStatus = buf.position();
      long KSNLength = buf.get();
      long T2KSNStatus = buf.get();
      int T1Length = buf.get();
      int T2Length = buf.get();
      int T3Length = buf.get();
      long FieldByte1 = buf.get();
      long FieldByte2 = buf.get();

      boolean T1Encrypt = false;
      boolean T2Encrypt = false;
      
      // Without Track 1 the swipe is rejected and a new swipe is started at once, so the user can
      // simply swipe again.
      if (0 == ((kTrack1DataPresent) & FieldByte1)) {
          Log("Card read error. No Track 1 Data detected!");
          StartSwipe();
          ShowDialog("Card read error, please swipe again!");
          return false;
      }

      byte[] T1 = new byte[T1Length];
      buf.get(T1);
      if ( (T1 != null) && T1.length > 0) {
        Log("T1 Data present");
    	  String T1Masked;
      	try {
      		T1Masked = new String(T1, "UTF8");
    		} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    		return false;
    		}
      	Log("T1 masked data read");
      	getMaskedNumber(T1Masked, cardData);
      }
      
      // The masked Track 2 bytes are read mainly to move the cursor past them. Skipping this read
      // would shift every encrypted block that follows.
      if((FieldByte1 & kTrack2DataPresent) == kTrack2DataPresent) {
          byte[] T2 = new byte[T2Length];
          buf.get(T2);
          Log("T2 Data present");
          if ( (T2 != null) && T2.length > 0) {
        	  String T2Masked;
        	  try {
        		  T2Masked = new String(T2, "UTF8");
        		  } catch (UnsupportedEncodingException e) {
        		  e.printStackTrace();
        		  return false;
        		  }
        	  Log("T2 masked data read");
          }
      }

      if((FieldByte1 & kTrack3DataPresent) == kTrack3DataPresent) {
          // masked track 3 is not used, only skipped
          buf.position(buf.position() + T3Length);
      }

      if ((FieldByte2 & 0x01) == 0x01) {
          T1Encrypt = true;
      }
      
      if ((FieldByte2 & 0x02) == 0x02) {
          T2Encrypt = true;
      }
      
      // Each encrypted block is rounded up to a multiple of 8 bytes. For example, 13 becomes
      // (13+7)&~7 = 16, while 16 stays 16 and 0 stays 0.
      if(T1Encrypt) {
          long T1Length2 = T1Length; //recaculate T1 Length
          T1Length2 = (T1Length2 + 7) & ~7; // make sure length is a multiple of 8 bytes
          byte[] T1E = new byte[(int)T1Length2];
          buf.get(T1E);
          T1Enc = toHex(T1E);
          cardData.setT1Enc(T1Enc);
          String s = String.format("%d",T1Length2);
          cardData.setT1L(s);
          Log("T1 encrypted data of length "+s);
      }
      
      // Encrypted Track 2 and Track 3 are only read when Track 1 is flagged as encrypted, so with
      // bit 0x01 clear the cursor stops after the masked data.
      if(T1Encrypt && T2Encrypt) {
          long T2Length2 = T2Length; //recaculate T2 Length
          T2Length2 = (T2Length2 + 7) & ~7; // make sure length is a multiple of 8 bytes
          byte[] T2E = new byte[(int)T2Length2];
          buf.get(T2E);
          T2Enc = toHex(T2E);
          cardData.setT2Enc(T2Enc);
          String s = String.format("%d",T2Length2);
          cardData.setT2L(s);
          Log("T2 encrypted data of length "+ s);
      }

      if(T1Encrypt && (FieldByte2 & 0x04) == 0x04) {
          long T3Length2 = T3Length; //recaculate T3 Length
          T3Length2 = (T3Length2 + 7) & ~7; // make sure length is a multiple of 8 bytes
          byte[] T3E = new byte[(int)T3Length2];
          buf.get(T3E);
          String T3Enc = toHex(T3E);
          String s = String.format("%d",T3Length2);
          Log("T3 encrypted data of length "+s);
      }
      
      // The serial number is read only to step over it before the KSN.
      if(T1Encrypt) {
          // serial number precedes the KSN
          byte[] SNBytes = new byte[kSNLength];
          buf.get(SNBytes);
          byte[] KSNbytes = new byte[kKSNLength];
          buf.get(KSNbytes);
          String strKSN = toHex(KSNbytes);
          cardData.setKSN(strKSN);
          Log("KSN: "+strKSN );
      }
      
      // Returns true only when Track 1 was encrypted. A swipe with only masked data still fills
      // the name and masked number but reports failure.
      return T1Encrypt;  
  }
  
  /**
   * Same header and cursor walk as parseEncryptedDataU2OrHigher, with two differences. Masked
   * Track 3 is read rather than skipped. After the encrypted tracks, up to three 20-byte hash
   * blocks are skipped according to bits 0x08, 0x10 and 0x20 of FieldByte2, and the KSN follows
   * directly, with no serial number in between.
   */
  private boolean parseEncryptedData(byte[] data, PFCardData cardData) {
	  ByteBuffer buf = ByteBuffer.allocate(1000);
	  buf.put(data);
	  buf.order(ByteOrder.LITTLE_ENDIAN);
      buf.position(0);
      long T1Status1 = buf.get(0);
      long T1Status2 = 0;
      buf.position(buf.position() + 1); //move position
      T1Status2 = buf.getShort();
      long KSNStatus1 = buf.position();
      long KSNLength = buf.get();
      long KSNStatus2 = buf.get();
      int T1Length = buf.get();
      int T2Length = buf.get();
      int T3Length = buf.get();   
      long FieldByte1 = buf.get();
      long FieldByte2 = buf.get();
      String T1Enc = "";
      String T2Enc = "";
      
      boolean T1Encrypt = false;
      boolean T2Encrypt = false;
      
      if(0 == ((kTrack1DataPresent) & FieldByte1))
      {
    	  Log("Card read error. No Track 1 Data detected!");
        StartSwipe();
        ShowDialog("Card read error, please swipe again!");
        return false;
      }
      
      byte[] T1 = new byte[T1Length];
      buf.get(T1);
      if ( T1 != null && T1.length > 0 ) {
    	  Log("T1 Data present");
    	  String T1Masked;
		try {
			T1Masked = new String(T1, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
      	Log("T1 masked data read");
      	getMaskedNumber(T1Masked, cardData);
      }
      if ( (FieldByte1 & kTrack2DataPresent) == kTrack2DataPresent ) {
    	  byte[] T2 = new byte[T2Length];
    	  buf.get(T2);
    	  Log("T2 Data present");
          if ( (T2 != null) && T2.length > 0) {
        	  String T2Masked;
              try {
				T2Masked = new String(T2, "UTF8");
				} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
				}
              Log("T2 masked data read");
          }
      }
      if ( ( FieldByte1 & kTrack3DataPresent ) == kTrack3DataPresent ) {
    	  byte[] T3 = new byte[T3Length];
    	  buf.get(T3);
    	  Log("T3 Data present");
          if ( (T3 != null) && T3.length > 0) {
        	  String T3Masked;
              try {
				T3Masked = new String(T3, "UTF8");
				} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
				}
              Log("T3 masked data read");
          }
      }
      if ( (FieldByte2 & 0x01) == 0x01 ) {
              T1Encrypt = true;
      }
            
      if ( (FieldByte2 & 0x02) == 0x02 ) {
              T2Encrypt = true;
      }

      if(T1Encrypt){
		  long T1Length2 = T1Length; //recaculate T1 Length
		  T1Length2 = (T1Length2 + 7) & ~7; // make sure length is a multiple of 8 bytes
		  byte[] T1E = new byte[(int) T1Length2];
		  buf.get(T1E);
		  T1Enc = toHex(T1E);
		  cardData.setT1Enc(T1Enc);
		  String s = String.format("%d",T1Length2);
		  cardData.setT1L(s);
		  Log("T1 encrypted data of length "+s);
      }
      
      if (T1Encrypt && T2Encrypt) {
		  long T2Length2 = T2Length; //recaculate T2 Length
		  T2Length2 = (T2Length2 + 7) & ~7; // make sure length is a multiple of 8 bytes
		  byte [] T2E = new byte [(int)T2Length2]; 
		  buf.get(T2E);
          T2Enc = toHex(T2E);
          cardData.setT2Enc(T2Enc);
          String s = String.format("%d",T2Length2);
       	  cardData.setT2L(s);
       	  Log("T2 encrypted data of length "+ s);
      }
      
      if ( T1Encrypt && (FieldByte2 & 0x04) == 0x04 ) {
              long T3Length2 = T3Length; //recaculate T3 Length
              T3Length2 = (T3Length2 + 7) & ~7; // make sure length is a multiple of 8 bytes
              byte[] T3E = new byte[(int) T3Length2];
              buf.get(T3E);
              String T3Enc = toHex(T3E);
              String s = String.format("%d",T3Length2);
              Log("T3 encrypted data of length "+s);
      }
      
      // Each hash block has to be skipped, or the KSN would be read from hash bytes. For example,
      // with bits 0x08 and 0x10 set, the KSN starts 40 bytes after the encrypted data.
      if (T1Encrypt) {
          if ( (FieldByte2 & kTrack1HashDataPresent) == kTrack1HashDataPresent ) {
              Log("T1 Hash Data present");
              buf.position(buf.position() + kHashValueLength);
          }
          if ( (FieldByte2 & kTrack2HashDataPresent) == kTrack2HashDataPresent ) {
              Log("T2 Hash Data present");
              buf.position(buf.position() + kHashValueLength);
          }
          if ( (FieldByte2 & kTrack3HashDataPresent) == kTrack3HashDataPresent ) {
              Log("T3 Hash Data present");
              buf.position(buf.position() + kHashValueLength);
          }
          byte[] KSNbytes = new byte[kKSNLength];
          buf.get(KSNbytes);
          String KSNs = toHex(KSNbytes);
          cardData.setKSN(KSNs);
          Log("KSN: "+KSNs );
      }
      return T1Encrypt;
  }
  private String _strMSRData =null;
  
  /**
   * A string starting with '%' or ';' is parsed as delimited text. Anything else is treated as the
   * binary layout, and the parser is chosen by m_AmUM2OrNewer. A null or empty string returns
   * false without any dialog.
   */
  public boolean ParseCardDataString(PFCardData cardData) {
  	boolean returnValue = false;
  	if(_strMSRData != null && _strMSRData.length() > 0) {
          char firstChar = _strMSRData.charAt(0);
          if (firstChar == '%' || firstChar == ';') {
      	  	String delims = "[%;^/.=]";
  			String[] tokens = _strMSRData.split(delims);
  			Log("Parsing card data...");
  			// With eight or more tokens, the name is at tokens 2 and 3, the expiry at 5 and the
  			// account at 6. With exactly seven tokens, the expiry and account move down to 4 and
  			// 5. Fewer tokens restart the swipe and report failure.
  			if (tokens != null && tokens.length >= 8) {
  	     		cardData.setLastName(tokens[2]);
  	     		cardData.setFirstName(tokens[3]);
  	     		cardData.setAccountNumber(tokens[6]);
  				char expiry_bytes[] = new char[4];
  				char src_expiry_bytes[] = tokens[5].toCharArray();
  				// Swaps the two character pairs of the expiry, so "abcd" is stored as "cdab". The
  				// expiry token must have at least four characters, or an index exception is
  				// thrown.
  				expiry_bytes[0] = src_expiry_bytes[2];
  				expiry_bytes[1] = src_expiry_bytes[3];
  				expiry_bytes[2] = src_expiry_bytes[0];
  				expiry_bytes[3] = src_expiry_bytes[1];
  				cardData.setExpiry(new String(expiry_bytes));
  				Log("...done!");
  				ShowDialog("Card swipe succeeded!");
  				returnValue = true;
  			} else if (tokens != null && tokens.length == 7)  {
  				cardData.setLastName(tokens[2]);
  	     		cardData.setFirstName(tokens[3]);
  	     		cardData.setAccountNumber(tokens[5]);
  				char expiry_bytes[] = new char[4];
  				char src_expiry_bytes[] = tokens[4].toCharArray();
  				expiry_bytes[0] = src_expiry_bytes[2];
  				expiry_bytes[1] = src_expiry_bytes[3];
  				expiry_bytes[2] = src_expiry_bytes[0];
  				expiry_bytes[3] = src_expiry_bytes[1];
  				cardData.setExpiry(new String(expiry_bytes));
  				Log("...done!");
  				ShowDialog("Card swipe succeeded!");
  				returnValue = true;
  			} else {
  				Log("...Failed! token length: "+tokens.length);
  			    	StartSwipe();
  		        ShowDialog("Card swipe fail!");
  				returnValue = false;
  			}
          } else {
          	if (useNewDecryptParser()) {
          		returnValue = parseEncryptedDataU2OrHigher(_MSRData, cardData);
          	} else {
          		returnValue = parseEncryptedData(_MSRData, cardData);
          	}
          }
  	}
  	return returnValue;      
  }
  
  /**
   * Set from sendCommandGetSerialNumber when the reader connects, so this must not be relied on
   * before the first connection.
   */
  public boolean useNewDecryptParser() {
	  return m_AmUM2OrNewer;
  }
  
  /**
   * Only the first connection shows the dialog and asks for the serial number. When that request
   * returns true, m_Connected stays false here and is set later by onReceiveMsgCommandResult.
   * Whether or not it is connected, a running auto-config is always stopped.
   */
  @Override
  public void onReceiveMsgConnected() {
	  if (!m_Connected) {
		  Log.d(TAG, "UniMagReader has connected");
		  m_App.RequestShowHardwareDialog(HardwareMessageType.CONNECTED);

		  // The JSON this builds is discarded; only the SDK queries are made.
		  getUniMagAndPhoneData();
		  
		  m_AmUM2OrNewer = myUniMagReader.sendCommandGetSerialNumber();
		  
		  if (!m_AmUM2OrNewer) {
			  m_Connected = true;
		  }
	  }
	  if (amInAutoConfig()) {
		  abortAutoConfig();
	  }
	  Log("UniMagReader has connected");
  }

  /**
   * Re-enables swiping but withdraws permission, so a later reconnection can allow swiping again.
   */
  @Override
  public void onReceiveMsgDisconnected() { 
	  m_Connected = false;
	  Log("UniMagReader has disconnected");	    
	  SetSwipingActiveFalse();
	  SetSwipingEnabled(true);
	  m_App.SetAllowSwiping(false, true);
	  m_App.RequestShowHardwareDialog(HardwareMessageType.DISCONNECTED);
  }

  /**
   * A timeout before any connection is treated as an unsupported reader and disables swiping.
   * Otherwise the swipe restarts if still permitted. m_configAttempts is private and only ever
   * incremented, so across this instance the auto-config is restarted after five timeouts (counts
   * 0–4). The sixth timeout shows the failure dialog.
   */
  @Override
  public void onReceiveMsgTimeout(String strTimeoutMsg) {
    _strMsg = strTimeoutMsg;
    
    _isCardData= true;
    Log("Timeout!");
    Log(strTimeoutMsg);
    if(!m_Connected) {
    	  m_App.RequestShowHardwareDialog(HardwareMessageType.UNSUPPORTED);    	  
    	  m_App.SetAllowSwiping(false, true);
    	  SetSwipingEnabled(false);
    }
    SetSwipingActiveFalse();
    if(SwipingIsEnabled() && m_AllowSwiping) {
    	StartSwipe();
    }
    if(amInAutoConfig() && m_configAttempts >= 5) {
    	m_App.RequestShowHardwareDialog(HardwareMessageType.AUTOCONFIG_FAILED);
    } else if (amInAutoConfig()) {
    	m_configAttempts ++;
    	startAutoConfig();
    }
  }

  @Override
  public void onReceiveMsgToConnect() {
	  // LoadConfig is a no-op once the config has loaded, so this only retries a load that failed
	  // earlier.
	  if (!m_SwipingActive && !m_Connected) {
			_strMsg = "Powering up uniMag...";
			Log("UniMagReader is powering up...");
			SetSwipingActiveFalse();
			LoadConfig();
	  }
  }
  
     
  @Override
  public void onReceiveMsgToSwipeCard() {
			_strMsg = "Ready to swipe card.";
			Log(_strMsg);
			ShowDialog(_strMsg);
  }

  /**
   * Any failure report is treated as an unsupported reader. The reader is marked disconnected and
   * swiping is disabled until a disconnect re-enables it.
   */
  @Override
  public void onReceiveMsgFailureInfo(int index, String strMessage) {
	    _strMsg = "Failure["+index+"]:"+ strMessage;
		Log(_strMsg);
		SetSwipingActiveFalse();
		m_App.RequestShowHardwareDialog(HardwareMessageType.UNSUPPORTED);	
		m_App.SetAllowSwiping(false, true);	    
	    m_Connected = false;
	    SetSwipingEnabled(false);
	    SetSwipingActiveFalse();      
  }

@Override
public void onReceiveMsgProcessingCardData() {
}

	/**
	 * The handler posts progress updates to the dialog on the thread that first called
	 * startAutoConfig. The dialog is supplied from outside through setAutoConfigProgressBar.
	 */
	private Handler m_autoConfigHandler =null;
	private ProgressDialog m_autoConfigProgressDialog=null;
	
	/**
	 * Auto-config counts as running only while the supplied dialog is showing, so dismissing it
	 * from elsewhere also ends this state.
	 */
	public boolean amInAutoConfig() {
		return (m_autoConfigProgressDialog != null) ? m_autoConfigProgressDialog.isShowing() : false;
	}
	
	public void setAutoConfigProgressBar(ProgressDialog bar) {
		m_autoConfigProgressDialog = bar;
	}
	
	/**
	 * The handler is created only after the SDK accepts the start. It binds to the calling thread,
	 * so the first successful call must come from a thread with a Looper.
	 */
	public void startAutoConfig() {
		 if (myUniMagReader.startAutoConfig(true)) {
			if (m_autoConfigHandler == null) {
				m_autoConfigHandler = new Handler();
			}
			 m_autoConfigProgress = 0;
		}
	}
	
	/**
	 * Nulling the dialog makes amInAutoConfig false before the SDK is told to stop.
	 */
	public void abortAutoConfig() {
		
		if (m_autoConfigProgressDialog != null) {
				m_autoConfigProgressDialog.dismiss();
				m_autoConfigProgressDialog = null;
		}
		 myUniMagReader.stopAutoConfig();
	}
	
	  private int m_autoConfigProgress;
	  private int m_configAttempts = 0;
	  /**
	   * The value is stored in a field and read later by the posted Runnable. If several updates
	   * arrive before it runs, the dialog shows the latest one. This relies on startAutoConfig
	   * having created the handler. Any stored raw card bytes are dropped here.
	   */
	  @Override
	   public void onReceiveMsgAutoConfigProgress(int progressValue)
	   {	     
		  Log.d("Demo Info >>>>> AutoConfigProgress", "v = "+ progressValue);
		  m_autoConfigProgress = progressValue;

		  Log.d(TAG,"Searching the configuration automatically, "+progressValue+"% finished.");
		  _MSRData = null;

		  m_autoConfigHandler.post(new Runnable() {
		        @Override
		        public void run() {
		        	if (m_autoConfigProgressDialog != null) {
		        		m_autoConfigProgressDialog.setProgress(m_autoConfigProgress);
		        	}
		        }
		    });		  
	   }
  
  @Override
  public void onReceiveMsgAutoConfigProgress(int percent, double result, String profileName) {
  }

  @Override
  public void onReceiveMsgCommandResult(int commandResult, byte[] resultData) {
	  	Log.d("Demo Info >>>>> received command result", "v = "+ commandResult);
	  	// On Connect
	  	if (commandResult == 7) {
			// This is the point where a reader that answered the serial-number request becomes
			// connected, and swiping is permitted.
			m_Connected = true;
			m_App.SetAllowSwiping(true, true);
		}
  }

  
/**
 * A null path counts as missing, so LoadConfig passes null to the SDK when the copy failed.
 */
private boolean isFileExist(String path) {
	boolean result = false;
	if(path != null) {
	  File file = new File(path);
	  if(file.exists()) {
	      result = true;
	  }
	}
	return result;
}
	/**
	 * Each attempt first copies the bundled XML into app storage and points the reader at it.
	 * m_LoadedConfig only becomes true on success, so a failed load is tried again on the next
	 * call.
	 */
	public void LoadConfig(){
		if (!m_LoadedConfig) {
			Log("Loading config...");
				 String fileNameWithPath = getFileFromRaw();
			  if (!isFileExist(fileNameWithPath)) fileNameWithPath = null;
			 		myUniMagReader.setXMLFileNameWithPath(fileNameWithPath);
			if(myUniMagReader.loadingConfigurationXMLFile(false)) {
				Log("...done!");
				m_LoadedConfig = true;
			} else {
				Log("Loading config FAILED!");
				m_LoadedConfig = false;
			}
		}
	}

    /**
     * Deletes any earlier copy so the file always holds the current resource. The returned path is
     * the files directory's parent joined with its name, which is the same as the files directory
     * itself. Any exception returns null.
     */
    private String getFileFromRaw() {
        String fileName = "idt_unimagcfg_default.xml";
        String fileNameWithPath = null;
        try {
        InputStream in =
        		m_App.getResources().openRawResource(R.raw.idt_unimagcfg_default);
        int length = in.available();
        byte[] buffer = new byte[length];
        in.read(buffer);
        in.close();
        m_App.deleteFile(fileName);
        FileOutputStream fout = m_App.openFileOutput(fileName, Context.MODE_PRIVATE);
        fout.write(buffer);
        fout.close();         
        File fileDir = m_App.getFilesDir();
        fileNameWithPath = fileDir.getParent() + File.separator + fileDir.getName();
        fileNameWithPath += File.separator + fileName;
        } catch (Exception e) {
                e.printStackTrace();
                fileNameWithPath = null;
        }
        return fileNameWithPath;
    }
    
    /**
     * Goes through the activity singleton rather than m_App, so it works with whichever activity
     * instance is current.
     */
    public void ShowDialog(String message) {
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance(); 
        app.RequestTimedDialog(message);
    }

	/**
	 * A JSONException is only printed, so the object may be returned with some of the three fields
	 * missing.
	 */
	public JSONObject getUniMagAndPhoneData() {

		JSONObject jsonObj = new JSONObject();

		try {		
			jsonObj.put("phone_mfg", myUniMagReader.getInfoManufacture());
			jsonObj.put("phone_model", myUniMagReader.getInfoModel());
		    jsonObj.put("um_sdk_version", myUniMagReader.getSDKVersionInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
 
		return jsonObj;
	}

@Override
public void onReceiveMsgUpdateFirmwareResult(int result) {
}

@Override
public void onReceiveMsgUpdateFirmwareProgress(int progress) {
}

@Override
public void onReceiveMsgChallengeResult(int resultCode, byte[] resultData) {
}

/**
 * Only clears the active flag; the connection and enable flags are left as they are.
 */
@Override
public void onReceiveMsgSDCardDFailed(String strSDCardFailed) {
    _strMsg = strSDCardFailed;
    Log(_strMsg);
	SetSwipingActiveFalse();
}


@Override
public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
}
}
