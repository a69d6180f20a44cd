/*
 * Collects the user's consent to turn on the notice board and sends it as push agreements. Three
 * checkboxes plus an agree-all box gate the start button. Pressing start runs proceedActivation,
 * which first detours through the permission screen (request 3003) if needed, then checks the
 * stored az code and id token, turns the AzHandler notification setting on and calls
 * sendPushAgreement. PushAgreementHandler reports back through agreementCallback: on success the
 * ad choice is stored and GcmAlertActivity opens (request 1001), and its OK result closes this
 * screen and the intro. On failure or error, a retry or error-code dialog opens.
 */
package com.telsarix.notiboard.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.notiboard.AzHandler;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.gcm.AGREEMENT_TYPE;
import com.telsarix.v3mobileplus.gcm.GcmAlertActivity;
import com.telsarix.v3mobileplus.gcm.PushAgreementHandler;
import com.telsarix.v3mobileplus.gcm.PushData;
import com.telsarix.v3mobileplus.mainnative.SAMainActivity;
import com.telsarix.v3mobileplus.mainwebview.MainActivity;

import java.util.ArrayList;
import java.util.List;

import com.igaworks.dfinery.internal.logging.Logger2;
import core.NotiboardPrefs;
import com.igaworks.dfinery.internal.config.MplConfig;
import com.igaworks.dfinery.internal.spoofing.PermissionUtil2;
import com.igaworks.dfinery.internal.logging.PreferenceStore;
import com.igaworks.dfinery.internal.n2.PushAgreementCallback;

public class NotiBoardActivateAgreeActivity extends AppCompatActivity implements View.OnClickListener
{
    /***
     * Vars
     */
    public static final String logTag                   = "NotiBoardActivateAgreeActivity";

    /**
     * The four checkboxes drive the start button. It is enabled only while gathering and
     * third-party are both checked, and agree-all shows whether all three are checked.
     */
    public CheckBox     gatheringCheckBox;
    public CheckBox     thirdPartyCheckBox;
    public CheckBox     adPushCheckBox;
    public CheckBox     agreeAllCheckBox;
    /**
     * Tapping either detail image opens the matching terms page through
     * NotiboardPrefs.showTermsDetail.
     */
    public ImageView    gatheringDetailImage;
    public ImageView    thirdPartyDetailImage;
    /**
     * Pressing start makes this button unclickable. It becomes clickable again on each path that
     * stops short of sending, and in the callback's failure and error handlers.
     */
    public Button       startButton;
    /**
     * Each title text is built in initViews from a heading string and a description string, each
     * in its own color.
     */
    public TextView     gatheringTitleText;
    public TextView     thirdPartyTitleText;
    public TextView     adPushTitleText;

    /**
     * Kept so that showRetryDialog can cancel the previous toast before showing a new one.
     */
    public Toast        toast = null;

    /**
     * Built in initCallback and handed to PushAgreementHandler on each send. Its handlers act on
     * this activity's views and dialogs.
     */
    public PushAgreementCallback agreementCallback;
    /**
     * Set true in onCreate and false in onDestroy.
     */
    public static boolean isActivityRunning             = false;
    /**
     * Overwritten in each onCreate, so it holds the most recently created instance;
     * finishCurrentActivity finishes it.
     */
    public static Activity currentActivity              = null;
    /**
     * Copied from the launching intent's "isFirstExecution" extra, default false. When true, a
     * completed activation closes the screens without opening the board.
     */
    public boolean         isFirstExecution             = false;
    /***
     * Initialisation of views
     */
    public final void initViews()
    {
        // The layout must be set before any findViewById below, and before setupToolbar looks up
        // its toolbar.
        setContentView(R.layout.activity_noti_board_activate_agree);

        gatheringCheckBox               = findViewById(R.id.ckb_notiboard_activate_agree_gathering_personal_info);
        // Each view is null-checked, so a layout missing an id just skips wiring it. A later click
        // handler that touches that null field throws, and onClick catches and logs the exception.
        if (gatheringCheckBox != null)
        {
            gatheringCheckBox.setOnClickListener(this);
        }
        thirdPartyCheckBox              = findViewById(R.id.ckb_notiboard_activate_agree_send_personal_info_to_third_party);
        if (thirdPartyCheckBox != null)
        {
            thirdPartyCheckBox.setOnClickListener(this);
        }
        adPushCheckBox                  = findViewById(R.id.ckb_notiboard_activate_agree_ad_push);
        if (adPushCheckBox != null)
        {
            adPushCheckBox.setOnClickListener(this);
        }
        agreeAllCheckBox                = findViewById(R.id.ckb_notiboard_activate_agree_all);
        if (agreeAllCheckBox != null)
        {
            agreeAllCheckBox.setOnClickListener(this);
        }
        gatheringDetailImage            = findViewById(R.id.img_notiboard_activate_agree_gathering_personal_info_detail);
        if (gatheringDetailImage != null)
        {
            gatheringDetailImage.setOnClickListener(this);
        }
        thirdPartyDetailImage           = findViewById(R.id.img_notiboard_activate_agree_send_personal_info_to_third_party_detail);
        if (thirdPartyDetailImage != null)
        {
            thirdPartyDetailImage.setOnClickListener(this);
        }

        startButton                     = findViewById(R.id.btn_notiboard_activate_start);
        if (startButton != null)
        {
            startButton.setOnClickListener(this);
        }

        gatheringTitleText              = findViewById(R.id.text_notiboard_activate_agree_gathering_personal_info_detail_title);
        if (gatheringTitleText != null)
        {
            // The title reads heading, a space, then description, with the heading colored K and
            // the description colored B. Each span covers its piece's whole length.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString temp = new SpannableString(getText(R.string.TLK_CHK02));
            temp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.K)), 0, temp.length(), 0);
            builder.append(temp);
            builder.append(" ");
            SpannableString temp2 = new SpannableString(getText(R.string.TLK_DES02));
            temp2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.B)), 0, temp2.length(), 0);
            builder.append(temp2);
            gatheringTitleText.setText(builder, TextView.BufferType.SPANNABLE);
        }
        thirdPartyTitleText             = findViewById(R.id.text_notiboard_activate_agree_send_personal_info_to_third_party_detail_title);
        if (thirdPartyTitleText != null)
        {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString temp = new SpannableString(getText(R.string.TLK_CHK03));
            temp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.K)), 0, temp.length(), 0);
            builder.append(temp);
            builder.append(" ");
            // The third-party title reuses the same description string as the gathering title.
            SpannableString temp2 = new SpannableString(getText(R.string.TLK_DES02));
            temp2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.B)), 0, temp2.length(), 0);
            builder.append(temp2);
            thirdPartyTitleText.setText(builder, TextView.BufferType.SPANNABLE);
        }
        adPushTitleText                 = findViewById(R.id.text_notiboard_activate_agree_ad_push_detail_title);
        if (adPushTitleText != null)
        {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString temp = new SpannableString(getText(R.string.TLK_CHK04));
            temp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.K)), 0, temp.length(), 0);
            builder.append(temp);
            builder.append(" ");
            SpannableString temp2 = new SpannableString(getText(R.string.TLK_DES03));
            // The ad push description uses color B8 rather than B.
            temp2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.B8)), 0, temp2.length(), 0);
            builder.append(temp2);
            adPushTitleText.setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

    /***
     * Initialisation of callbacks
     */
    public final void initCallback()
    {
        // Both error handlers make startButton clickable again because onClick disabled it before
        // the send.
        agreementCallback = new PushAgreementCallback()
        {
            @Override
            public void onFailure()
            {
                startButton.setClickable(true);
                showRetryFromCallback(NotiBoardActivateAgreeActivity.this);
            }

            @Override
            public void onError(String errorCode)
            {
                startButton.setClickable(true);
                // A null code makes the button clickable again but shows no dialog, so the user
                // stays on the screen without a message.
                if	(errorCode == null)	{
                    return;
                }
                showErrorCodeFromCallback(NotiBoardActivateAgreeActivity.this, errorCode);
            }

            @Override
            public void onSuccess()
            {
                // On the web main, its menu re-reads the notice badge.
                if ("Y".equals(MplConfig.getInstance().getWebviewMainEnabled(getApplicationContext())))
                {
                    MainActivity.requestMenuIconUpdate();
                }
                // If adPushCheckBox is null, no alert screen opens, so no 1001 result arrives and
                // this screen stays open.
                if (adPushCheckBox != null)
                {
                    // The stored agreement date, "0" when absent, is passed along with the Y or N
                    // flag.
                    PreferenceStore storage = new PreferenceStore();
                    String agreementDate = storage.getString(	getApplicationContext(),
                            "KEY_NOTIBOARD_AD_AGREEMENT_DATE",
                            "0");
                    if (adPushCheckBox.isChecked())
                    {
                        // Checked stores "Y" and opens the alert screen with type 9; unchecked
                        // stores "N" with type 10. Both use request code 1001, so onActivityResult
                        // closes the flow when that screen returns OK.
                        NotiboardPrefs.setAlimAdAgreement(	getApplicationContext(),
                                                        "Y",
                                                        agreementDate );
                        Intent intent = new Intent(getApplicationContext(), GcmAlertActivity.class);
                        intent.putExtra("KEY_ALERT_TYPE", 9);
                        startActivityForResult(intent, 1001);
                    }
                    else
                    {
                        NotiboardPrefs.setAlimAdAgreement(	getApplicationContext(),
                                                        "N",
                                                        agreementDate   );
                        Intent intent = new Intent(getApplicationContext(), GcmAlertActivity.class);
                        intent.putExtra("KEY_ALERT_TYPE", 10);
                        startActivityForResult(intent, 1001);
                    }
                }
                // The registration status is written whether or not the ad branch ran.
                NotiboardPrefs.setStatus(	getApplicationContext(),
                                            "REGISTRATION",
                                            "N/A"	);
            }
        };
        // Read here during onCreate, so isFirstExecution is set before any activity result can
        // arrive.
        Intent receivedIntent = getIntent();
        isFirstExecution = receivedIntent.getBooleanExtra(	"isFirstExecution",
                false	);
    }

    /***
     * Initialisation of toolbar
     */
    public final void setupToolbar()
    {
        Toolbar myToolbar = findViewById(R.id.notiboard_activate_agree_title_toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setElevation(0);
            actionBar.setTitle(getString(R.string.PLUS_HOME_TLK_BTN01));
            // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /***
     * Override
     */
    @Override
    public void onCreate(	Bundle savedInstanceState	)
    {
        // Marks this instance as the running one for the static helpers before the view is built.
        isActivityRunning = true;
        currentActivity = this;
        // The opening slide runs right to left; the overridden finish applies the reverse.
        overridePendingTransition(	R.anim.slide_in_from_right,
                R.anim.slide_out_to_left 	);

        //Super. onCreate
        super.onCreate(savedInstanceState);

        // init Views
        initViews();

        //init Callback
        initCallback();

        //setup Tool bar
        setupToolbar();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        isActivityRunning = false;
        // On the native main, its notice badge is re-read when this screen closes.
        if (!"Y".equals(MplConfig.getInstance().getWebviewMainEnabled(this))) {
            SAMainActivity.requestBadgeUpdate();
        }
    }



    /***
     * Static
     */
    public static void finishCurrentActivity()
    {
        // Finishes whichever instance was created last, since each onCreate overwrites
        // currentActivity.
        currentActivity.finish();
    }

    /***
     * Override
     */
    @Override
    public void finish()
    {
        // Back, up and the activation outcomes all close through here, so each gets the reverse
        // slide.
        super.finish();
        overridePendingTransition(	R.anim.slide_in_from_left,
                R.anim.slide_out_to_right 	);
    }

    /***
     * Override
     */
    @Override
    public void onActivityResult(	int requestCode,
                                     int resultCode,
                                     Intent data        )
    {
        super.onActivityResult(	requestCode,
                resultCode,
                data    );
        // Results other than RESULT_OK are ignored, leaving the screen as it is.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // Return from the permission screen launched with 3003. proceedActivation runs
                // again and re-checks the permission before going on.
                case 3003:
                {
                    proceedActivation();
                    break;
                }
                case 1001:
                {
                    // Return from the alert screen launched in onSuccess. The intro and this
                    // screen close, and the board opens only when this is not a first execution.
                    NotiBoardActivateIntroActivity.finishIntroActivity();
                    finish();
                    if (!isFirstExecution)
                    {
                        NotiboardPrefs.openNotiBoard(	getApplicationContext(),
                                null,
                                false   );
                    }
                    break;
                }
                default:
                {

                }
            }
        }
    }

    /***
     * Override
     */
    @Override
    public void onBackPressed()
    {
        // Back goes through the overridden finish to get its slide animation.
        finish();
    }

    /***
     * Override
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Closes on the up arrow, then still passes the item to super.
        if (id == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /***
     * Override
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating any menu items.
        return true;
    }

    /***
     * Implementaion of listener
     */
    @Override
    public void onClick(View v)
    {
        try
        {
            switch (v.getId()) {
                case R.id.btn_notiboard_activate_start: {
                    // Clicks are blocked so a double tap cannot start two activations. Paths that
                    // stop short of sending make the button clickable again.
                    startButton.setClickable(false);
                    proceedActivation();
                    break;
                }
                case R.id.ckb_notiboard_activate_agree_gathering_personal_info:
                case R.id.ckb_notiboard_activate_agree_send_personal_info_to_third_party:

                case R.id.ckb_notiboard_activate_agree_ad_push: {
                    // For example, gathering and third-party checked with ad unchecked enables
                    // start but clears agree-all; checking ad as well sets agree-all.
                    if (gatheringCheckBox.isChecked() && thirdPartyCheckBox.isChecked()) {
                        startButton.setEnabled(true);
                        if (adPushCheckBox.isChecked()) {
                            agreeAllCheckBox.setChecked(true);
                        } else {
                            agreeAllCheckBox.setChecked(false);
                        }
                    } else {
                        startButton.setEnabled(false);
                        agreeAllCheckBox.setChecked(false);
                    }
                    break;
                }
                case R.id.ckb_notiboard_activate_agree_all: {
                    // Agree-all sets all three boxes, and the start button, to its own state, so
                    // unchecking it also disables start.
                    if (agreeAllCheckBox.isChecked()) {
                        gatheringCheckBox.setChecked(true);
                        thirdPartyCheckBox.setChecked(true);
                        adPushCheckBox.setChecked(true);
                        startButton.setEnabled(true);
                    } else {
                        gatheringCheckBox.setChecked(false);
                        thirdPartyCheckBox.setChecked(false);
                        adPushCheckBox.setChecked(false);
                        startButton.setEnabled(false);
                    }
                    break;
                }
                case R.id.img_notiboard_activate_agree_gathering_personal_info_detail: {
                    // Each detail image opens its terms page, passing the id "03" or "04".
                    NotiboardPrefs.showTermsDetail(	getApplicationContext(),
                            "03"	);
                    break;
                }
                case R.id.img_notiboard_activate_agree_send_personal_info_to_third_party_detail: {
                    NotiboardPrefs.showTermsDetail(	getApplicationContext(),
                            "04"	);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // An exception thrown anywhere in the handler is logged and swallowed rather than
            // passed to the caller.
            logError(	logTag,
                    e   );
        }
    }

    /***
     * Block to proceed activation
     */
    public final void proceedActivation()
    {
        // When a permission is still needed, the button is made clickable and the permission
        // screen opens. Its OK result (3003) re-enters this method.
        if (PermissionUtil2.needsPermission(getApplicationContext()))
        {
            startButton.setClickable(true);
            Intent intent = new Intent(	getApplicationContext(),
                    NotiBoardPermissionRequestActivity.class );
            intent.putExtra(NotiBoardPermissionRequestActivity.REQ_START_TYPE_KEY,
                    NotiBoardPermissionRequestActivity.START_TYPE_ALTERNATE           );

            startActivityForResult(	intent,
                    3003                        );
        }
        else
        {
            // Activation continues only when the stored code equals "100000000". Any other code
            // closes this screen and the intro and is passed to handleErrorCode unchanged.
            String agreementError = NotiboardPrefs.getAzCode(getApplicationContext());
            if (agreementError.contentEquals("100000000"))
            {
                String idToken = NotiboardPrefs.getIdToken(getApplicationContext());
                // A null or empty id token ends the flow with code "100000004".
                if (idToken == null || idToken.contentEquals(""))
                {
                    startButton.setClickable(true);
                    finishCurrentActivity();
                    NotiBoardActivateIntroActivity.finishIntroActivity();
                    finish();
                    NotiboardPrefs.handleErrorCode(	getApplicationContext(),
                                                    "100000004" 	);
                }
                else
                {
                    // The token is written back before AzHandler is reinitialized with this
                    // activity.
                    NotiboardPrefs.setIdToken(	getApplicationContext(),
                            idToken       );
                    AzHandler.getInstance().reinitialize(this);
                    // The notification setting is turned on before the agreement is sent. If that
                    // call returns false, the flow ends with code "100000005" and nothing is sent.
                    boolean result = AzHandler.getInstance().updateNotiSetting(true);
                    if(result) {
                        sendPushAgreement();
                    }
                    else
                    {
                        startButton.setClickable(true);
                        finishCurrentActivity();
                        NotiBoardActivateIntroActivity.finishIntroActivity();
                        finish();
                        NotiboardPrefs.handleErrorCode(	getApplicationContext(),
                                                        "100000005" 			);
                    }
                }
            }
            else
            {
                startButton.setClickable(true);
                finishCurrentActivity();
                NotiBoardActivateIntroActivity.finishIntroActivity();
                finish();
                NotiboardPrefs.handleErrorCode(	getApplicationContext(),
                                                agreementError			);
            }
        }
    }

    /***
     * Block to send push agreement
     */
    public final void sendPushAgreement()
    {
        // Connectivity is checked before building the request. The retry button calls back into
        // this method, so each retry checks the network again.
        if (!SAMainActivity.isNetworkConnected(getApplicationContext()))
        {
            startButton.setClickable(true);
            showRetryDialog();
            return;
        }
        // AlimAdAgree is sent as "Y" only when the ad checkbox is checked, otherwise "N". The
        // checkbox is also applied locally in onSuccess.
        final List<PushData>    dataList          = new ArrayList<>();
        // AlimAgree is always sent as "Y".
        dataList.add(new PushData(AGREEMENT_TYPE.AlimAgree.name()	,
                "Y"													));
        dataList.add(new PushData(AGREEMENT_TYPE.AlimAdAgree.name()	,
                (adPushCheckBox != null && adPushCheckBox.isChecked()) ? "Y" : "N"));
        // The outcome comes back through agreementCallback as success, failure or an error code.
        new PushAgreementHandler().sendPushAgreement(	this             ,
                dataList            ,
                agreementCallback	);
    }


    /***
     * Block to present retry dialog
     */
    public static void showRetryFromCallback(	NotiBoardActivateAgreeActivity agreeActivity    )
    {
        // A static wrapper, so the callback can open the retry dialog on the given activity.
        agreeActivity.showRetryDialog();
    }

    /***
     * Block to present error code
     */
    public static void showErrorCodeFromCallback(	NotiBoardActivateAgreeActivity	agreeActivity	,
                                                    String                          errorCode		)
    {
        // A static wrapper, so the callback can open the error-code dialog on the given activity.
        agreeActivity.showErrorCodeDialog(errorCode);
    }

    /***
     * Block to retry push agreement
     */
    public static void retryPushAgreement(	NotiBoardActivateAgreeActivity	activity )
    {
        // Called from the retry dialog's positive button.
        activity.sendPushAgreement();
    }

    /***
     * Block to show error code
     */
    public final void showErrorCodeDialog(	String errorCode    )
    {
        try
        {
            // The code is parsed to an int before being formatted into the message. A non-numeric
            // code throws here, the exception is logged, and no dialog appears.
            int errorCodeInt = Integer.parseInt(errorCode);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(  true)
                    .setMessage(String.format(  getString(R.string.PUSH_SETT_POPU_DES02),
                                                                errorCodeInt				)	)
                    .setPositiveButton( 	getString(R.string.COMMON_BTN_CLOSE),
                            new DialogInterface.OnClickListener()
                            {
                                 @Override
                                 public void onClick(	DialogInterface dialog,
                                                         int id               	)
                                 {
                                     // Closing the dialog clears the id token, turns the
                                     // notification setting off and sets
                                     // KEY_GCM_GOOGLE_ERROR_OCCURED to true.
                                     NotiboardPrefs.setIdToken(	getApplicationContext(),
                                             null	);
                                     AzHandler.getInstance().updateNotiSetting(false);
                                     PreferenceStore store = new PreferenceStore();
                                     store.putBoolean(	getApplicationContext(),
                                                     "KEY_GCM_GOOGLE_ERROR_OCCURED",
                                             true				);
                                     dialog.dismiss();
                                 }
                             }                                                                               );
            Dialog dialog = builder.create();
            // Cancelling with back only dismisses the dialog, so the cleanup in the close button
            // does not run.
            dialog.setOnCancelListener( new DialogInterface.OnCancelListener()
                                        {
                                            @Override
                                            public void onCancel(DialogInterface dialog)
                                            {
                                                dialog.dismiss();
                                            }
                                        } );
            // Outside touches are ignored, so the dialog ends only through the close button or
            // back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        catch(Exception e)
        {
            logError(	logTag  ,
                    e   	);
        }
    }

    /***
     * Block to show retry
     */
    public final void showRetryDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(  true					)
                .setTitle(	R.string.COMMON_TTL_ERROR	)
                .setMessage(R.string.PUSH_SETT_POPU_DES01)
                .setNegativeButton( 	R.string.COMMON_BTN_NO,
                        new DialogInterface.OnClickListener()
                        {
                             @Override
                             public void onClick(	DialogInterface dialog,
                                                     int id                   )
                             {
                                 // Declining retry clears the token and turns the setting off. The
                                 // start button was already re-enabled before this dialog
                                 // appeared.
                                 dialog.dismiss();
                                 NotiboardPrefs.setIdToken(	getApplicationContext(),
                                         null                                );
                                 AzHandler.getInstance().updateNotiSetting(false);
                             }
                         }
                                             )
                .setPositiveButton(	getString(R.string.COMMON_BTN_RETRY),
                        new DialogInterface.OnClickListener()
                        {
                             @Override
                             public void onClick(	DialogInterface dialog,
                                                     int id                  )
                             {
                                 dialog.dismiss();
                                 // Retry sends again through sendPushAgreement, which checks the
                                 // network and may open this dialog again.
                                 retryPushAgreement(NotiBoardActivateAgreeActivity.this);
                             }
                         }    );
        Dialog dialog = builder.create();
        // Only the buttons or back can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        try
        {
            dialog.show();
            // The previous toast is cancelled so that repeated retries do not queue up toasts.
            if (toast != null)
            {
                toast.cancel();
            }
            toast = Toast.makeText( 	getApplicationContext()                     ,
                    getString(R.string.PUSH_SETT_POPU_TOAST01)	,
                    Toast.LENGTH_SHORT							);
            // The toast sits bottom-center, offset 10 from the bottom edge.
            toast.setGravity(	Gravity.BOTTOM | Gravity.CENTER,
                    0                              				,
                    10                          				);
            toast.show();
        }
        catch(Exception e)
        {
            // Exceptions from showing the dialog or the toast are logged and swallowed.
            logError(	logTag  ,
                    e   	);
        }
    }

    public static void logError(	String      TAG     ,
                                    Throwable   e       )
    {
        // Shared by every catch block in this class; it passes the tag and throwable to
        // Logger2.error.
        Logger2.error( TAG, e );
    }
}
