/*
 * Hosts every screen of a card-payment app inside one activity. SetCurrentScreen swaps layouts by
 * integer screen id and keeps visited ids on a stack, which the back key unwinds through
 * ShowLastScreen. Other code asks for screen changes, dialogs and saves through the Request
 * methods, which post to a shared message handler and reach this instance through the static
 * GetInstance. DerivedInit must run first, because it creates that handler and reads an incoming
 * "makepayment" intent into static fields. StopMe and onActivityResult later use those fields to
 * hand a result back to the calling app. Card-reader state, network checks, receipt e-mail
 * posting, Luhn card checks and percentage arithmetic for tax and tips are also handled here.
 */
package com.taldeza;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldeza.android.ui.PFA_ActivationNextScreenButton;
import com.taldeza.android.ui.PFA_EditText;
import com.taldeza.android.ui.PFA_IntroScreen;
import com.taldeza.android.ui.PFA_LocationActivity;
import com.taldeza.android.ui.PFA_MapActivity;
import com.taldeza.android.ui.PFA_PreReleaseAgreementButton;
import com.taldeza.android.ui.PFA_PreReleaseDisagreementButton;
import com.taldeza.android.ui.PFA_ProfileScreen;
import com.taldeza.android.ui.PFA_QuickSummaryScreen;
import com.taldeza.android.ui.PFA_RadioButtonGroup;
import com.taldeza.android.ui.PFA_ReceiptScreen;
import com.taldeza.android.ui.PFA_ReceiptSettingsScreen;
import com.taldeza.android.ui.PFA_RefundScreen;
import com.taldeza.android.ui.PFA_SplashScreen;
import com.taldeza.android.ui.PFA_TaxSettingsScreen;
import com.taldeza.android.ui.PFA_TipScreen;
import com.taldeza.android.ui.PFA_TransactionHistoryScreen;
import com.taldeza.android.ui.PFA_TransactionScreen;
import com.taldeza.android.ui.PFA_TransactionScreenManualModeButton;
import com.taldeza.android.ui.PFA_TransactionScreenSubmit;
import com.taldeza.android.ui.PFA_View;
import com.taldeza.android.uibase.PFA_EditText_Base;
import com.taldeza.android.util.PFA_BroadcastReceiver;
import com.taldeza.android.util.PFA_LocationManager;
import com.taldeza.android.util.PFA_SignaturePainter;
import com.taldeza.android.util.PFA_TypeFactory;
import com.taldeza.extension.PFCheckForActivation;
import com.taldeza.extension.PFCreateEmailBody;
import com.taldeza.extension.PFLoadSettingsController;
import com.taldeza.lib.PFCardData;
import com.taldeza.lib.PFHashtable;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.PF_Date;
import com.taldeza.lib.PersistentData;
import com.taldeza.lib.abstracted.browser.URLEncodedPostData;
import com.taldeza.lib.abstracted.net.HttpPostHelper;
import com.taldeza.lib.abstracted.net.HttpPostHelperCallback;
import com.taldeza.lib.abstracted.util.BuildHelper;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryManager;
import com.taldeza.lib.manager.ProviderManager;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.BluePayProvider;
import com.taldeza.lib.manager.provider.PFProviderMode;
import com.taldeza.lib.manager.provider.PFTransactionType;
import com.taldeza.lib.manager.provider.ProviderUtilities;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity. Hosts all the user facing screens.
 */
public class TaldeZaAndroidActivity extends PFA_LocationActivity {

    // Activity launch codes
    public static final int e_TransactionDetailsActivity = 1;
    public static final int e_TransactionResultsActivity = 2;

    // Request codes for activities launched for a result
    public static final int e_HistoryRequestCode = 777;
    /**
     * onActivityResult acts only on this code, which is used when launching the results screen; a
     * result returned under e_HistoryRequestCode is not handled there.
     */
    public static final int e_ResultRequestCode = 888;

    // Screen identifiers
    public final static int e_InvalidScreen = -1;
    /**
     * These ids are the cases of SetCurrentScreen's switch and the values pushed onto
     * m_ScreenStack. Only their identity matters, so they must stay distinct.
     */
    public final static int e_SplashScreen = 1;
    public final static int e_ActivationScreen = 2;
    public final static int e_ProfileScreen = 3;
    public final static int e_TransactionScreen = 4;
    public final static int e_TipScreen = 5;
    public final static int e_SignatureScreen = 6;
    public final static int e_ReceiptScreen = 7;
    public final static int e_HistoryScreen = 8;
    public final static int e_RefundScreen = 9;
    public final static int e_PreReleaseScreen = 10;
    public final static int e_SettingsScreen = 11;
    public final static int e_TransactionScreenSwipe = 12;
    public final static int e_TransactionResultScreen = 13;
    public final static int e_TransactionEntryDetailsScreen = 14;
    public final static int e_ReceiptSettingsScreen = 15;
    public final static int e_IntroScreen = 16;
    public final static int e_TransactionScreen2 = 17;
    public final static int e_QuickSummaryScreen = 18;
    /**
     * No screen is shown for this id. HandleRadioButtonCheckChange compares it against a radio
     * group's GetGroupID to recognise the sale, authorize and refund selector.
     */
    public final static int e_TransactionRadioGroup = 19;

    // Activity identifiers
    public final static int e_InvalidActivity = -1;
    public final static int e_MainActivity = 0;

    // static members

    private static int m_LastScreen = e_SplashScreen;
    /**
     * Holds the screen asked for while m_EnteringActivity is true. onResume shows it, and any real
     * screen change resets it to e_InvalidScreen. Only the most recent request is kept.
     */
    private static int m_QueuedScreen = e_InvalidScreen;

    /**
     * While true, SetCurrentScreen only queues the id, DerivedInit skips the splash screen, and
     * onPause keeps the card-reader listener registered. NotifyEnteredActivity clears it at the
     * end of DerivedInit.
     */
    private static boolean m_EnteringActivity = false;
    /**
     * Set just before the map activity is launched so that the following onPause leaves the
     * card-reader listener registered. onResume clears it again.
     */
    private static boolean m_EnteringMapActivity = false;

    private static boolean m_NotifyCaptureApproved = false;
    /**
     * True from the moment DerivedInit sees the "com.taldeza.makepayment" action until the result
     * has been sent back by onActivityResult or StopMe. onResume, StopMe and the results screen
     * all branch on it.
     */
    public static boolean m_WasLaunchedFromExternal = false;
    /**
     * The amount, description, type and original id taken from the launching intent. It stays set
     * until InvalidateExternalData clears it.
     */
    static PFTransactionData m_ExternalTransDataInput = null;
    /**
     * Empty means the result goes back to the caller through setResult. A name means the result is
     * started as an activity with that action instead.
     */
    private static String m_ExternalCallBackName = "";
    private static String m_ExternalSenderName = "";

    /**
     * Assigned in DerivedInit and returned by GetInstance. It stays null until then, so static
     * callers must not need the activity earlier.
     */
    private static TaldeZaAndroidActivity m_Instance;
    /**
     * Created only in DerivedInit. Every Request method and the splash timer post through it, so
     * any of them called before DerivedInit dereferences null.
     */
    private static PFA_SimpleMessageHandler m_MsgHandler;
    private static AlertDialog m_HardwareDialog = null;
    /**
     * True while the map activity launched by EnteringSubActivity is in front. It keeps StopMe
     * from finishing this activity and changes what onResume does. onActivityResult clears it.
     */
    private static boolean m_EnteredSubActivity = false;

    /**
     * Customer address taken from the launching intent, kept only when it is 2 to 127 characters
     * long.
     */
    private static String m_externalCustomerEmail = "";
    public static final int c_CardReaderConnectionTimeout = 5000;

    // member instances
    private BigDecimal m_LastSaleAmount = new BigDecimal(0);
    /**
     * Last description entered. Init resets it to an empty string.
     */
    private String m_LastDescription = "";
    /**
     * Sale by default. The transaction-screen case resets it to sale unless the previous screen
     * was the swipe, manual or refund screen. The refund screen and the radio handlers overwrite
     * it.
     */
    private PFTransactionType m_TransactionType = new PFTransactionType(PFTransactionType.e_Sale);
    /**
     * Written by DerivedInit and SetShowedSplash. The activation screen sets it to true.
     */
    private boolean m_ShowedSplash;
    private boolean m_ShowPreReleaseAgreement = false;
    /**
     * Set by the refund flow while it searches history. ShowTransactionScreen always resets it to
     * false.
     */
    private boolean m_DoingTransactionSearchForRefundScreen = false;
    private boolean m_HaveLastSignature = false;
    /**
     * ShowTipScreen stores the subtotal passed to it here, not a computed tip.
     */
    private float m_TipAmount = 0.0f;
    /**
     * Drawable id returned by GetSaleIcon.
     */
    private final int m_SaleIconID = R.drawable.sale_icon;
    /**
     * Background colour for the layouts and text views built by NewLinearLayout and AddTextView.
     * The dark grey below is their text colour.
     */
    final int m_LightGrey = Color.argb(0xFF, 0xCB, 0xCD, 0xCF);
    final int m_DarkGrey = Color.argb(0xFF, 0x67, 0x69, 0x6B);
    /**
     * Read by TestActivationTransaction. When true on an activated account, a real request is
     * sent; otherwise the provider is switched to live mode.
     */
    private boolean m_DoingActivationTest = false;
    /**
     * Looked up again from the layout each time the signature screen is shown or cleared, so it
     * refers to the painter of the current layout.
     */
    private PFA_SignaturePainter m_SigPainter;
    /**
     * Text of the agreement asset. It stays empty when the asset cannot be read.
     */
    private String m_PreReleaseText = new String();

    /**
     * Timer task that closes the latest timed dialog. ShowTimedDialog replaces it on every call.
     */
    private TimedDialogRemover m_TimedDialogRemover;
    /**
     * Fixed to "$" in DerivedInit. The receipt e-mail formats amounts with a literal "$" and does
     * not use it.
     */
    private String m_CurrencySymbol;
    private Thread m_NetworkThread;
    /**
     * Set by the screen views through SetCurrentView. ClearAllData and the back key ask this view
     * first before falling back to the activity's own handling.
     */
    private PFA_View m_CurrentView;
    /**
     * Id of the screen last handled by SetCurrentScreen. SetAllowSwiping and InitSwiper read it to
     * decide whether to switch between the manual and the swipe transaction screens.
     */
    private int m_CurrentScreen = e_InvalidScreen;
    /**
     * Raw stack of Integer screen ids. SetCurrentScreen never pushes an id equal to the current
     * top, so it holds no two equal ids in a row.
     */
    private Stack m_ScreenStack = new Stack();
    /**
     * Recorded by ShowKeyboard or SetLastViewWithKeyboardFocus so that HideKeyboard has a window
     * token to close the soft keyboard against.
     */
    private View m_LastViewWithKeyboardFocus = null;
    /**
     * Read once in DerivedInit from the package manager's telephony feature.
     */
    private boolean m_DeviceHasTelephony = false;
    public String m_InputString = "";
    private boolean m_SomethingPluggedIn = false;
    /**
     * The single network-warning dialog from CreateDialog. It stays non-null while shown, so
     * repeated warnings reuse it instead of stacking. Its OK button and ShowTimedDialog both clear
     * it.
     */
    private AlertDialog m_Dialog;
    private boolean m_RanSwiperGA = false;
    private boolean m_SwiperGARunning = false;
    /**
     * True once a card reader has been seen. SetSwiperDetected and WasSwiperDetected ignore it
     * while swiping is disabled. ShowTransactionScreen uses it to choose the swipe layout.
     */
    private boolean m_SwiperDetected = false;

    // Swiper
    private UniMagCardReader m_Swiper;

    private TextView m_SwiperGATextCtrl;

    // UI Callbacks
    private PFA_BroadcastReceiver m_BroadcastReceiver;

    /**
     * Destroys the card reader before the activity goes, and nulls the field so no later call
     * reaches a destroyed reader.
     */
    protected void onDestroy() {

        // if the swiper is around, close it
        if(m_Swiper != null) {
            m_Swiper.Destroy();
            m_Swiper = null;
        }

        super.onDestroy();
    }

    /**
     * Only delegates to the base class. Screen setup is done by DerivedInit, which onNewIntent
     * also calls again.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handles the map activity's return. Nothing happens unless the result is OK and came back
     * under e_ResultRequestCode.
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        Log.d("Activity", "got result");

        isTaskRoot();

        // Any return from a sub-activity ends the sub-activity state, so StopMe and onResume act
        // normally again.
        m_EnteredSubActivity = false;

        if (resultCode == RESULT_OK && requestCode == e_ResultRequestCode) {
            if(m_WasLaunchedFromExternal) {

                Log.d("Activity", "was external");

                m_WasLaunchedFromExternal = false;

                // A callback name of 0 or 1 characters counts as none: the map activity's intent
                // is handed to the caller through setResult. Otherwise that intent is started as
                // an activity so the app named as callback receives it.
                if(m_ExternalCallBackName == null || m_ExternalCallBackName.length() <= 1) {
                    setResult(RESULT_OK, data);
                }
                else {
                    Log.d("Activity", "calling hook");
                    // Marks the started activity to be cleared from the task when the task is
                    // reset.
                    data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(data);
                }

                Log.d("Activity", "finishing");
                // Both external paths finish this activity so control goes back to the calling
                // app.
                finish();
            }
            else {
                // For a normal launch, the entered data is wiped and a fresh transaction screen is
                // requested.
                ClearAllData();
                try {
                    ShowTransactionScreen();
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Order matters here. The type factory and m_Instance are set before anything that reaches the
     * activity statically, and the handler is created before any screen is shown, because the
     * splash timer posts to it. m_EnteringActivity is cleared only at the very end.
     */
    protected void DerivedInit(){

        // create type factory here too
        PFA_TypeFactory.GetInstance();

        m_Instance = this;
        m_ShowedSplash = false;

        PFA_TypeFactory.SetCurrentActivity(this);

        m_CurrencySymbol = "$";

        PackageManager pm = getPackageManager();
        // Recorded once per initialization and kept in m_DeviceHasTelephony.
        m_DeviceHasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        PersistentData user_settings_data = PersistentData.GetUserSettings();
        PFHashtable user_settings = user_settings_data.getContents();

        user_settings_data.setContents(user_settings);

        PFLoadSettingsController loadSettingsController = new PFLoadSettingsController();
        loadSettingsController.invoke(null, null);

        // Must exist before ShowSplashScreen, whose timer task is given this handler.
        m_MsgHandler = new PFA_SimpleMessageHandler();

        // The agreement screen is shown only when its flag is set and the build is not a debug
        // build. Otherwise the splash screen is shown unless another activity is being entered.
        if(m_ShowPreReleaseAgreement && BuildHelper.GetInstance().GetBuild() != BuildHelper.e_DebugBuild) {
            try {
                ShowPreReleaseAgreementScreen();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            if(!m_EnteringActivity) {
                ShowSplashScreen();
            }
        }

        // Reset on every initialization so that a plain launch after an external one is not
        // treated as external.
        m_WasLaunchedFromExternal = false;

        Intent start_intent = getIntent();
        if (start_intent != null) {
            String intent_action = start_intent.getAction();
            if (intent_action != null)
            {
                // The action must match exactly. Any other action, or none, leaves the launch
                // treated as normal.
                if (intent_action.contentEquals("com.taldeza.makepayment"))
                {
                    m_WasLaunchedFromExternal = true;
                    Bundle extras = getIntent().getExtras();
                    if (extras != null)
                    {
                        String amount_str = extras.getString("com.taldeza.input.amount");
                        // no amount, or one that is not a number: the user keys it in
                        BigDecimal amount_bd = BigDecimal.ZERO;
                        try {
                            if(amount_str != null)
                                amount_bd = new BigDecimal(amount_str);
                        }
                        catch (NumberFormatException e) {
                        }
                        // The amount is rounded half-up to two places. For example, "12.345"
                        // becomes 12.35 and "7" becomes 7.00.
                        amount_bd = amount_bd.setScale(2, BigDecimal.ROUND_HALF_UP);

                        String trans_description = extras.getString("com.taldeza.input.description");
                        // A description over 128 characters is shortened to its first 127. A
                        // missing description stays null.
                        if(trans_description != null && trans_description.length() > 128)
                            trans_description = trans_description.substring(0, 127);

                        // Upper-casing makes the match case-insensitive. "auth" and "Authorize"
                        // both select authorize and "refund" selects refund; anything else,
                        // including a missing value, becomes a sale.
                        String trans_type_str = extras.getString("com.taldeza.input.transaction_type");
                        if(trans_type_str != null)
                            trans_type_str = trans_type_str.toUpperCase();
                        PFTransactionType trans_type;
                        String orig_id = "";

                        if(trans_type_str != null && (trans_type_str.equals("AUTHORIZE") || trans_type_str.equals("AUTH")))
                            trans_type = new PFTransactionType(PFTransactionType.e_Authorize);
                        else if(trans_type_str != null && trans_type_str.equals("REFUND")) {
                            trans_type = new PFTransactionType(PFTransactionType.e_Refund);
                            // A refund carries the id of the original transaction. A missing id
                            // becomes an empty string rather than null.
                            orig_id = extras.getString("com.taldeza.input.orig_id");
                            if(orig_id == null)
                                orig_id = "";
                        }
                        else
                            trans_type = new PFTransactionType(PFTransactionType.e_Sale);

                        String cb_name = extras.getString("com.taldeza.input.callback");
                        // The callback is accepted only when it is 2 to 127 characters long and
                        // starts with "com." in any case. Otherwise the static field is left as it
                        // was.
                        if(cb_name != null && cb_name.length() > 1 && cb_name.length() < 128) {
                            if(cb_name.toLowerCase().startsWith("com."))
                                m_ExternalCallBackName = cb_name;
                        }

                        String sender_name = extras.getString("com.taldeza.input.sending_app");
                        // Same length rule as the callback, without the prefix check.
                        if(sender_name != null && sender_name.length() > 1 && sender_name.length() < 128)
                            m_ExternalSenderName = sender_name;

                        String cust_email = extras.getString("com.taldeza.input.email");
                        if(cust_email != null && cust_email.length() > 1 && cust_email.length() < 128)
                            m_externalCustomerEmail = cust_email;

                        // Packs the parsed values into one transaction record, with the amount
                        // converted from BigDecimal to float, for the transaction screens to read
                        // through GetExternalTransDataInput.
                        m_ExternalTransDataInput = new PFTransactionData();
                        m_ExternalTransDataInput.setAmount(amount_bd.floatValue());
                        m_ExternalTransDataInput.setDescription(trans_description);
                        m_ExternalTransDataInput.setTransactionType(trans_type);
                        m_ExternalTransDataInput.setOriginalTransactionIdStr(orig_id);
                    }
                }
            }
        }
        // From here on SetCurrentScreen shows screens directly instead of queuing them.
        NotifyEnteredActivity();
    }

    /**
     * True between EnteringSubActivity and the next onActivityResult.
     */
    public static boolean amInSubActivity() {
        return m_EnteredSubActivity;
    }

    /**
     * Records the sub-screen as the last screen and marks the sub-activity, which stops StopMe
     * from finishing this activity while the map activity is in front.
     */
    public static void EnteringSubActivity(int sub_activity_id) { m_LastScreen = sub_activity_id; m_EnteredSubActivity = true; }

    /**
     * Leaving the app, for example with the Home key, ends this activity through StopMe unless a
     * sub-activity is in front.
     */
    @Override
    public void onUserLeaveHint() {
        this.StopMe();
    }

    /**
     * When launched by another app and no sub-activity is open, reports an incomplete transaction
     * back first: either as this activity's result or by starting the callback action. It then
     * finishes unless a sub-activity is in front.
     */
    public void StopMe() {
        if(m_WasLaunchedFromExternal == true && !m_EnteredSubActivity) {

            // launched by another app: report the unfinished transaction back to it
            Intent return_intent;

            String cb_string = GetExternalCallBack();
            // A callback of 0 or 1 characters counts as none, the same rule onActivityResult uses.
            if(cb_string == null || cb_string.length() <= 1)
                return_intent = new Intent();
            else
                return_intent = new Intent(cb_string);

            // Cleared before replying so the reply is sent only once.
            m_WasLaunchedFromExternal = false;

            // The caller receives the outcome under the "pf_result" extra.
            return_intent.putExtra("pf_result", "Error 001: Transaction Incomplete");

            // send back return intent
            if(cb_string == null || cb_string.length() <= 1) {
                setResult(RESULT_OK, return_intent);
            }
            else {
                // If no activity handles the callback action, the reply falls back to this
                // activity's result.
                try {
                    startActivity(return_intent);
                }
                catch(ActivityNotFoundException nfe) {
                    setResult(RESULT_OK, return_intent);
                }
            }
        }
        // Runs whether or not the launch was external. Any leave-hint outside a sub-activity
        // closes the app.
        if(!m_EnteredSubActivity) {

            Log.d("Activity", "finishing in StopMe");

            finish();
        }
    }

    /**
     * A new intent for the running activity repeats the whole initialization, so the splash screen
     * is shown again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("Activity", "new intent");
        super.onNewIntent(intent);

        // start the app anew
        DerivedInit();
    }

    /**
     * The setup is skipped only when both flags are true, that is, an external launch returning
     * from its map sub-activity. Otherwise the headset-plug receiver is re-registered, the last
     * sale amount is zeroed and any queued screen is shown.
     */
    public void onResume() {
        if(!m_WasLaunchedFromExternal || !m_EnteredSubActivity) {
            m_EnteringMapActivity = false;
            RegisterSwiperListener();

            ZeroLastSaleAmount();

            if (m_QueuedScreen != e_InvalidScreen) {
                SetCurrentScreen(m_QueuedScreen);
            }
        }

        super.onResume();
    }

    /**
     * Every pause wipes the current screen's data and hides the keyboard. The card-reader listener
     * stays registered only when the pause is caused by entering another activity or the map
     * activity.
     */
    public void onPause() {
        ClearAllData();

        HideKeyboard();
        super.onPause();

        if(!m_EnteringActivity && !m_EnteringMapActivity) {
            UnRegisterSwiperListener();
        }
    }

    /**
     * Delegates to the current screen view. When none is set, only the signature screen is
     * cleared, through its painter.
     */
    public void ClearAllData() {
        if(m_CurrentView != null)
            m_CurrentView.ClearAllData();
        else {
            if(m_CurrentScreen == e_SignatureScreen) {
                m_SigPainter = (PFA_SignaturePainter) FindView(R.id.SignaturePainter);
                if(m_SigPainter != null)
                    m_SigPainter.ClearAllData();
            }
        }
    }

    /**
     * The GetInstance calls create the singletons and load the stored settings ahead of use. The
     * last sale amount, description, transaction data and card data are then reset.
     */
    public void Init() {
        //Initialize the simple non-changing members
        ProviderManager provider_manager = ProviderManager.GetInstance();
        RequestManager.GetInstance();
        HistoryManager.GetInstance();
        PersistentData.GetProviderSettings();
        PersistentData.GetUserSettings();

        provider_manager.GetCurrentProvider();

        PFTransactionType.initStrings();

        SetLastSaleAmount(new BigDecimal(0));
        SetLastDescription("");
        ClearLastTransactionData();
    }

    /**
     * Null until DerivedInit has run.
     */
    public static TaldeZaAndroidActivity GetInstance() {
        return m_Instance;
    }

    private void ShowSplashScreen() {
        SetCurrentScreen(e_SplashScreen);
    }

    public void ShowPreReleaseAgreementScreen() throws IOException {
        SetCurrentScreen(e_PreReleaseScreen);
    }

    public void ShowActivationScreen() {
        SetCurrentScreen(e_ActivationScreen);
    }

    public void ShowProfileScreen() {
        SetCurrentScreen(e_ProfileScreen);
    }

    /**
     * Same as ShowTransactionScreen.
     */
    public void ShowStartScreen() throws InterruptedException {
        ShowTransactionScreen();
    }

    public void ShowTransactionHistoryScreen() {
        SetCurrentScreen(e_HistoryScreen);
    }

    public void ShowTaxSettingsScreen() {
        SetCurrentScreen(e_SettingsScreen);
    }

    /**
     * Clears the refund-search flag, warns when offline and drops the last card data. It then
     * requests the swipe or manual transaction screen through the handler, not directly. When a
     * reader is detected and swiping is enabled, the calling thread is blocked for 500 ms first.
     */
    public void ShowTransactionScreen() throws InterruptedException {
        SetDoingTransactionSearchForRefundScreen(false);
        WarnAboutNetwork();
        RequestManager request_manager = RequestManager.GetInstance();
        request_manager.setLastCardData(null);

        if(m_SwiperDetected == true && UniMagCardReader.SwipingIsEnabled())
        {
            Thread.currentThread().sleep(500);
            RequestScreenChangeMessage(e_TransactionScreenSwipe);
        }
        else
            RequestScreenChangeMessage(e_TransactionScreen);
    }

    public void ShowRefundScreen() {
        SetCurrentScreen(e_RefundScreen);
    }

    /**
     * Keeps the subtotal in m_TipAmount before the tip screen is built.
     */
    public void ShowTipScreen(float subtotal) {
        m_TipAmount = subtotal;
        SetCurrentScreen(e_TipScreen);
    }

    public void ShowSignatureScreen() {
        SetCurrentScreen(e_SignatureScreen);
    }

    public void ShowReceiptScreen() {
        SetCurrentScreen(e_ReceiptScreen);
    }

    public void ShowReceiptSettingsScreen() {SetCurrentScreen(e_ReceiptSettingsScreen);}

    public void ShowTransactionResultScreen() {SetCurrentScreen(e_TransactionResultScreen);}

    public void ShowTransactionHistoryEntryDetailsScreen() {
        SetCurrentScreen(e_TransactionEntryDetailsScreen);
    }

    public void ShowQuickSummaryScreen() {
        SetCurrentScreen(e_QuickSummaryScreen);
    }

    public void SetShowedSplash(boolean val) { m_ShowedSplash = val; }

    private void SetView(int view_id)
    {
        setContentView(view_id);
    }

    /**
     * Looks up a view in the layout last set by SetView. The result is null when the current
     * layout lacks that id.
     */
    public View FindView(int view_id)
    {
        return findViewById(view_id);
    }

    /**
     * Configures the provider singleton with setting slots 1 and 2 and a password, runs
     * testProvider, and prepares the last transaction with zero tax, the current date and a masked
     * card number. On an activated account a real request is sent only during an activation test;
     * otherwise the provider is switched to live mode and true is returned. Without activation, a
     * demo request must answer "true" or "Approved".
     */
    private boolean TestActivationTransaction() {
        boolean success = true;

        BluePayProvider provider = BluePayProvider.GetInstance();

        provider.setSettingValue(1, "YOUR_BLUEPAY_ACCOUNT_ID");
        provider.setSettingValue(2, "YOUR_BLUEPAY_TEST_USER_ID");
        provider.setPassword("YOUR_BLUEPAY_SECRET_KEY");

        RequestManager requestManager = RequestManager.GetInstance();
        requestManager.testProvider(provider);

        PFTransactionData transData = requestManager.getLastTransactionData();
        PFCardData cardData = requestManager.getLastCardData();

        transData.setTax(0);
        requestManager.setLastTransactionData(transData);

        // The e-mail body builder reads this same transaction object through a static field.
        PFCreateEmailBody.transData = transData;

        transData.setDateTime(TypeFactory.GetInstance().GetDate());

        transData.setMaskedCardNumber(cardData.createMaskedNumber(cardData));

        if(PFCheckForActivation.isActivated()) {
            if(m_DoingActivationTest) {
                requestManager.doRequest(cardData, transData);
            }
            else {
                provider.setMode(new PFProviderMode(PFProviderMode.LIVE));
            }
        }
        else {
            String approved = requestManager.doDemoRequest(cardData, transData);

            if(!approved.equals("true") && !approved.equals("Approved")) {
                success = false;
            }
        }

        return success;
    }

    public PFTransactionType GetTransactionType() {
        return m_TransactionType;
    }

    public void SetTransactionType(PFTransactionType type) {
        m_TransactionType = type;
    }

    /**
     * Acts only for the transaction-type group. The amount and description typed so far are copied
     * into the last transaction data before the screen changes. Sale or authorize requests the
     * matching transaction screen; any other button selects refund, requests the refund screen and
     * zeroes the amount.
     */
    public void HandleRadioButtonCheckChange(PFA_RadioButtonGroup group, int newCheckedId) {

        if(group.GetGroupID() == e_TransactionRadioGroup) {
            RequestManager request_manager = RequestManager.GetInstance();
            PFTransactionData transactionData = request_manager.getLastTransactionData();

            EditText amount_edit = (EditText)FindView(com.taldeza.R.id.AmountText);
            if(amount_edit != null) {
                // Get Amount
                Float amount_f = GetAmountFromEditText(R.id.AmountText);
                transactionData.setAmount(amount_f);
            }

            PFA_EditText_Base description_edit = (PFA_EditText_Base)FindView(com.taldeza.R.id.TransactionDescription);
            if(description_edit != null) {
                String desc = description_edit.getText().toString();
                transactionData.setDescription(desc);
            }

            // SetButton Type
            if (newCheckedId == R.id.SaleButton) {
                m_TransactionType = new PFTransactionType(PFTransactionType.e_Sale);
                try {
                    ShowTransactionScreen();
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else if (newCheckedId == R.id.AuthButton) {
                m_TransactionType = new PFTransactionType(PFTransactionType.e_Authorize);
                try {
                    ShowTransactionScreen();
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else {
                m_TransactionType = new PFTransactionType(PFTransactionType.e_Refund);
                RequestScreenChangeMessage(TaldeZaAndroidActivity.e_RefundScreen);
                transactionData.setAmount(0.0f);
            }
            request_manager.setLastTransactionData(transactionData);
        }
    }

    /**
     * Same switching as HandleRadioButtonCheckChange, but without the group check, for callers
     * that already know the group.
     */
    public void HandleRadioButtonCheckChange2(int checked_id) {
        RequestManager request_manager = RequestManager.GetInstance();
        PFTransactionData transactionData = request_manager.getLastTransactionData();

        EditText amount_edit = (EditText)FindView(com.taldeza.R.id.AmountText);
        if(amount_edit != null) {
            // Get Amount
            Float amount_f = GetAmountFromEditText(R.id.AmountText);
            transactionData.setAmount(amount_f);
        }

        PFA_EditText_Base description_edit = (PFA_EditText_Base)FindView(com.taldeza.R.id.TransactionDescription);
        if(description_edit != null) {
            String desc = description_edit.getText().toString();
            transactionData.setDescription(desc);
        }

        // SetButton Type
        if (checked_id == R.id.SaleButton) {
            m_TransactionType = new PFTransactionType(PFTransactionType.e_Sale);
            try {
                ShowTransactionScreen();
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        else if (checked_id == R.id.AuthButton) {
            m_TransactionType = new PFTransactionType(PFTransactionType.e_Authorize);
            try {
                ShowTransactionScreen();
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
        else {
            m_TransactionType = new PFTransactionType(PFTransactionType.e_Refund);
            RequestScreenChangeMessage(TaldeZaAndroidActivity.e_RefundScreen);
            transactionData.setAmount(0.0f);
        }
        request_manager.setLastTransactionData(transactionData);
    }

    /**
     * Removes "$", treats an empty field or the ZeroDollars resource text as 0, and turns commas
     * into dots. For example, "$12,50" becomes "12.50", which gives 12.5 and is also stored in the
     * last transaction data. The field must exist, and text that still is not a number makes
     * parseFloat throw.
     */
    public float GetAmountFromEditText(int edit_text_id) {
        Resources resources = getResources();
        RequestManager requestManager = RequestManager.GetInstance();
        PFTransactionData transactionData = requestManager.getLastTransactionData();

        // Get Amount
        EditText amount = (EditText)FindView(edit_text_id);
        String amountStr = amount.getText().toString();
        if (amountStr.contains("$")) {
            amountStr = amountStr.replace("$", "");
        }

        Float amount_f = 0.0f;

        if(!amountStr.equals(resources.getString(R.string.ZeroDollars)) && amountStr.length() > 0) {
            amount_f = Float.parseFloat(amountStr.replaceAll("[,]","."));
            transactionData.setAmount(amount_f);
            requestManager.setLastTransactionData(transactionData);
        }

        return amount_f;
    }

    public boolean IsActivated() {
        return PFCheckForActivation.isActivated();
    }

    public int GetSaleIcon() {
        return m_SaleIconID;
    }

    public int GetLightGrey() {
        return m_LightGrey;
    }

    public int GetDarkGrey() {
        return m_DarkGrey;
    }

    public void SetCurrentView(PFA_View view) {
        m_CurrentView = view;
    }

    public View GetCurrentView() {
        return m_CurrentView;
    }

    /**
     * New layouts get the light grey background so they match the text views from AddTextView.
     */
    public LinearLayout NewLinearLayout( int orientation, int width, int height) {
        LinearLayout new_layout = new LinearLayout(this);
        new_layout.setOrientation(orientation);
        new_layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        new_layout.setBackgroundColor(m_LightGrey);
        return new_layout;
    }

    /**
     * Adds a wrap-content text view, size 15 with dark grey on light grey, to the given layout and
     * returns it.
     */
    public TextView AddTextView( LinearLayout parent_layout, String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(15);
        tv.setBackgroundColor(m_LightGrey);
        tv.setTextColor(m_DarkGrey);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent_layout.addView(tv);
        return tv;
    }

    /**
     * A result containing "approv" in any case picks the sale, pre-auth or refund icon by type,
     * and capture keeps the default. Any other result shows the declined icon. For example,
     * "APPROVED" with e_Refund gives the refund icon, and "Declined" with e_Sale gives the
     * declined icon.
     */
    public static int GetTransactionIconId(String transaction_result, int type, boolean small_icon) {
        // type 3 keeps the captured pre-auth icon
        int bitmap_icon_id = R.drawable.preauth_captured_icon;

        if(small_icon)
        {
            if(transaction_result.toLowerCase().contains("approv")) {
                if(type == PFTransactionType.e_Sale) {
                    bitmap_icon_id = R.drawable.sale_icon;
                }
                else if(type == PFTransactionType.e_Authorize) {
                    bitmap_icon_id = R.drawable.preauth_icon;
                }
                else if(type != PFTransactionType.e_Capture) {
                    bitmap_icon_id = R.drawable.refund_icon;
                }
            }
            else {
                bitmap_icon_id = R.drawable.declined_icon;
            }
        }
        else
        {
            if(transaction_result.toLowerCase().contains("approv")) {
                if(type == PFTransactionType.e_Sale) {
                    bitmap_icon_id = R.drawable.sale_icon;
                }
                else if(type == PFTransactionType.e_Authorize) {
                    bitmap_icon_id = R.drawable.preauth_icon;
                }
                else if(type != PFTransactionType.e_Capture) {
                    bitmap_icon_id = R.drawable.refund_icon;
                }
            }
            else {
                bitmap_icon_id = R.drawable.declined_icon;
            }
        }
        return bitmap_icon_id;
    }

    public int GetHistoryScreenTopLayout() { return R.id.HistoryScreenTopLayout; }

    public int GetHeaderId() { return R.drawable.header; }

    /**
     * Like the other Request methods, this hands the id to the shared handler under a string key
     * instead of changing anything directly.
     */
    public void RequestActivityChangeMessage(int new_activity_id) {
        m_MsgHandler.SendInt("ChangeActivity", new_activity_id);
    }

    public void RequestScreenChangeMessage(int new_screen_id) {
        m_MsgHandler.SendInt("ChangeScreen", new_screen_id);
    }

    public void RequestUserSettingsSave(PFHashtable settings) {
        m_MsgHandler.SendHashtable("SaveUserSettings", settings);
    }

    public void RequestGetTransactionData() {
        m_MsgHandler.SendInt("GetTransactionData", 1);
    }

    public void RequestDialog(String message) {
        m_MsgHandler.SendString("DialogRequest", message);
    }

    public void RequestTimedDialog(String message) {
        m_MsgHandler.SendString("TimedDialogRequest", message);
    }

    public void SetLastDescription(String description) { m_LastDescription = description; }
    public String GetLastDescription() { return m_LastDescription; }

    /**
     * Replaces the amount with a fresh zero. onResume calls this each time the activity comes
     * back.
     */
    public void ZeroLastSaleAmount() { m_LastSaleAmount = new BigDecimal(0); }
    public void SetLastSaleAmount(BigDecimal new_amount) { m_LastSaleAmount = new_amount; }
    public BigDecimal GetLastSaleAmount() { return m_LastSaleAmount; }

    public boolean IsDoingActivationTest() { return m_DoingActivationTest; }

    /**
     * Any earlier receiver is unregistered first, so repeated onResume calls never leave two
     * receivers listening for headset-plug broadcasts.
     */
    public void RegisterSwiperListener() {
        if(m_BroadcastReceiver != null) {
            unregisterReceiver(m_BroadcastReceiver);
            m_BroadcastReceiver = null;
        }

        m_BroadcastReceiver = new PFA_BroadcastReceiver();
        registerReceiver(m_BroadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * Also destroys the card reader, so the next use obtains a new instance.
     */
    public void UnRegisterSwiperListener() {
        if(m_Swiper != null) {
            m_Swiper.Destroy();
            m_Swiper = null;
        }

        if (m_BroadcastReceiver != null) {
            unregisterReceiver(m_BroadcastReceiver);
            m_BroadcastReceiver = null;
        }
    }

    /**
     * Flags are stored as the strings "true" and "false". A missing key counts as disabled.
     */
    public boolean IsTaxingEnabled() {
        PersistentData user_settings_data = PersistentData.GetUserSettings();
        String use_tax = (String) (user_settings_data.getContents().get("useTax"));
        return (use_tax != null) && use_tax.equals("true");
    }

    public void SetTaxingEnabled(boolean val) {
        PersistentData user_settings_data = PersistentData.GetUserSettings();
        PFHashtable userSettings = user_settings_data.getContents();
        userSettings.put("useTax", (val == true) ? "true" : "false");
        user_settings_data.setContents(userSettings);
    }

    public boolean IsTippingEnabled() {
        PersistentData user_settings_data = PersistentData.GetUserSettings();
        String use_tipping = (String) (user_settings_data.getContents().get("useTipScreen"));
        return (use_tipping != null) && use_tipping.equals("true");
    }

    public void SetTippingEnabled(boolean val) {
        PersistentData user_settings_data = PersistentData.GetUserSettings();
        PFHashtable userSettings = user_settings_data.getContents();
        userSettings.put("useTipScreen", (val == true) ? "true" : "false");
        user_settings_data.setContents(userSettings);
    }

    /**
     * Stored as the float's text, for example 8.25f as "8.25".
     */
    public void SetTaxRate(Float rate) {
        PersistentData user_settings_data = PersistentData.GetUserSettings();
        PFHashtable userSettings = user_settings_data.getContents();
        userSettings.put("taxPercentage", rate.toString());
        user_settings_data.setContents(userSettings);
    }

    /**
     * Commas are read as decimal points, so "8,25" gives 8.25. A missing rate gives 0.
     */
    public float GetTaxRate() {
        PersistentData user_settings_data = PersistentData.GetUserSettings();
        String rate = (String) (user_settings_data.getContents().get("taxPercentage"));
        float rate_f = 0.0f;

        if (rate != null) {
            rate_f = Float.parseFloat(rate.replaceAll("[,]","."));
        }
        return rate_f;
    }

    /**
     * Reads the agreement asset in chunks, sizing each buffer by the last count read. For example,
     * 100 bytes available gives a 100-byte read, and a following read of -1 ends the loop. The
     * stream is closed before returning.
     */
    private String LoadPreReleaseText() throws IOException {
        String page_contents = new String();

        InputStream input_stream = getResources().getAssets().open("pre_release_text_en.txt");
        BufferedInputStream buffered_input = new BufferedInputStream(input_stream);

        int bytes_avail = buffered_input.available();

        // keep reading until read() reports nothing more
        while(bytes_avail > 0) {

            byte[] buffer = new byte[bytes_avail];

            bytes_avail = buffered_input.read(buffer, 0, bytes_avail);

            if(bytes_avail > 0)
                page_contents += new String(buffer, 0, bytes_avail);
        }
        buffered_input.close();
        return page_contents;
    }

    /**
     * Set by the refund flow and reset by ShowTransactionScreen.
     */
    public void SetDoingTransactionSearchForRefundScreen(boolean doing_search) { m_DoingTransactionSearchForRefundScreen = doing_search; }
    public boolean GetDoingTransactionSearchForRefundScreen() { return m_DoingTransactionSearchForRefundScreen; }

    /**
     * Static, so the receipt, refund and map screens all see the same entry.
     */
    public static void SetHistoryEntry(HistoryEntry entry) { m_HistoryEntry = entry; }

    public static HistoryEntry GetHistoryEntry() { return m_HistoryEntry; }

    /**
     * The type arrives as the enum's name because it travels through the handler as a string.
     * DETECTED shows a progress dialog and CONNECTED or DISCONNECTED dismiss it. UNSUPPORTED turns
     * swiping off and shows an error unless the reader is auto-configuring. AUTOCONFIG_FAILED
     * aborts auto-configuration and shows an error.
     */
    public void ShowHardwareDialog(String dialogTypeStr) {
        UniMagCardReader.HardwareMessageType dialogType = UniMagCardReader.HardwareMessageType.valueOf(dialogTypeStr);
        if(dialogType != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            switch(dialogType)
            {
                case DETECTED :
                    TypeFactory.GetInstance().ShowProgressDialog(getString(R.string.UniMagDetected), getString(R.string.UniMagSetMaxVolume));
                    break;
                case CONNECTED :
                    TypeFactory.GetInstance().DismissProgressDialog();
                    break;
                case DISCONNECTED :
                    TypeFactory.GetInstance().DismissProgressDialog();
                    break;
                case UNSUPPORTED :
                    TypeFactory.GetInstance().DismissProgressDialog();
                    if(!m_Swiper.amInAutoConfig()) {
                        SetAllowSwiping(false, false);
                        builder.setTitle(getString(R.string.Error));
                        builder.setMessage(getString(R.string.UniMagUnsupported));
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.DialogOK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                        });
                        builder.create().show();
                    }
                    break;
                case AUTOCONFIG_FAILED :
                    m_Swiper.abortAutoConfig();
                    builder.setTitle(getString(com.taldeza.R.string.Error));
                    builder.setMessage("Autoconfiguration failed. Swiper cannot currently be supported on this phone.");
                    builder.setCancelable(false);
                    builder.setNegativeButton(com.taldeza.R.string.DialogOK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * Sends the enum's name so ShowHardwareDialog can rebuild it with valueOf on the handler's
     * side.
     */
    public void RequestShowHardwareDialog(UniMagCardReader.HardwareMessageType dialogType) {
        m_MsgHandler.SendString("HardWareDialogRequest", dialogType.name());
    }

    public void RequestShowErrorDialog(String message) {
        m_MsgHandler.SendString("error", message);
    }

    /**
     * With both title and message null, nothing is shown. With only the title null, the dialog has
     * no title. The dialog cannot be cancelled and is closed only by its OK button.
     */
    public void ShowErrorDialog(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(title != null)
            builder.setTitle(title);
        else {
            if(message == null) { return; }
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.DialogOK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Dismisses the network-warning dialog first, then shows a cancelable dialog that
     * TimedDialogRemover closes after 3000 ms.
     */
    public void ShowTimedDialog(String message) {

        if(m_Dialog != null) {
            m_Dialog.dismiss();
            m_Dialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message).setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        m_TimedDialogRemover = new TimedDialogRemover(this, dialog, 3000);
    }

    public void ShowErrorDialog(String message) {
        ShowErrorDialog(message, null);
    }

    /**
     * Reads the top of the screen stack, not m_CurrentScreen. An empty stack gives
     * e_InvalidScreen.
     */
    public int GetCurrentScreen() {
        if(!m_ScreenStack.empty()) {
            return ((Integer)m_ScreenStack.peek()).intValue();
        }
        else
            return e_InvalidScreen;
    }

    public void SetCurrentScreen(int screen_id) {

        // During activity entry the id is only remembered. onResume shows it later, and a newer
        // request replaces an older one.
        if(m_EnteringActivity)
            m_QueuedScreen = screen_id;
        else {
            // don't show the swipe or result screen twice in a row
            if(!m_ScreenStack.empty()) {
                // m_LastScreen becomes the screen being left. The transaction-screen case and
                // ShowLastScreen depend on this value.
                m_LastScreen = ((Integer)(m_ScreenStack.peek())).intValue();

                if((m_LastScreen == e_TransactionScreenSwipe && screen_id == e_TransactionScreenSwipe) ||
                    (m_LastScreen == e_TransactionResultScreen && screen_id == e_TransactionResultScreen)) {
                    return;
                }
            }

            // An id with no case shows nothing, but it is still pushed below.
            switch(screen_id) {
                case e_SplashScreen : {
                    SetView(R.layout.splash);

                    Timer splash_timer = new Timer();
                    // The splash task runs 100 ms later on the timer's thread and is given the
                    // handler to post its next step.
                    splash_timer.schedule(new PFA_SplashScreen(m_MsgHandler), 100);
                }
                break;
                case e_ActivationScreen : {
                    SetView(R.layout.bluepay_activation);

                    PFA_EditText account_id = new PFA_EditText(R.id.AccountIDText);
                    PFA_EditText login_id = new PFA_EditText(R.id.UserIDText);

                    // Debug builds prefill the activation fields.
                    if(BuildHelper.GetInstance().GetBuild() == BuildHelper.e_DebugBuild) {
                        EditText account_id_control = (EditText) FindView(R.id.AccountIDText);
                        account_id_control.setText("YOUR_BLUEPAY_ACCOUNT_ID");

                        EditText login_id_control = (EditText) FindView(R.id.UserIDText);
                        login_id_control.setText("YOUR_BLUEPAY_USER_ID");

                        PFA_EditText secret_key = new PFA_EditText(R.id.SecretKeyText);
                        secret_key.SetText("YOUR_BLUEPAY_SECRET_KEY");
                    }

                    PFA_ActivationNextScreenButton nextscreen_button = new PFA_ActivationNextScreenButton(R.id.ActivateButton);

                    TextView screen_title = (TextView) FindView(R.id.headerName);
                    screen_title.setText("Activate");

                    SetShowedSplash(true);
                }
                break;
                case e_ProfileScreen : {
                    // Entering the profile, settings, manual or swipe transaction screen wipes the
                    // last transaction and card data first.
                    ClearLastTransactionData();

                    SetView(R.layout.profile_screen);

                    PFA_ProfileScreen profile_screen = (PFA_ProfileScreen)FindView(R.id.ProfileScreen);
                    profile_screen.InitControls();
                }
                break;
                case e_TransactionScreen : {
                    ClearLastTransactionData();

                    WarnAboutNetwork();

                    SetView(R.layout.transaction_screen);

                    RequestManager request_manager = RequestManager.GetInstance();
                    PFTransactionData transData = request_manager.getLastTransactionData();

                    // type would override refund page selection
                    if(m_LastScreen != e_TransactionScreenSwipe && m_LastScreen != e_TransactionScreen && m_LastScreen != e_RefundScreen) {
                        m_TransactionType = new PFTransactionType(PFTransactionType.e_Sale);
                    }

                    PFA_TransactionScreen transaction_screen = (PFA_TransactionScreen) findViewById(R.id.TransactionScreen);
                    // The screen view receives its submit button id and the shared transaction
                    // record to fill.
                    transaction_screen.InitControls(R.id.TransactionScreenSubmitButton, transData);
                }
                break;
                case e_TipScreen : {
                    // With tipping off, the signature screen is requested instead and nothing is
                    // inflated, yet e_TipScreen is still pushed on the stack.
                    if (IsTippingEnabled()) {
                        SetView(R.layout.tip_screen);
                        PFA_TipScreen tip_screen = (PFA_TipScreen) FindView(R.id.TipScreen);
                        tip_screen.InitControls();
                    } else {
                        RequestScreenChangeMessage(e_SignatureScreen);
                    }
                }
                break;
                case e_SignatureScreen : {
                    SetView(R.layout.signature_screen);
                    m_SigPainter = (PFA_SignaturePainter) FindView(R.id.SignaturePainter);
                    // The painter must be initialised after the layout is set, because it comes
                    // from that layout.
                    m_SigPainter.Init();
                }
                break;
                case e_ReceiptScreen : {

                    // The static history entry is handed over before the receipt layout is
                    // inflated, so InitControls can read it.
                    PFA_ReceiptScreen.SetHistoryEntry(m_HistoryEntry);

                    setContentView(R.layout.receipt_screen);

                    PFA_ReceiptScreen receipt_screen = (PFA_ReceiptScreen) findViewById(R.id.ReceiptScreen);
                    TaldeZaAndroidActivity.GetInstance();
                    receipt_screen.InitControls();
                }
                break;
                case e_HistoryScreen : {
                    SetView(R.layout.transaction_history);
                    PFA_TransactionHistoryScreen history_screen = (PFA_TransactionHistoryScreen) findViewById(R.id.TransactionHistoryScreen);
                    history_screen.InitControls();
                }
                break;
                case e_RefundScreen : {
                    SetView(R.layout.refund_screen);
                    // Showing the refund screen always selects the refund type, whatever the radio
                    // group held.
                    m_TransactionType = new PFTransactionType(PFTransactionType.e_Refund);
                    PFA_RefundScreen refund_screen = (PFA_RefundScreen) FindView(R.id.RefundScreen);
                    refund_screen.InitControls(m_HistoryEntry);
                }
                break;
                case e_PreReleaseScreen : {
                    SetView(R.layout.pre_release_agreement);
                    TextView agreement_text = (TextView) FindView(R.id.AgreementText);
                    // If the asset cannot be read, the previous text, empty at first, is shown.
                    try {
                        m_PreReleaseText = LoadPreReleaseText();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    agreement_text.setText(m_PreReleaseText);

                    PFA_PreReleaseAgreementButton agreement_button = new PFA_PreReleaseAgreementButton(R.id.PreReleaseAgreementButton);

                    PFA_PreReleaseDisagreementButton disagreement_button = new PFA_PreReleaseDisagreementButton(R.id.PreReleaseDisAgreeButton);
                }
                break;
                case e_SettingsScreen : {
                    ClearLastTransactionData();

                    SetView(R.layout.tax_screen);
                    PFA_TaxSettingsScreen tax_screen = (PFA_TaxSettingsScreen) FindView(R.id.TaxSettingsScreen);
                    tax_screen.InitControls();
                }
                break;
                case e_TransactionScreenSwipe : {
                    ClearLastTransactionData();

                    WarnAboutNetwork();

                    // Takes the reader singleton for the swipe screen. Debug builds fill the card
                    // fields from test data. The location manager is then asked for a position.
                    m_Swiper = UniMagCardReader.GetInstance();

                    SetView(R.layout.transaction_screen_swipe);

                    RequestManager request_manager = RequestManager.GetInstance();
                    PFTransactionData transData = request_manager.getLastTransactionData();

                    PFA_TransactionScreen transaction_screen = (PFA_TransactionScreen) findViewById(R.id.TransactionScreen);
                    transaction_screen.InitControls(R.id.TransactionScreenSubmitButton, transData);

                    PFA_TransactionScreenManualModeButton manual_button = new PFA_TransactionScreenManualModeButton(R.id.ManualModeButton);

                    // Debug filling
                    if(BuildHelper.GetInstance().GetBuild() == BuildHelper.e_DebugBuild) {
                        PFCardData cardInfo = request_manager.getLastCardData();
                        PFTransactionData transInfo = request_manager.getLastTransactionData();
                        request_manager.GetTestTransactionData(cardInfo, transInfo);
                        TaldeZaAndroidActivity app = GetInstance();
                        EditText card_number = (EditText)app.FindView(R.id.CardNumberEdit);
                        card_number.setText(cardInfo.getAccountNumber());
                        EditText expiry_date = (EditText)app.FindView(R.id.ExpiryDateText);
                        expiry_date.setText(cardInfo.getExpiry());
                        EditText cvc = (EditText)app.FindView(R.id.SecurityCodeText);
                        cvc.setText(cardInfo.getCVC());
                    }

                    PFA_LocationManager.GetInstance(this).GetLocation();
                }
                break;
                case e_TransactionResultScreen : {

                    // Set before startActivityForResult so the onPause that follows keeps the
                    // reader listener. The result comes back to onActivityResult under
                    // e_ResultRequestCode, which passes it on to an external caller when there is
                    // one.
                    m_EnteringMapActivity = true;

                    EstablishLocation();

                    Intent detailsIntent = new Intent();
                    detailsIntent.setClass(this, PFA_MapActivity.class);

                    detailsIntent.putExtra("screen_type", "results_screen");
                    PFA_MapActivity.SetHistoryEntry(m_HistoryEntry);
                    PFA_MapActivity.SetExternalLaunch(m_WasLaunchedFromExternal);
                    startActivityForResult(detailsIntent, e_ResultRequestCode);

                    EnteringSubActivity(e_TransactionResultScreen);
                }
                break;

                case e_TransactionEntryDetailsScreen : {

                    // The details screen is also a map activity, but its result code is not acted
                    // on in onActivityResult.
                    m_EnteringMapActivity = true;

                    Intent detailsIntent = new Intent();
                    detailsIntent.setClass(this, PFA_MapActivity.class);

                    detailsIntent.putExtra("screen_type", "details_screen");
                    startActivityForResult(detailsIntent, e_HistoryRequestCode);

                    EnteringSubActivity(e_TransactionEntryDetailsScreen);
                }
                break;
                case e_ReceiptSettingsScreen : {
                    SetView(R.layout.receipt_settings_screen);
                    PFA_ReceiptSettingsScreen receipt_settings_screen = (PFA_ReceiptSettingsScreen) FindView(R.id.ReceiptSettingsScreen);
                    receipt_settings_screen.InitControls();
                }
                break;
                case e_IntroScreen : {

                    // Activated accounts skip the intro and go straight to the transaction screen,
                    // but e_IntroScreen is still pushed.
                    if(IsActivated()) {
                        try {
                            ShowTransactionScreen();
                        }
                        catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        SetView(R.layout.intro_screen);
                        PFA_IntroScreen intro_screen = (PFA_IntroScreen) FindView(R.id.IntroScreen);
                        intro_screen.InitControls();
                    }
                }
                break;
                case e_TransactionScreen2 : {
                    SetView(R.layout.transaction_screen_2);

                    PFA_TransactionScreenSubmit submit_screen = (PFA_TransactionScreenSubmit)findViewById(R.id.TransactionSubmitScreen);
                    submit_screen.InitControls();
                }
                break;
                case e_QuickSummaryScreen : {
                    SetView(R.layout.quick_summary);
                    PFA_QuickSummaryScreen quick_summary_screen = (PFA_QuickSummaryScreen) findViewById(R.id.QuickSummaryGraph);
                    quick_summary_screen.InitControls();
                }
                break;
            }
            // An id equal to the top is not pushed again. For example, the stack [4] stays [4]
            // when 4 is shown again, and becomes [4, 9] when 9 follows.
            if(!m_ScreenStack.empty()) {

                if(screen_id != ((Integer)(m_ScreenStack.peek())).intValue()) {
                    m_ScreenStack.push(screen_id);
                }
            }
            else {
                m_ScreenStack.push(screen_id);
            }
            m_CurrentScreen = screen_id;
            m_QueuedScreen = e_InvalidScreen;
        }
    }

    /**
     * Goes back one step only when the top is not one of the transaction-flow screens listed. For
     * example, with [4, 8] and m_LastScreen at 4, 8 is popped and 4 is shown without a new push.
     * An excluded top still returns true, so the back key is consumed without moving. An empty
     * stack returns false.
     */
    private boolean ShowLastScreen() {

        boolean result = true;

        if(!m_ScreenStack.empty()) {
            Integer screen = (Integer) m_ScreenStack.peek();
            if (screen != e_SplashScreen && screen != e_TransactionScreen && screen != e_TransactionResultScreen && screen != e_SignatureScreen && screen != e_TipScreen && screen != e_TransactionScreenSwipe) {

                m_ScreenStack.pop();

                // Shows m_LastScreen, the screen left when the popped one appeared, rather than
                // reading the new top.
                SetCurrentScreen(m_LastScreen);
            }
        }
        else
            result = false;

        return result;
    }

    /**
     * The back key stops any running swipe, then lets the current screen view consume the event.
     * Otherwise ShowLastScreen is tried. Only when both decline does the base class get the key,
     * which can close the activity.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean returnVal = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() >= 0) {
            // 2 ways to stop it from exiting
            // Swiping mode
            if(UniMagCardReader.IsSwipingAllowed()) {
                UniMagCardReader.GetInstance().StopSwipe();
            }

            if(m_CurrentView != null && m_CurrentView.OnBackButton(keyCode, event)) { return returnVal; }
            else {
                if(ShowLastScreen()) { return returnVal; }
            }
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // 2 ways to stop it from exiting
            // Swiping mode
            if(UniMagCardReader.IsSwipingAllowed()) {
                UniMagCardReader.GetInstance().StopSwipe();
            }

            if(m_CurrentView != null && m_CurrentView.OnBackButton(keyCode, event)) { return returnVal; }
            else {
                if(ShowLastScreen()) { return returnVal; }
            }
        }
        returnVal = super.onKeyUp(keyCode, event);
        return returnVal;
    }

    /**
     * Forwards the key to the base class's onKeyDown.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);

    }

    /**
     * When swiping is disabled globally, asking to allow it only clears the detected flag.
     * Otherwise allowing shows the DETECTED dialog for a new, not yet connected reader, and can
     * switch the manual screen to the swipe screen. Disallowing switches the swipe screen back to
     * manual. Both paths store the reader and the global flag.
     */
    public void SetAllowSwiping(boolean allowed, boolean switchScreen) {
        if(!UniMagCardReader.SwipingIsEnabled() && allowed) {
            m_SwiperDetected = false;
        }
        else
        {
            if(allowed)
            {
                boolean needsTmpConnect = !UniMagCardReader.GetInstance().IsConnected();

                // is this a new connection?
                if(!m_SwiperDetected && needsTmpConnect)
                    RequestShowHardwareDialog(UniMagCardReader.HardwareMessageType.DETECTED);

                m_SwiperDetected = true;

                if(m_CurrentScreen == TaldeZaAndroidActivity.e_TransactionScreen && switchScreen) {
                    RequestScreenChangeMessage(TaldeZaAndroidActivity.e_TransactionScreenSwipe);
                }
            }
            else
            {
                m_SwiperDetected = false;

                if(m_CurrentScreen == TaldeZaAndroidActivity.e_TransactionScreenSwipe) {
                    RequestScreenChangeMessage(TaldeZaAndroidActivity.e_TransactionScreen);
                }
            }

            m_Swiper = UniMagCardReader.GetInstance();
            UniMagCardReader.SetAllowSwiping(allowed);
        }
    }

    /**
     * Only one warning dialog exists at a time. While it is shown, later calls return it
     * unchanged, even with a different message. OK dismisses it and clears the field.
     */
    public AlertDialog CreateDialog(String message) {
        if(m_Dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                         m_Dialog = null;
                        }
                    });

            m_Dialog = builder.create();

            m_Dialog.show();
        }

        return m_Dialog;
    }

    /**
     * Returns true when offline, after showing the warning.
     */
    public boolean WarnAboutNetwork() {
        boolean disconnected = !IsConnectedToNetwork();

        if (disconnected) {
            CreateDialog("Please connect to a network in order to process transactions");
        }

        return disconnected;
    }

    public UniMagCardReader GetSwiper() {
        return m_Swiper;
    }

    /**
     * Schedules itself on its own Timer when constructed, so creating one is enough. run dismisses
     * the dialog once and drops the reference.
     */
    class TimedDialogRemover extends TimerTask {

        Dialog m_Dialog;
        TimedDialogRemover(TaldeZaAndroidActivity app, Dialog dialog, int wait_in_milis) {
            m_Dialog = dialog;
            Timer dialog_timer = new Timer();
            dialog_timer.schedule(this, wait_in_milis);
        }

        public void run() {
            if(m_Dialog != null)
            {
                m_Dialog.dismiss();
                m_Dialog = null;
            }
        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        boolean valid = false;
        try {

            CharSequence inputStr = target.toString().toLowerCase();

            String expression = "[a-z0-9._%+-]+@(?:[a-z0-9-]+\\.)+[a-z]{2,6}";

            if (inputStr.toString().matches(expression) && inputStr.length() > 0) {
                valid = true;
            }

        } catch (NullPointerException exception) {
        }

        return valid;
    }

    /**
     * Builds a URL-encoded form with the receipt fields and queues it on the factory's network
     * thread. The method returns at once, and the callback gets both the helper and the reply. An
     * empty or invalid address sends nothing and never calls the callback.
     */
    public void SendEmail(String email_address,
                          HttpPostHelperCallback post_callback,
                          boolean send_signature,
                          HistoryEntry transaction_entry,
                          boolean showProgressDialog) {

        if(email_address.length() > 0 && isValidEmail(email_address)) {

            String receiptAddress = getString(R.string.receiptAddress);
            RequestManager request_manager = RequestManager.GetInstance();

            float amount = transaction_entry.getTransAmt();

            URLEncodedPostData post_data = new URLEncodedPostData("UTF8", false);

            post_data.append("username", "Examplepay");
            post_data.append("password", "YOUR_RECEIPT_SERVICE_PASSWORD");

            PFHashtable userSettings = PersistentData.GetUserSettings().getContents();

            String bccemail = (String)userSettings.get("bccEmail");
            // A copy address is added only when the stored bccEmail is valid. A missing setting is
            // null, which isValidEmail rejects.
            if(TaldeZaAndroidActivity.isValidEmail(bccemail)) {
                post_data.append("bccemail", bccemail);
            }

            post_data.append("toemail", email_address);

            PFHashtable settings_hash_table = PersistentData.GetUserSettings().getContents();
            String merchantName = (String) settings_hash_table.get("merchantName");

            String default_name = (String) settings_hash_table.get("merchantName");
            if (merchantName == null || merchantName.length() <= 1) merchantName = default_name;
            // A merchant name of 0 or 1 characters falls back to the brand string resource.
            if (merchantName == null || merchantName.length() <= 1) merchantName = getString(R.string.brand);

            String transID = transaction_entry.getTransIdStr();

            post_data.append("merchantname", merchantName);

            String subject = String.format("Transaction %s %s", merchantName, transID);

            post_data.append("subject", subject);

            post_data.append("title", merchantName);

            if(transID == null)
                transID = "";

            String auth_code = transaction_entry.getAuthCode();

            if(auth_code == null)
                auth_code = "";

            post_data.append("auth_code", auth_code);
            post_data.append("transactionid", transID);

            String trans_description = transaction_entry.getDescription();

            if(trans_description == null)
                trans_description = "";

            post_data.append("description", trans_description);

            String card_number = transaction_entry.getCardNumberBlockedOut();

            if(card_number == null)
                card_number = "";

            post_data.append("card", card_number);

            String status_str = transaction_entry.getResult();

            // Results containing "appro" or "decl" in any case are replaced by the localised
            // Approved or Declined text. Any other result is sent as it is.
            if(status_str == null)
                status_str = "";
            else if(status_str.toLowerCase().contains("appro"))
                status_str = getString(R.string.Approved);
            else if(status_str.toLowerCase().contains("decl"))
                status_str = getString(R.string.Declined);

            post_data.append("status", status_str);

            // The stored type number indexes the display-name table directly.
            String transType_str = PFTransactionType.transactionTypeToStringDisplay[transaction_entry.getTransactionType()];

            if(transType_str == null)
                transType_str = "";

            post_data.append("transtype", transType_str);

            PF_Date date = transaction_entry.getDateTime();

            int year =    date.getYear();
            int month =   date.getMonth();
            int day =     date.getDay();
            int hour =    date.getHours();
            int minute =  date.getMinutes();

            // The month is treated as zero-based, so a value of 0 prints as 01. All fields except
            // the year are zero-padded to two digits.
            String dateStr = String.format("%d-%02d-%02d %02d:%02d", year, month+1, day, hour, minute);

            post_data.append("date", dateStr);

            // Amounts always use a literal "$" with two decimals. For example, 5.5 becomes
            // "$5.50".
            String amountStr = String.format("$%.02f", amount);

            post_data.append("amount", amountStr);

            float tax = transaction_entry.GetTax();
            String taxStr = String.format("$%.02f", tax);

            post_data.append("tax", taxStr);

            float tip = transaction_entry.GetTip();
            String tipStr = String.format("$%.02f", tip);

            post_data.append("tip", tipStr);

            // The total is the float sum. For example, amount 10, tip 1.5 and tax 0.8 give
            // "$12.30".
            String totalStr = String.format("$%.02f", amount + tip + tax);

            post_data.append("total", totalStr);

            // An MD5 hex digest of the merchant name, date, amount text and transaction id joined
            // without separators is sent as the hash field.
            String hash_string = merchantName + dateStr + amountStr + transID;

            String hash_digest = ProviderUtilities.md5HexDigest(hash_string);

            post_data.append("hash", hash_digest);

            if(send_signature) {

                // Sends the local path of the saved signature image under invoiceFile.
                String sig_path = GetFullSigFilePath();

                post_data.append("invoiceFile", sig_path);
            }

            // append Async lat/lon
            if(transaction_entry != null)
            {
                // The receipt address is also recorded on the history entry.
                transaction_entry.SetReceiptEMail(email_address);

                if(transaction_entry.GetLatitude() != null) {
                    String latStr = transaction_entry.GetLatitude().toString();
                    post_data.append("lat", latStr);
                }
                if(transaction_entry.GetLongitude() != null) {
                    String lonStr = transaction_entry.GetLongitude().toString();
                    post_data.append("long", lonStr);
                }
            }

            TypeFactory type_factory = TypeFactory.GetInstance();

            if(showProgressDialog)
            {
                String title = getString(R.string.Working);
                type_factory.ShowProgressDialog(title, " ");
            }

            HttpPostHelper http_post_helper = type_factory.CreateHttpPostHelper(receiptAddress, post_data);

            http_post_helper.AddHeaderData("User-Agent", "Examplepay");
            http_post_helper.AddHeaderData("Content-Language", "en-US");
            http_post_helper.SetToAcceptAllCertificates(false);
            // The callback gets the helper before the helper gets the callback, so it is already
            // wired when the queued post runs.
            post_callback.SetPostHelper(http_post_helper);
            http_post_helper.SetCallback(post_callback);
            type_factory.GetNetworkThread().AddNewHelper(http_post_helper);
        }
    }

    /**
     * Luhn check on 13 to 16 characters. Working from the right, every second digit is doubled,
     * and a doubled value over 9 becomes its last digit plus one, so 7 gives 14, then 5. For
     * "4111111111111111", the undoubled digits sum to 8 and the doubled ones to 22, a total of 30,
     * which passes. A non-digit character makes parseInt throw.
     */
    public static boolean IsValidCardNumber(String cardNumber)
    {
        boolean cardNumberCheckForLuhn = false;
        int length = cardNumber.length();

        //check for card length

        if (length >= 13 && length <= 16)
        {
            int sum = 0;
            boolean alt = false;

            for (int i = (cardNumber.length() - 1); i >= 0; i --)
            {
                String s = cardNumber.substring(i, i + 1);
                int d = Integer.parseInt(s);

                if (alt)
                {
                    d *= 2;

                    if (d > 9)
                    {
                        d = (d % 10) + 1;
                    }
                }

                sum += d;
                alt = (alt) ? false : true;
            }

            if (sum % 10 == 0)
            {
                cardNumberCheckForLuhn = true;
            }
        }

        return cardNumberCheckForLuhn;
    }

    /**
     * The values are passed on as decimal text, so 8.25 stays exactly 8.25 in BigDecimal instead
     * of the double's binary expansion. The calculation is the same as the tip one.
     */
    public double CalculateTaxFromPercentage(double percentage, double amount, int scale) {
        String strPercentage = ""+percentage;
        String strAmount = ""+amount;

        return CalculateTipFromPercentage(strPercentage, strAmount, scale);
    }

    /**
     * Dividing by 100 always terminates, so BigDecimal.divide without a scale cannot throw here.
     * For example, 15 and 23.47 at scale 2 give 0.1 5 times 23.47, which is 3.5205, rounded to
     * 3.52.
     */
    public BigDecimal CalculateTipFromPercentageBD(BigDecimal percentage, BigDecimal amount, int scale) {

        BigDecimal onehundred = new BigDecimal("100");
        BigDecimal calculatedValue = percentage.divide(onehundred);
        calculatedValue = calculatedValue.multiply(amount).setScale(scale, BigDecimal.ROUND_HALF_UP);

        return calculatedValue;
    }

    /**
     * The stored tax rate is used as a multiplier as it stands. A stored 0.08 with amount 10.00 at
     * scale 2 gives 0.80. String.valueOf of the float keeps its short decimal form.
     */
    public BigDecimal CalculateTaxFromPercentageBD(BigDecimal amount, int scale) {

        BigDecimal percentage = new BigDecimal(String.valueOf(GetTaxRate()));

        BigDecimal calculatedValue = percentage.multiply(amount).setScale(scale, BigDecimal.ROUND_HALF_UP);

        return calculatedValue;
    }

    /**
     * Float variant. As with the double one, it converts to text and uses the tip calculation.
     */
    public double CalculateTaxFromPercentage(float percentage, float amount, int scale) {
        String strPercentage = ""+percentage;
        String strAmount = ""+amount;

        return CalculateTipFromPercentage(strPercentage, strAmount, scale);
    }

    public double CalculateTaxFromPercentage(String percentage, String amount, int scale) {

        return ApplyPercentage(percentage, amount, BigDecimal.ROUND_HALF_UP, scale);
    }

    /**
     * Converts to decimal text before the BigDecimal arithmetic so no binary rounding error enters
     * the result.
     */
    public double CalculateTipFromPercentage(double percentage, double amount, int scale) {
        String strPercentage = ""+percentage;
        String strAmount = ""+amount;

        return CalculateTipFromPercentage(strPercentage, strAmount, scale);
    }

    public double CalculateTipFromPercentage(float percentage, float amount, int scale) {
        String strPercentage = ""+percentage;
        String strAmount = ""+amount;

        return CalculateTipFromPercentage(strPercentage, strAmount, scale);
    }

    public double CalculateTipFromPercentage(String percentage, String amount, int scale) {

        return ApplyPercentage(percentage, amount, BigDecimal.ROUND_HALF_UP, scale);
    }

    /**
     * Float entry point that lets callers choose the rounding mode. It converts through text like
     * the others.
     */
    public double ApplyPercentage(float percentage, float amount, int roundingMethod, int scale) {
        String strPercentage = ""+percentage;
        String strAmount = ""+amount;

        return ApplyPercentage(strPercentage, strAmount, roundingMethod, scale);
    }

    /**
     * A negative scale gives -1 without computing. Otherwise the percentage is divided by 100,
     * multiplied by the amount and rounded. For example, "7.5" and "19.99" half-up at scale 2 give
     * 1.49925, rounded to 1.50. Text that is not a number makes the BigDecimal constructor throw.
     */
    private double ApplyPercentage(String percentage, String amount, int roundingMethod, int scale) {
        double result = -1;

        if (scale >= 0)
        {
            BigDecimal rate = new BigDecimal(percentage);

            BigDecimal onehundred = new BigDecimal("100");
            rate = rate.divide(onehundred);

            BigDecimal amountd = new BigDecimal(amount);

            BigDecimal calculatedValue = rate.multiply(amountd).setScale(scale, roundingMethod);

            result = calculatedValue.doubleValue();
        }

        return result;
    }

    /**
     * Erases the user settings, the provider settings and the transaction history together.
     */
    public void WipeAllData() {

        PersistentData.GetUserSettings().DestroyAllContents();
        PersistentData.GetProviderSettings().DestroyAllContents();
        HistoryManager history_manager = HistoryManager.GetInstance();
        history_manager.ClearTransactionHistory();
    }

    /**
     * Any connected network of any type counts.
     */
    public boolean IsConnectedToNetwork() {
        boolean connected = false;
        ConnectivityManager connectivity_manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] NetworkInfos = connectivity_manager.getAllNetworkInfo();
        for(NetworkInfo network : NetworkInfos) {
            if (network.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    public void SetLastScreen(int screen) { m_LastScreen = screen; }

    public int GetLastScreen() { return m_LastScreen; }

    public void SetLastViewWithKeyboardFocus(View view) {
        m_LastViewWithKeyboardFocus = view;
    }

    /**
     * Acts only on a view recorded by ShowKeyboard or SetLastViewWithKeyboardFocus, and forgets it
     * afterwards, so a second call does nothing.
     */
    public void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if(m_LastViewWithKeyboardFocus != null) {
            imm.hideSoftInputFromWindow(m_LastViewWithKeyboardFocus.getWindowToken(), 0);
            m_LastViewWithKeyboardFocus = null;
        }
    }

    /**
     * restartInput makes the input method pick up the field's current state before the keyboard is
     * forced open. The view is kept for HideKeyboard.
     */
    public void ShowKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.restartInput(view);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        m_LastViewWithKeyboardFocus = view;
    }

    public void SetHaveSignature(boolean gotit) { m_HaveLastSignature = gotit; }

    public boolean GetHaveSignature() { return m_HaveLastSignature; }

    /**
     * Always the same file name in the app's private files directory, so every call returns the
     * same path.
     */
    public String GetFullSigFilePath() {

        String sig_path = getFilesDir() + "/" + "sig.png";

        return sig_path;
    }

    private void ChangeTelephony(boolean enable) {}

    /**
     * Clears the shared transaction and card records in place and stores them back. A null record
     * is skipped.
     */
    public void ClearLastTransactionData() {
        RequestManager request_manager = RequestManager.GetInstance();
        PFTransactionData last_trans_data = request_manager.getLastTransactionData();

        if(last_trans_data != null) {
            last_trans_data.Clear();
            request_manager.setLastTransactionData(last_trans_data);
        }

        PFCardData last_card_data = request_manager.getLastCardData();

        if(last_card_data != null) {
            last_card_data.Clear();
            request_manager.setLastCardData(last_card_data);
        }
    }

    public final String GetCurrencySymbol() { return m_CurrencySymbol; }

    /**
     * Static so code outside the activity can end the entering phase. Queued screens are then
     * shown by the next onResume.
     */
    public static void NotifyEnteredActivity() { m_EnteringActivity = false; }

    /**
     * Setting it true makes SetCurrentScreen queue screens instead of showing them.
     */
    public void SetEnteringActivity(boolean val) { m_EnteringActivity = val; }

    boolean IsEnteringActivity() { return m_EnteringActivity; }

    public static void SetNotifyCaptureApproved(boolean val) { m_NotifyCaptureApproved = val; }

    public static boolean GetNotifyCaptureApproved() { return m_NotifyCaptureApproved; }

    public static PFTransactionData GetExternalTransDataInput() { return m_ExternalTransDataInput; }

    /**
     * After this, GetExternalTransDataInput returns null until the next external launch.
     */
    public static void InvalidateExternalData() {
        m_ExternalTransDataInput = null;
    }

    public boolean SetSwiperGAView() {
        return false;
    }

    public boolean IsSwiperGARunning() { return m_SwiperGARunning; }

    public void SetSwiperGARunning(boolean val) { m_SwiperGARunning = val; }

    public void SetSwiperGAText(String text) { m_SwiperGATextCtrl.setText(text); }

    public static String GetExternalCallBack() { return m_ExternalCallBackName; }

    public static String GetExternalSenderName() { return m_ExternalSenderName; }

    public static String GetExternalCustomerEmail() { return m_externalCustomerEmail; }

    public static boolean WasExternalLaunch() {return m_WasLaunchedFromExternal; }

    /**
     * Ignored while swiping is disabled, so the flag keeps its old value.
     */
    public void SetSwiperDetected(boolean val) {
        if(UniMagCardReader.SwipingIsEnabled())
            m_SwiperDetected = val;
    }

    /**
     * Always false while swiping is disabled, whatever the stored flag holds.
     */
    public boolean WasSwiperDetected() {
        if(UniMagCardReader.SwipingIsEnabled())
            return m_SwiperDetected;
        else
            return false;
    }

    /**
     * Only the first call, while no reader is held, takes the singleton and moves a manual
     * transaction screen to the swipe screen.
     */
    public void InitSwiper() {
        if(m_Swiper == null)
        {
            m_Swiper = UniMagCardReader.GetInstance();

            if(m_CurrentScreen == e_TransactionScreen)
                RequestScreenChangeMessage(e_TransactionScreenSwipe);
        }
    }

    /**
     * Static so the map-activity code can set or clear the flag that onPause checks.
     */
    public static void SetEnteringMapActivity(boolean val) {
        m_EnteringMapActivity = val;
    }
}
