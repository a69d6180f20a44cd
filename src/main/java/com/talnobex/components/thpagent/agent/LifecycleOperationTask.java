/*
 * Runs one trusted-application lifecycle operation (get device info, install, personalize or
 * uninstall) on a background thread and delivers the resulting Outcome to the listener for that
 * use case on the main looper. A static factory stores the one listener; doInBackground then picks
 * a TEE client from stored preferences and the configured mode, loads it through Teec
 * (bootstrapping the SDTA when TALNOBEX_TEE is loaded), registers the TA managers that supply
 * command payloads, and dispatches on the configured use case. Each phase fetches a payload by key
 * from taManagers, using a parameter map that grows as TEE responses come back, and passes it to
 * sdtaHelper for execution. The loaded client lives in a static field shared by every task, so a
 * later task can skip reinitialization. After a successful install, activation timestamps kept in
 * SharedPreferences decide whether an activation or reactivation is logged.
 */
package com.talnobex.components.thpagent.agent;

import static com.talnobex.components.thpagent.agent.LogLevel.DEBUG;
import static com.talnobex.components.thpagent.agent.LogLevel.ERROR;
import static com.talnobex.components.thpagent.agent.LogLevel.INFO;
import static com.talnobex.components.thpagent.agent.LogLevel.TRACE;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;

import com.velvefen.pcd.util.asn1.BERDecodingException;
import com.talnobex.asn1types.gp.SDLifecycleState;
import com.talnobex.asn1types.gp.UUID;
import com.talnobex.asn1types.gp.constants.WellKnownSDLifecycleStates;
import com.talnobex.asn1types.gp.cryptographicdata.UnblockSDResponseCryptoData;
import com.talnobex.asn1types.gp.securitycontainer.getsddefreq.GetSdDefReqSecurityContainer;
import com.talnobex.asn1types.gp.securitycontainer.getsddefresp.GetSdDefRespSecurityContainer;
import com.talnobex.asn1types.gp.securitycontainer.gettadefresp.GetTaDefRespSecurityContainer;
import com.talnobex.asn1types.gp.securitydomain.getsddefcmdresp.GetSdDefCmdRespSecurityDomain;
import com.talnobex.asn1types.gp.trustedapplication.Version;
import com.talnobex.components.thpagent.R;
import com.talnobex.components.thpagent.api.DeviceInfo;
import com.talnobex.components.thpagent.api.remotelogger.RemoteLogger;
import com.talnobex.components.thpagent.api.tamanager.TAManager;
import com.talnobex.components.thpagent.event.EventType;
import com.talnobex.components.thpagent.event.GetDeviceInfoOutcome;
import com.talnobex.components.thpagent.event.Outcome;
import com.talnobex.components.thpagent.exception.OutcomeException;
import com.talnobex.components.thpagent.exception.SDKException;
import com.talnobex.components.thpagent.exception.TEEUnavailableException;
import com.talnobex.components.thpagent.listener.GetDeviceInfoListener;
import com.talnobex.components.thpagent.listener.InstallTAListener;
import com.talnobex.components.thpagent.listener.PersonalizeTAListener;
import com.talnobex.components.thpagent.listener.UninstallTAListener;
import com.talnobex.teec4java.Teec;
import com.talnobex.teec4java.values.TeeErrors;
import com.talnobex.utils.ASN1Utils;
import com.talnobex.utils.HexUtils;
import com.talnobex.utils.httpclient.AndroidHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.annotation.SuppressLint;

class LifecycleOperationTask extends AsyncTask<Void, Void, Outcome> {
    static String LOG_TAG = "THPAGENT";
    private static final String ISO_8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Native return code attached to the TEEUnavailableException that initializeTEE throws when
     * Teec.loadTeec yields NO_TEE_CLIENT_USED.
     */
    static final Long TEE_INIT_FAILED = 0x6665L;
    /**
     * Process-wide record of the client most recently loaded by any task. doInBackground compares
     * it with the stored choice to decide whether to reload, and installTA, getDeviceInfo and
     * setupSDTA branch on it. Only initializeTEE and clearInitializedTEE change it.
     */
    private static TEEClients initializedTEE = TEEClients.NO_TEE_CLIENT_USED;
    /**
     * Set by installTA only after it unblocks the L2 SD; installTA then writes the
     * first-activation time and SUID itself, so doInBackground skips its own activation
     * bookkeeping when this is true.
     */
    private boolean performedUnblock = false;
    /**
     * Filled by installTA on the TALNOBEX_TEE path from the L2 SD definition response and read
     * when the activation record for that client is built.
     */
    private UUID talnobexTeeSUID = null;
    /**
     * True when the blob reference is null or does not split on "_" into exactly two parts;
     * configureTAManagers then refuses use cases that need the TA bundle.
     */
    private final boolean blobNull;
    private final ConnectionParameters authTokenServiceConnectionParams;
    private final RemoteLogger remoteLogger;
    private final TAManager customTAManager;
    private final SharedPreferences sharedPreferences;
    private final ConnectionParameters devCertsRepoConnectionParams;
    private final ConnectionParameters tamv2ConnectionParams;
    /**
     * Second half of the blob reference; it names the raw bundle resources and becomes TA_UUID in
     * every payload map. It is null for device-info tasks.
     */
    private final String tauuid;
    private final Configuration configuration;
    private PersonalizeTAListener personalizeTAListener;
    /**
     * Version reported by Get TA Definition when the TA is already present. doInBackground copies
     * it into an outcome that carries no version of its own.
     */
    private Long installedTAVersion;
    private InstallTAListener installTAListener;
    private UninstallTAListener uninstallTAListener;
    private GetDeviceInfoListener getDeviceInfoListener;
    /**
     * Held weakly so a finished task does not keep the context alive; doInBackground throws if it
     * has been cleared, and onPostExecute then delivers nothing.
     */
    private final WeakReference<Context> context;
    private final Logger log;
    /**
     * Not final so setSdtaHelper can replace the default helper before the task runs; every TEE
     * command and every session close go through this one instance.
     */
    private SDTAHelper sdtaHelper;
    /**
     * Starts empty and is filled by configureTAManagers; payload lookups ask the managers in the
     * order they were added.
     */
    private final TAManagers taManagers;
    /**
     * Marks that doInBackground already posted the outcome, so onPostExecute does not notify the
     * listener a second time.
     */
    private boolean eventFired = false;
    private AndroidHttpClient client;


    private LifecycleOperationTask(final String blobReference,
                                   final WeakReference<Context> context,
                                   final Configuration configuration,
                                   final ConnectionParameters tamv2ConnectionParams,
                                   final ConnectionParameters authTokenServiceConnectionParams,
                                   final ConnectionParameters devCertsRepoConnectionParams,
                                   final TAManager customTAManager,
                                   final RemoteLogger remoteLogger,
                                   final SharedPreferences sharedPreferences,
                                   final AndroidHttpClient client) {
        this.context = context;
        // Example: "name_uuid" splits into two parts and tauuid becomes "uuid"; "a_b_c" gives
        // three parts and an empty string gives one, so both leave tauuid null and blobNull true.
        final  String[] tmp = blobReference != null ? blobReference.split("_") :new String[0];
        final boolean hasUUID = (blobReference != null && tmp.length == 2);
        if (hasUUID) {
            tauuid = tmp[1];
            blobNull = false;
        } else {
            tauuid = null;
            blobNull = true;
        }
        this.configuration = configuration;
        this.tamv2ConnectionParams = tamv2ConnectionParams;
        this.authTokenServiceConnectionParams = authTokenServiceConnectionParams;
        this.devCertsRepoConnectionParams = devCertsRepoConnectionParams;
        // The log level and use case come from configuration, so configuration must not be null.
        this.log = new Logger(this.configuration.getLogLevel(), LOG_TAG, this.configuration.getUseCase());
        this.sdtaHelper = new TalnobexSDTAHelper(log);
        // Created empty here; nothing is registered until doInBackground calls
        // configureTAManagers.
        this.taManagers = new TAManagers(this.configuration);
        this.customTAManager = customTAManager;
        this.remoteLogger = remoteLogger;
        this.sharedPreferences = sharedPreferences;
        this.client = client;
    }

    public static LifecycleOperationTask buildGetDeviceInfoTask(
            final WeakReference<Context> context,
            final GetDeviceInfoListener getDeviceInfoListener,
            final Configuration configuration,
            final ConnectionParameters tamv2ConnectionParams,
            final ConnectionParameters authTokenServiceConnectionParams,
            final ConnectionParameters devCertsRepoConnectionParams,
            final TAManager customTAManager,
            final SharedPreferences preferences,
            final AndroidHttpClient client) {
        // Device-info tasks pass no blob reference and no remote logger, so tauuid stays null and
        // TA_UUID is left out of every payload map.
        final LifecycleOperationTask task = new LifecycleOperationTask(null, context, configuration,
                tamv2ConnectionParams, authTokenServiceConnectionParams, devCertsRepoConnectionParams,
                customTAManager,
                null,
                preferences,
                client);
        // Only the listener matching the use case is set; fireEvent looks at the configured use
        // case, so a listener stored for another case is never called.
        task.getDeviceInfoListener = getDeviceInfoListener;
        return task;
    }

    public static LifecycleOperationTask buildInstallTATask(final String blobReference,
                                                            final WeakReference<Context> context,
                                                            final InstallTAListener installTAListener,
                                                            final Configuration configuration,
                                                            final ConnectionParameters tamv2ConnectionParams,
                                                            final ConnectionParameters authTokenServiceConnectionParams,
                                                            final ConnectionParameters devCertsRepoConnectionParams,
                                                            final TAManager customTAManager,
                                                            final RemoteLogger remoteLogger,
                                                            final SharedPreferences preferences,
                                                            final AndroidHttpClient client) {
        final LifecycleOperationTask task = new LifecycleOperationTask(blobReference, context,
                configuration, tamv2ConnectionParams, authTokenServiceConnectionParams,
                devCertsRepoConnectionParams, customTAManager,
                remoteLogger,
                preferences,
                client);
        task.installTAListener = installTAListener;
        return task;
    }

    /**
     * A fresh map is built per operation, so keys added during one phase never reach another
     * operation. Base64.DEFAULT wraps lines and ends with a line break, unlike the NO_WRAP
     * encodings used for some later entries.
     */
    private Map<String, String> buildMapWithPackageNameAndTaUUID(final Context context) {
        final Map<String, String> map = new HashMap<>();
        if (tauuid != null) {
            map.put("TA_UUID", Base64.encodeToString(HexUtils.toByteArray(tauuid), Base64.DEFAULT));
        }
        map.put("APP_PACKAGE_NAME", context.getPackageName());
        return map;
    }

    public static LifecycleOperationTask buildPersonalizeTATask(final String blobReference,
                                                                final WeakReference<Context> context,
                                                                final PersonalizeTAListener listener,
                                                                final Configuration configuration,
                                                                final ConnectionParameters tamv2ConnectionParams,
                                                                final ConnectionParameters authTokenServiceConnectionParams,
                                                                final ConnectionParameters devCertsRepoConnectionParams,
                                                                final TAManager customTAManager,
                                                                final RemoteLogger remoteLogger,
                                                                final SharedPreferences preferences,
                                                                final AndroidHttpClient client) {
        final LifecycleOperationTask task = new LifecycleOperationTask(blobReference, context,
                configuration, tamv2ConnectionParams, authTokenServiceConnectionParams,
                devCertsRepoConnectionParams, customTAManager, remoteLogger, preferences, client);
        task.personalizeTAListener = listener;
        return task;
    }

    public static LifecycleOperationTask buildUninstallTATask(final String blobReference,
                                                              final WeakReference<Context> context,
                                                              final UninstallTAListener uninstallTAListener,
                                                              final Configuration configuration,
                                                              final ConnectionParameters tamv2ConnectionParams,
                                                              final ConnectionParameters authTokenServiceConnectionParams,
                                                              final ConnectionParameters devCertsRepoConnectionParams,
                                                              final TAManager customTAManager,
                                                              final RemoteLogger remoteLogger,
                                                              final SharedPreferences preferences,
                                                              final AndroidHttpClient client) {
        final LifecycleOperationTask task = new LifecycleOperationTask(blobReference, context, configuration,
                tamv2ConnectionParams, authTokenServiceConnectionParams,
                devCertsRepoConnectionParams, customTAManager, remoteLogger, preferences, client);
        task.uninstallTAListener = uninstallTAListener;
        return task;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public Outcome doInBackground(final Void... voids) {
        // Stays null if the use-case switch matches nothing; the check after the try block turns
        // that into an SDKException outcome.
        Outcome finalOutcome = null;
        final long startTimestamp = System.currentTimeMillis();
        final Context context = this.context.get();
        if (context == null) {
            throw new RuntimeException("Android context appears to have been garbage collected!");
        }
        if (log.isLoggable(LogLevel.DEBUG)) {
            log.debug("THPAGENT_BRANCH " + context.getResources().getString(R.string.branch));
            log.debug("THPAGENT_REVISION " + context.getResources().getInteger(R.integer.revision));
        }

        // The stored client choice from an earlier run; it is compared below with the client
        // already loaded in this process.
        final TEEClients teecChoice = configuration.getTeecChoice(sharedPreferences);
        final UseCases useCase = configuration.getUseCase();
        if (log.isLoggable(LogLevel.TRACE)) {
            log.trace("TEEC choice before calling loadTeec is " + teecChoice);
        }

        // initialize the correct TEE

        final String packageLevelLibPath = context.getApplicationInfo().nativeLibraryDir;
        final String packageLevelDataPath = context.getFilesDir().getAbsolutePath();


        try {
            TEEMode teeMode = configuration.getTeeMode();
            if (log.isLoggable(LogLevel.TRACE)) {
                log.trace("initialized TEE: %s, requested TEE: %s", initializedTEE.name(), teeMode);
            }
            // Reloads when nothing is loaded yet, when FALLBACK mode is configured, or when the
            // loaded client differs from the stored one. Example: TALNOBEX_TEE loaded but WHITEBOX
            // stored leads to a reload; TALNOBEX_TEE loaded and stored in TEE mode reuses it.
            if (initializedTEE == TEEClients.NO_TEE_CLIENT_USED
                    || configuration.getTeeMode() == TEEMode.FALLBACK
                    || initializedTEE != teecChoice) {
                if (log.isLoggable(LogLevel.TRACE)) {
                    log.trace("initializing TEE: teechoice = %s, libpath = %s, datapath = %s", teeMode, packageLevelLibPath, packageLevelDataPath);
                }
                // check whether a TEE choice was stored in Shared Preferences

                final TEEClients previousTEEChoice = configuration.getTeecChoice(sharedPreferences);

                // Case-1 :
                // If there is SWP teec choice and app developer is trying to switch into TEE Mode (via TEE mode) then ignore that decision
                // Case-2 :
                // If there is no previous choice and app developer has requested TEE, then go ahead in TEE Mode


                if (previousTEEChoice == TEEClients.WHITEBOX || previousTEEChoice == TEEClients.WHITEBOX_2) {
                    //Update local variable teeMode to SWP and keep the previous TEE choice, ignoring anything developer has asked for
                    log.debug("TEE Choice found in Shared Preferences was SWP, so we will retain SWP, ignoring anything the developer requested in their installOrUpdateTA(teeMode) argument.");
                    // A stored WHITEBOX or WHITEBOX_2 choice forces SWP mode, so the loaded client
                    // stays the same between runs.
                    teeMode = TEEMode.SWP;
                } else if (previousTEEChoice == TEEClients.TALNOBEX_TEE || previousTEEChoice == TEEClients.HUAWEI_TEE) {
                    //Local variable teeMode as TEEMode
                    log.debug("TEE Choice found in Shared Preferences was TEE, so we will retain TEE, ignoring anything the developer requested in their installOrUpdateTA(teeMode) argument.");
                    // A stored TALNOBEX_TEE or HUAWEI_TEE choice forces TEE mode whatever the
                    // configuration asks for.
                    teeMode = TEEMode.TEE;
                } else {
                    //Initiate TEE with the new teeMode specified by developer
                    log.debug("No TEE Choice found in Shared Preferences, continue with " + teeMode);
                }

                // Managers are registered before loading because initializeTEE needs the SDTA, LTA
                // and GETAT binaries from them on the TALNOBEX_TEE path; SWP loads without them.
                if (teeMode != TEEMode.SWP) {
                    try {
                        configureTAManagers(context, configuration.getUseCase());
                    } catch (final OutcomeException e) {
                        // Returns early without posting; eventFired stays false, so onPostExecute
                        // delivers this outcome, and the finally block still closes the SDTA
                        // session.
                        finalOutcome = e.toOutcome(TEEClients.NO_TEE_CLIENT_USED);
                        return finalOutcome;
                    }
                }
                // A failure to load throws OutcomeException, which the outer catch turns into an
                // outcome tagged with whatever client is then loaded.
                initializeTEE(context, teeMode, packageLevelLibPath, packageLevelDataPath);
            } else {
                if (log.isLoggable(LogLevel.TRACE)) {
                    log.trace("not initializing TEE");
                }
                // When reusing a client, managers are registered for TALNOBEX_TEE and HUAWEI_TEE,
                // and for any other non-whitebox client unless SWP was requested. Example:
                // WHITEBOX loaded means no managers are added.
                if (initializedTEE == TEEClients.TALNOBEX_TEE || initializedTEE == TEEClients.HUAWEI_TEE
                        || (initializedTEE != TEEClients.WHITEBOX && initializedTEE != TEEClients.WHITEBOX_2
                        && teeMode != TEEMode.SWP)) {
                    configureTAManagers(context, configuration.getUseCase());
                }
            }

            // There is no default branch; an unmatched use case leaves finalOutcome null.
            switch (useCase) {
                case PERSONALIZE_TA:
                case UNINSTALL_TA:
                    // Personalize and uninstall only work on an already loaded Talnobex TEE. For
                    // any other client they fail with "not installed yet" and send no command.
                    if (initializedTEE != TEEClients.TALNOBEX_TEE) {
                        final IllegalStateException e = new IllegalStateException("the TA has not been installed yet");
                        throw new OutcomeException(e);
                    }
                    // The cases share a label so the installed-client check above runs once for
                    // both.
                    if (UseCases.PERSONALIZE_TA.equals(useCase)) {
                        finalOutcome = personalizeTA(context);
                    } else {
                        finalOutcome = uninstallTA(context);
                    }
                    break;
                case INSTALL_TA:
                    finalOutcome = installTA(context);
                    break;
                case GET_DEVICE_INFO:
                    finalOutcome = getDeviceInfo(context);
                    break;
            }
        } catch (final OutcomeException e) {
            log.error("error while executing %s. Message: %s", useCase.getLifecycleOperation(),
                    e.getMessage());
            log.logException(e, ERROR);
            finalOutcome = e.toOutcome(initializedTEE);
        } finally {
            // Runs on success, failure and the early return alike, so no SDTA session stays open
            // after the operation.
            sdtaHelper.closeSessionToSDTA();
        }

        if (finalOutcome == null) {
            // This path returns before fireEvent, so onPostExecute delivers the outcome.
            final AssertionError err = new AssertionError("finalOutcome is not supposed to be null at this point");
            return new Outcome(new SDKException("Unexpected state", err));
        } else if (finalOutcome.getTaVersion() == null) {
            // Personalize and uninstall report an unknown version; the installed version fills the
            // gap only when installTA found the TA already present.
            finalOutcome.setTaVersion(installedTAVersion);
        }

        final EventType eventType = finalOutcome.getEventType();

        if (log.isLoggable(INFO)) {
            log.info("%s finished with outcome (%s) being delivered to callback",
                    useCase.name().replace("_", " "), eventType.name());
        }

        if (EventType.SUCCESSFUL != finalOutcome.getEventType()) {
            log.error(finalOutcome.getException(), "ERROR");
        }

        // The listener is notified before activation logging, so network logging neither delays
        // the callback nor changes the outcome it receives.
        fireEvent(context, finalOutcome);
        eventFired = true;

        final long endTimestamp = System.currentTimeMillis();
        final long totalTimeMs = endTimestamp - startTimestamp;
        if (log.isLoggable(LogLevel.TRACE)) {
            log.trace("%s took %d ms", useCase.getLifecycleOperation(), totalTimeMs);
        }

        // It's a reactivation only if
        // the usecase is install TA
        // the oucome is a success
        // the L2 SD has not just been unblocked
        if (useCase == UseCases.INSTALL_TA
                && finalOutcome.getEventType() == EventType.SUCCESSFUL
                && !performedUnblock) {
            // Activation is tracked per client and per TA: ActivationHelper derives the preference
            // keys from both.
            final TEEClients teeClient = finalOutcome.getTeeClient();
            final ActivationHelper helper = new ActivationHelper(teeClient, tauuid);
            final String firstActivationKey = helper.getFirstActivationKey();
            final String lastActivationKey = helper.getLastActivationKey();
            if (log.isLoggable(LogLevel.TRACE)) {
                log.trace("generated first activation action key for this ta/TEE mode: %s", firstActivationKey);
                log.trace("generated last activation action key for this ta/tee mode: %s", lastActivationKey);
            }
            // A stored value of 0, the default when the key is absent, means that event was never
            // recorded.
            final long lastActivation = sharedPreferences.getLong(lastActivationKey, 0L);
            final long firstActivation = sharedPreferences.getLong(firstActivationKey, 0L);
            ActivationAction action = null;
            // With no first activation stored, WHITEBOX gets an activation and TALNOBEX_TEE gets
            // a reactivation. Any other client records nothing.
            if (firstActivation == 0L) {
                // never activated
                switch (finalOutcome.getTeeClient()) {
                    case WHITEBOX:
                        if (log.isLoggable(LogLevel.TRACE)) {
                            log.trace("this %s app has never been activated", finalOutcome.getTeeClient().getInternalName());
                        }
                        action = ActivationAction.ACTIVATE;
                        break;
                    // For TALNOBEX_TEE with no first activation stored and no unblock in this run,
                    // the SD was unblocked in an earlier run, so a reactivation is logged rather
                    // than a first activation.
                    case TALNOBEX_TEE:
                        if (log.isLoggable(LogLevel.TRACE)) {
                            log.trace("it seems this %s app has never been activated, but the L2 SD was unblocked, so activation must have happened sometime in the past so a reactivation will be logged instead",
                                    finalOutcome.getTeeClient().getInternalName());
                        }
                        action = ActivationAction.REACTIVATE;
                        break;
                    // WHITEBOX_2, HUAWEI_TEE and any other client leave action null, so nothing is
                    // logged or stored.
                    default:
                        break;
                }

            } else {
                // already activated: does it need to be reactivated?
                if (log.isLoggable(LogLevel.TRACE)) {
                    log.trace("this %s app has already been activated. Does it need to be reactivated?", finalOutcome.getTeeClient().getInternalName());
                }
                final long reactivationTS;
                if (lastActivation == 0L) {
                    // never reactivated: the first activation timestamp is used as the base for the reactivation check
                    if (log.isLoggable(LogLevel.TRACE)) {
                        log.trace("this %s app has never been reactivated. Was it first activated more than %d days ago?", finalOutcome.getTeeClient().getInternalName(), 30);
                    }
                    // With no reactivation stored, the 30-day window is measured from the first
                    // activation.
                    reactivationTS = firstActivation;
                } else {
                    // has been reactivated at least once: is it more than 30 days old?
                    if (log.isLoggable(LogLevel.TRACE)) {
                        log.trace("this %s app has already been reactivated at least once. Was it more than %d days ago?", finalOutcome.getTeeClient().getInternalName(), 30);
                    }
                    reactivationTS = lastActivation;
                }
                final long timestampNow = System.currentTimeMillis();
                // Example: 2592000000 ms is 30 × 24 × 3600 × 1000. A reference time 31 days ago
                // gives about 2678400000 ms, more than the limit, so a reactivation is logged;
                // exactly 30 days is not enough because the test is strict. A clock set back makes
                // the difference negative, so nothing is logged.
                final long diffMillis = timestampNow - reactivationTS;
                // 30 days in milliseconds
                if (diffMillis > 2592000000L) {
                    if (log.isLoggable(LogLevel.TRACE)) {
                        log.trace("at least %d days have passed since activation / last reactivation", 30);
                    }
                    action = ActivationAction.REACTIVATE;
                } else {
                    if (log.isLoggable(LogLevel.TRACE)) {
                        log.trace("less than %d days have passed since activation / last reactivation. No reactivation needed", 30);
                    }
                }
            }
            // is it time to (re)activate?
            if (action != null) {
                String suid;
                // The TALNOBEX_TEE SUID comes from this run's L2 SD response; other clients read
                // it from preferences.
                if (TEEClients.TALNOBEX_TEE == finalOutcome.getTeeClient()) {
                    // Set only by installTA on the Talnobex path, which must have run for this
                    // branch to be reached.
                    suid = talnobexTeeSUID.getValueOctetsAsHexString();
                } else {
                    // An empty string is the default when no SUID has been stored for this client
                    // and TA.
                    suid = sharedPreferences.getString(helper.getSUIDKey(), "");
                }
                if ("".equals(suid)) { //NOPMD
                    // Only WHITEBOX generates a SUID; any other client with none stored is logged
                    // with an empty SUID.
                    if (TEEClients.WHITEBOX == finalOutcome.getTeeClient()) {
                        if (log.isLoggable(LogLevel.TRACE)) {
                            log.trace("no existing iSUID has been found for this app using key %s: generating a new one", helper.getSUIDKey());
                        }
                        suid = ISUIDGenerator.generate();
                        // the SUID is persisted as soon as generated
                        setPreference(helper.getSUIDKey(), suid);
                    }
                } else {
                    log.trace("existing iSUID: %s", suid);
                }
                // The pattern uses "HH", a 24-hour clock. The result is
                // formatted in the default time zone.
                final SimpleDateFormat dateFormat = new SimpleDateFormat(ISO_8601_PATTERN);
                final Date firstActivationDate;
                // Example: on the ACTIVATE path firstActivation is 0, so the reported
                // first-activation time is the present moment.
                if (firstActivation > 0L) {
                    firstActivationDate = new Date(firstActivation);
                } else {
                    firstActivationDate = new Date();
                }
                final String firstActivationTimestamp = dateFormat.format(firstActivationDate);

                try {
                    if (log.isLoggable(LogLevel.TRACE)) {
                        log.trace("logging %s activation (%s, %s, %s",
                                finalOutcome.getTeeClient().getInternalName(), action.getAction(), suid, firstActivationTimestamp);
                    }
                    // With no remote logger supplied, the record is sent through OnlineHelper
                    // using the TAM connection; otherwise one formatted line goes to the supplied
                    // logger.
                    if (remoteLogger == null) {
                        new OnlineHelper(context, configuration, action, suid, tauuid,
                                firstActivationTimestamp, finalOutcome.getTeeClient(),
                                tamv2ConnectionParams, client
                        ).log(null);
                    } else {
                        // getPackageInfo can throw NameNotFoundException; the catch below treats
                        // it like any other logging failure.
                        final String data = String.format("%s SUID: %s, taUUID: %s, appName: %s, appVersion: %s, firstActivation: %s",
                                helper.getActionLabel(action), suid, tauuid, context.getPackageName(),
                                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, firstActivationTimestamp);
                        remoteLogger.log(data);
                    }
                    if (log.isLoggable(LogLevel.TRACE)) {
                        log.trace("%s activation logged", finalOutcome.getTeeClient().getInternalName());
                    }
                    final Date loggingDate = new Date();
                    if (log.isLoggable(LogLevel.TRACE)) {
                        // Used for the trace message only; "hh" here is a 12-hour field, unlike
                        // the pattern of the logged timestamp.
                        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
                        log.trace("%s was successfully logged on %s", action.getAction(), sdf.format(loggingDate));
                    }
                    // Timestamps are stored only after logging returns, so an exception leaves the
                    // preferences untouched and the next successful install tries again.
                    final long loggingDateTimestamp = loggingDate.getTime();
                    switch (action) {
                        case ACTIVATE:
                            setPreference(firstActivationKey, loggingDateTimestamp);
                            break;
                        case REACTIVATE:
                            setPreference(lastActivationKey, loggingDateTimestamp);
                            // Reads back the key just consulted as firstActivation, which may have
                            // been written by the unblock step of installTA in an earlier run.
                            final long fa = sharedPreferences.getLong(firstActivationKey, 0L);
                            if (fa == 0L) {
                                // first activation date is missing: use the reactivation date as the first activation date
                                if (log.isLoggable(LogLevel.TRACE)) {
                                    log.trace("First activation date is missing, reactivation date will be used as first activation date");
                                }
                                // If storing fails, firstActivation stays 0. Each later install
                                // then takes the TALNOBEX_TEE reactivation branch again.
                                if (!setPreference(firstActivationKey, loggingDateTimestamp) && log.isLoggable(LogLevel.TRACE)) { //NOPMD
                                    log.trace("Unnecessary reactivations will happen until this value is stored as the first activation date");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (final Exception e) {
                    log.warn("unable to record " + finalOutcome.getTeeClient().getInternalName() +
                            " activation %s", e.getMessage());
                }
            }
        }
        return finalOutcome;
    }


    /**
     * Configures the TAManagers. The logic is based on the scenario:
     * <p/>
     * <p>0. [optional] custom (user-provided) TA Managers. These are inserted first, if they're provided, and used to retrieve all types of command payloads.
     * <p>1. TAM Servers. These also retrieve all types of command payloads
     * <p>2. TA bundle. This retrieves the TA binary in case this is requested by the use-case
     *
     * @param applicationContext an instance of Context
     * @param useCase            the use case being executed
     * @throws OutcomeException if an error occurs during the instantiation of TAManagers
     */
    private void configureTAManagers(final Context applicationContext, final UseCases useCase) throws OutcomeException {
        InputStream stream = null;
        if (customTAManager != null) {
            this.taManagers.add(customTAManager);
        }
        // Always registered, so payloads that do not come from the bundle can still be obtained
        // when there is no custom manager.
        this.taManagers.add(new NoBundleTAManager(configuration, applicationContext, client, authTokenServiceConnectionParams, devCertsRepoConnectionParams));

        if (useCase.needsBundle()) {
            if (this.blobNull) {
                // Only use cases that need the bundle reach this; a missing or malformed blob
                // reference stops them here.
                throw new Resources.NotFoundException("no TA blob reference was passed");
            }
            if (log.isLoggable(LogLevel.DEBUG)) {
                log.debug("Opening bundle %s", "ta_" + tauuid);
            }


            try {
                final String rawTABundle = "ta_"+tauuid;
                // getIdentifier returns 0 when no raw resource has that name, and
                // openRawResource(0) then throws Resources.NotFoundException, handled by the first
                // catch below.
                stream = applicationContext.getResources().openRawResource(getAuthBlobResourceIDFromString(applicationContext,rawTABundle));
                // The stream is closed in the finally block right after this constructor returns,
                // so the manager must finish reading the bundle during construction.
                this.taManagers.add(new DefaultTAManager(stream, configuration,
                        applicationContext, tamv2ConnectionParams, client));
            } catch (final Resources.NotFoundException e) {
                // With a custom manager present, a missing or unreadable bundle is tolerated and
                // that manager must supply every payload; without one, the task fails.
                if (this.customTAManager != null) { //NOPMD
                    log.debug("the TA bundle cannot be parsed (%s %s), the custom ta manager will be used to retrieve all TMF commands", e.getClass().getName(), e.getMessage());
                } else { //NOPMD
                    // the TA is not present in the APK and no custom TA Manager was provided
                    log.error("Unable to open TA blob", e);
                    throw new OutcomeException(new IOError(e), "Unable to open TA blob");
                }
            } catch (final BERDecodingException e) {
                if (this.customTAManager != null) { //NOPMD
                    if (log.isLoggable(LogLevel.DEBUG)) {
                        log.debug("the TA bundle cannot be parsed (%s %s), the custom ta manager will be used to retrieve all TMF commands", e.getClass().getName(), e.getMessage());
                    }
                } else { //NOPMD
                    final String errorMessage = "error parsing TA bundle: " + e.getMessage();
                    log.error(errorMessage, e);
                    // Keeps the BER decoding error as the cause inside an SDKException so the
                    // outcome shows why parsing failed.
                    throw new OutcomeException(new SDKException(e), errorMessage);
                }
            } catch (final IOException e) {
                if (this.customTAManager != null) { //NOPMD
                    if (log.isLoggable(LogLevel.DEBUG)) {
                        log.debug("the TA bundle cannot be parsed (%s %s), the custom ta manager will be used to retrieve all TMF commands", e.getClass().getName(), e.getMessage());
                    }
                } else { //NOPMD
                    log.error("Unable to open TA blob", e);
                    throw new OutcomeException(new IOError(e), "Unable to open TA blob");
                }
            } finally {
                // A failure while closing is ignored so it cannot hide the result of loading the
                // bundle.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (final IOException e) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * Null or empty data does nothing. Commands run in list order with labels counted from 1;
     * executeCommand throws on the first return code other than TEEC_SUCCESS, so later commands
     * are not sent.
     */
    private void invokePersonalizationCommands(final List<byte[]> personalizationData) throws OutcomeException {
        if (personalizationData != null && personalizationData.size() > 0) {
            if (log.isLoggable(DEBUG)) {
                log.debug("%d commands to execute", personalizationData.size());
            }
            int i = 1;
            for (final byte[] b : personalizationData) {
                if (log.isLoggable(INFO)) {
                    log.info("Executing command %d received from TAM Server; submitting to SDTA", i);
                }
                sdtaHelper.executeCommand(
                        b, "Store perso data " + i, TeeErrors.TEEC_SUCCESS);

                i++;
            }
        }
    }

    /**
     * Personalizes an installed TA in three steps: send Get L2 SD Definition to the TEE, forward
     * its raw response to the managers to obtain personalization commands, then run those commands
     * in order.
     */
    private Outcome personalizeTA(final Context context) throws OutcomeException {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (log.isLoggable(INFO)) {
            log.info(configuration.getUseCase().getLifecycleOperation() + " started");
        }
        final Map<String, String> map = buildMapWithPackageNameAndTaUUID(context);
        // phase 1: retrieve the Get L2 SD Definition cmd from the TA managers
        final byte[] getL2SDDefinitionCmd = taManagers.getPayload0("GET_L2_SD_DEFINITION", map);
        if (log.isLoggable(LogLevel.TRACE)) {
            log.trace("get L2 SD definition cmd from bundle:" + Base64.encodeToString(getL2SDDefinitionCmd, Base64.NO_WRAP));
        }
        if (log.isLoggable(LogLevel.DEBUG)) {
            log.debug("retrieved get L2 SD definition command from bundle, submitting to SDTA");
        }
        final ExecuteCommandResult result;
        try {
            // Only TEEC_SUCCESS is accepted, so any other code surfaces as OutcomeException.
            result = sdtaHelper.executeCommand(getL2SDDefinitionCmd, GetSdDefRespSecurityContainer.class, "Get L2 SD Definition", TeeErrors.TEEC_SUCCESS);
        } catch (final OutcomeException e) {
            // An ITEM_NOT_FOUND native code means the L2 SD for this TA is absent, and it is
            // reported as a missing TA instead of the raw TEE error.
            if (e.getCause() instanceof TEEUnavailableException
                    && ((TEEUnavailableException) e.getCause()).getNativeReturnCode().intValue() == TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND.getValue()) {
                throw new OutcomeException(new IllegalStateException("The TA to personalize could not be found"), "The TA to personalize could not be found");
            }
            throw e;
        }
        final GetSdDefRespSecurityContainer getL2SDDefinitionResp = (GetSdDefRespSecurityContainer) result.getDecodedResult();
        // The raw response bytes, not the decoded container, are what the managers receive for
        // building personalization data.
        map.put("PERSONALIZATION_REQ_PAYLOAD", Base64.encodeToString(result.getRawResult(), Base64.DEFAULT));

        // phase 2: retrieve the personalization commands from the TA managers
        final List<byte[]> personalizationData = taManagers.getPayload("PERSONALIZATION_DATA", map);

        // phase 3: invoke the received commands
        invokePersonalizationCommands(personalizationData);
        // if a command fails, executeCommand throws an OutcomeException with the cause and message
        return new Outcome(TEEClients.TALNOBEX_TEE, Outcome.TA_VERSION_UNKNOWN);
    }

    /**
     * Installs a TA. With the Huawei TEE the TA file is copied to the app's files directory; with the Talnobex TEE
     * the OTA subsystem is used:
     * <p/>
     * <p>1. Send Get L1 SD Definition; install the L1 SD if it is missing
     * <p>2. Send Get L2 SD Definition; install the L2 SD if it is missing
     * <p>3. Unblock the L2 SD if it is blocked, otherwise check whether the TA is already installed
     * <p>4. Store the L2Perso key, if provided, and install the device certificate if necessary
     * <p>5. Install the TA, or update it if the bundled version is newer
     *
     * @param context an instance of Context
     * @return an Outcome indicating the result of a TA install call
     * @throws OutcomeException if a command cannot be retrieved or executed
     */
    private Outcome installTA(final Context context) throws OutcomeException {
        // The HUAWEI_TEE client installs by copying the bundled TA file into the app's files
        // directory; no SDTA commands are sent.
        if (initializedTEE == TEEClients.HUAWEI_TEE) {
            final InputStream in;
            FileOutputStream fos = null;
            try {
                final String fileName = "it_" + tauuid;
                // Requires tauuid of at least 32 characters. Example:
                // "00112233445566778899aabbccddeeff" becomes
                // "00112233-4455-6677-8899-aabbccddeeff.sec". A null or shorter tauuid throws a
                // runtime exception that the IOException handler does not catch.
                final String secFileName =
                        tauuid.substring(0, 8) + "-" +
                        tauuid.substring(8, 12) + "-" +
                        tauuid.substring(12, 16) + "-" +
                        tauuid.substring(16,20) + "-" +
                        tauuid.substring(20,32) + ".sec";
                // The source is the raw resource named "it_" plus the TA UUID, looked up by name.
                final Integer rawID = getAuthBlobResourceIDFromString(context,fileName);
                in = context.getResources().openRawResource(rawID);
                File ofile = new File(context.getFilesDir().getAbsolutePath() + File.separator + secFileName);
                // Copies only when the target is missing or empty; a non-empty file already
                // present is kept as it is.
                if (!ofile.exists() || ofile.length() == 0) {
                    fos = new FileOutputStream(ofile);

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    in.close();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An I/O failure returns an error outcome and skips storing the client choice
                // below.
                return new Outcome(e, TEEClients.HUAWEI_TEE);
            }

            // Storing the client makes later runs keep HUAWEI_TEE through the stored-choice check
            // in doInBackground.
            configuration.setTeecChoice(sharedPreferences, initializedTEE);
            return new Outcome(TEEClients.HUAWEI_TEE, Outcome.TA_VERSION_UNKNOWN);
        } else if (initializedTEE == TEEClients.TALNOBEX_TEE) {
            final Map<String, String> map = buildMapWithPackageNameAndTaUUID(context);
            // phase 1: decide if the decryption key was provided externally.
            // If it is available, then it means that an encrypted TA is being installed
            final byte[] encryptedDecryptionKey = taManagers.getPayload0("ENCRYPTED_DECRYPTION_KEY", map);
            final boolean TAisEncrypted;
            if (encryptedDecryptionKey == null) {
                TAisEncrypted = false;
                if (log.isLoggable(DEBUG)) {
                    log.debug("No encrypted decryption key - signed TA installation");
                }
            } else {
                map.put("ENCRYPTED_DECRYPTION_KEY", Base64.encodeToString(encryptedDecryptionKey, Base64.DEFAULT));
                TAisEncrypted = true;
                if (log.isLoggable(DEBUG)) {
                    log.debug("Encrypted decryption key found - encrypted TA installation");
                }
            }

            // phase 2: retrieve the Get L1 SD Definition cmd from the TA managers
            final byte[] getL1SdDefinition = taManagers.getPayload0("GET_L1_SD_DEFINITION", map);
            // The SD UUID is read from the command request itself, before anything is sent to the
            // TEE.
            map.put("L1_UUID", getBase64SDUuid(getL1SdDefinition));
            // phase 3: execute this command in the TEE
            final ExecuteCommandResult result =
                    sdtaHelper.executeCommand(getL1SdDefinition, "Get L1 SD Definition", TeeErrors.TEEC_SUCCESS, TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND);
            // phase 4: retrieve the Get L2 SD Definition cmd from the TA managers
            final byte[] getL2SdDefinition = taManagers.getPayload0("GET_L2_SD_DEFINITION", map);

            final boolean installL2SD;
            GetSdDefRespSecurityContainer getL2Resp = null;
            // A missing L1 SD implies the L2 SD must be installed too, and getL2Resp stays null
            // until the L2 definition is fetched again after installation.
            if (TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND == result.getReturnName()) {
                // L1 SD not installed!
                if (log.isLoggable(INFO)) {
                    log.info("L1 SD is not installed, installing...");
                }
                installL2SD = true;
                final byte[] installL1SdCmdreq = taManagers.getPayload0("INSTALL_L1_SD", map);
                sdtaHelper.executeCommand(installL1SdCmdreq, "Install L1 SD", TeeErrors.TEEC_SUCCESS);
            } else {
                if (log.isLoggable(DEBUG)) {
                    log.debug("L1 SD is already installed");
                }
                if (log.isLoggable(DEBUG)) {
                    log.debug("checking if L2 SD exists...");
                }
                // ITEM_NOT_FOUND is accepted here too; otherwise the decoded response is reused
                // below instead of querying again.
                final ExecuteCommandResult executeCommandResult = sdtaHelper.executeCommand(getL2SdDefinition, GetSdDefRespSecurityContainer.class, "Get L2 SD Definition", TeeErrors.TEEC_SUCCESS, TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND);
                getL2Resp = (GetSdDefRespSecurityContainer) executeCommandResult.getDecodedResult();
                if (TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND == executeCommandResult.getReturnName()) {
                    // L2 SD not preset
                    if (log.isLoggable(DEBUG)) {
                        log.debug("L2 SD is not present");
                    }

                    installL2SD = true;
                } else {
                    installL2SD = false;
                }
            }
            // this is the same on all cases
            map.put("L2_UUID", getBase64SDUuid(getL2SdDefinition));
            final GetSdDefRespSecurityContainer getL2SDResp;
            if (installL2SD) {
                // phase 5: retrieve the Install L2 command from the TA managers
                final byte[] installL2Req = taManagers.getPayload0("INSTALL_L2_SD", map);
                sdtaHelper.executeCommand(installL2Req, "Install L2 SD", TeeErrors.TEEC_SUCCESS);
                // After installing, the definition is fetched again with only TEEC_SUCCESS
                // accepted, so the SUID and lifecycle state below come from the new SD.
                getL2SDResp = (GetSdDefRespSecurityContainer) sdtaHelper.executeCommand(getL2SdDefinition, GetSdDefRespSecurityContainer.class, "Get L2 SD Definition", TeeErrors.TEEC_SUCCESS).getDecodedResult();
            } else {
                getL2SDResp = getL2Resp;
            }
            // phase 6: extract the SUID and magic bytes from the L2 SD definition response
            final GetSdDefCmdRespSecurityDomain getL2SDRespSD = getL2SDResp.getContainerContent().getCmdRespPayload().getGetSdDefCmdRespSecurityDomain();
            final UnblockSDResponseCryptoData unblockSDResponseCryptoData = getL2SDRespSD.getEmbeddedSecurityContainer().getSecurityContainer().getContainerContent().getCommandResponse().getCryptoData().getUnblockSDResponseCryptoData();
            // Stored for activation logging in doInBackground, which needs it on every successful
            // Talnobex install.
            this.talnobexTeeSUID = unblockSDResponseCryptoData.getSuid().getUUID();
            map.put("DEVICE_SUID", Base64.encodeToString(talnobexTeeSUID.getValueOctets(), Base64.DEFAULT));
            // getAndInstallDevCertIfNecessary may overwrite this entry and DEVICE_SUID with values
            // from the device information.
            map.put("CERTIFICATE_PATH", unblockSDResponseCryptoData.getMagicBytes().toString());

            // Encoded with NO_WRAP here; the encrypted-update path replaces it with a DEFAULT
            // encoding before asking for the decryption key.
            map.put("UNBLOCK_REQ_PAYLOAD", Base64.encodeToString(getL2SDResp.toByteArray(), Base64.NO_WRAP));

            final byte[] getTAVersion = taManagers.getPayload0("GET_TA_VERSION", map);
            // The payload is read as a signed big-endian integer: bytes 0x01 0x00 give 256, stored
            // as "256". Later steps parse it with Integer.parseInt, so a value outside the int
            // range fails there.
            final BigInteger jarTaVersion = new BigInteger(getTAVersion);
            map.put("BUNDLED_TA_VERSION", jarTaVersion.toString(10));
            final boolean sendUnblockCmd;
            // Any recognized state other than the three listed takes the default branch and is
            // handled like an active SD.
            switch (parseLifecycleState(getL2SDRespSD.getLifecycleState())) {
                case SD_ACTIVE_STATE:
                    if (log.isLoggable(DEBUG)) {
                        log.debug("the L2 SD is already unblocked, no need to go online");
                    }
                    sendUnblockCmd = false;
                    break;
                case SD_BLOCKED_STATE:
                    if (log.isLoggable(INFO)) {
                        log.info("the L2 SD is currently blocked: it is necessary to go online and retrieve the unblock command");
                    }
                    sendUnblockCmd = true;
                    break;
                case SD_RESTRICTED_STATE:
                    log.error("the L2 SD is in an unexpected state: RESTRICTED");
                    throw new OutcomeException(new SDKException("Illegal state: the L2 SD is in state RESTRICTED"));
                default:
                    sendUnblockCmd = false;
                    break;
            }
            final boolean taInstalledAlready;
            if (sendUnblockCmd) {
                // online retrieval needs to be performed and the unblock command needs to be retrieved

                // close the SDTA session before going online for the unblock command
                sdtaHelper.closeSessionToSDTA();

                final byte[] unblockCmd = taManagers.getPayload0("UNBLOCK_L2_SD", map);
                if (log.isLoggable(DEBUG)) {
                    log.debug("opening a session to SDTA after receiving the unblock command");
                }
                // The unblock command comes from the managers between sessions; its execution is
                // the first SDTA command after the close above.
                sdtaHelper.executeCommand(unblockCmd, "Unblock L2 SD", TeeErrors.TEEC_SUCCESS);

                // A newly unblocked SD is taken to hold no TA yet, so Get TA Definition is skipped
                // and a fresh install follows.
                taInstalledAlready = false;
                this.performedUnblock = true;
                if (log.isLoggable(INFO)) {
                    log.info("Unblock L2 SD successful");
                }
                // record the first activation and the SUID for the Talnobex TEE
                final ActivationHelper helper = new ActivationHelper(TEEClients.TALNOBEX_TEE, tauuid);
                // Stores the first-activation time and SUID at unblock time; performedUnblock
                // keeps doInBackground from recording activation a second time.
                setPreference(helper.getFirstActivationKey(), System.currentTimeMillis());
                setPreference(helper.getSUIDKey(), talnobexTeeSUID.getValueOctetsAsHexString());
            } else {
                // check if TA is installed: send the Get TA Definition TMF command
                final byte[] command = taManagers.getPayload0("GET_TA_DEFINITION", map);
                // ITEM_NOT_FOUND means the TA is absent; any other accepted code means present,
                // and its version is read from the response.
                final ExecuteCommandResult result1 = sdtaHelper.executeCommand(command, GetTaDefRespSecurityContainer.class, "Get TA Definition", TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND, TeeErrors.TEEC_SUCCESS);
                final TeeErrors errName = result1.getReturnName();
                if (TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND != errName) {
                    taInstalledAlready = true;
                    final GetTaDefRespSecurityContainer getTDResp = (GetTaDefRespSecurityContainer) result1.getDecodedResult();
                    // The encoded version is widened to long to match the Outcome version type.
                    installedTAVersion = (long) getTDResp.getContainerContent().getCmdRespPayload().getTrustedApplication().getEncodedVersion().getEncodedVersion().intValue();
                } else {
                    taInstalledAlready = false;
                }
            }

            // A null payload means no L2Perso key is configured, and the step is skipped.
            final byte[] storePersoKeyCmd = taManagers.getPayload0("STORE_PERSO_KEY", map);
            if (storePersoKeyCmd != null) {
                if (log.isLoggable(INFO)) {
                    log.info("Installing L2Perso key");
                }
                sdtaHelper.executeCommand(storePersoKeyCmd, "Store L2Perso key", TeeErrors.TEEC_SUCCESS);
            } else if (log.isLoggable(INFO)) {
                log.info("No L2Perso key to install");
            }

            // Runs on both the install and the update path, after the SD is usable and before the
            // TA command is sent.
            getAndInstallDevCertIfNecessary(context, map);

            final Outcome outcome;
            if (!taInstalledAlready) {
                if (TAisEncrypted) {
                    // TA binary decryption key is injected only if the TA is being installed
                    if (log.isLoggable(DEBUG)) {
                        log.debug("Injecting TA binary decryption key...");
                    }
                    // The decryption key must be stored before Install TA so the TEE can decrypt
                    // the binary it receives.
                    sdtaHelper.executeCommand(taManagers.getPayload0("DECRYPTED_DECRYPTION_KEY", map),
                            "Store TA encryption key", TeeErrors.TEEC_SUCCESS);
                }

                if (log.isLoggable(INFO)) {
                    log.info("Installing TA..."); //NOPMD
                }
                sdtaHelper.executeCommand(taManagers.getPayload0("INSTALL_TA", map),
                        "Install TA", TeeErrors.TEEC_SUCCESS);
                if (log.isLoggable(DEBUG)) {
                    log.debug("getting the TA version...");
                }

                // The version in the outcome is the encoded form of the bundled number kept in the
                // map.
                final Version encodedVersion = new Version(Integer.parseInt(map.get("BUNDLED_TA_VERSION")));
                outcome = new Outcome(TEEClients.TALNOBEX_TEE, (long) encodedVersion.getEncodedVersion().intValue());

            } else {
                // skip the update if the installed TA version is not older
                if (log.isLoggable(DEBUG)) {
                    log.debug("getting the TA version...");
                }

                Version bundledTaVersion =  new Version( Integer.parseInt(map.get("BUNDLED_TA_VERSION")));
                final int bundledTaVersionInt = bundledTaVersion.getEncodedVersion();
                map.put("INSTALLED_TA_VERSION", installedTAVersion.toString());
                if (log.isLoggable(DEBUG)) {
                    log.debug("TA already installed, checking if an update is needed");
                    log.debug("installed TA version %s", Utils.versionToStringLong(installedTAVersion.intValue()));
                    log.debug("to be installed TA version %s", Utils.versionToStringLong(bundledTaVersionInt));
                }

                // Installed version 0 always forces an update; otherwise only a strictly newer
                // bundle does. Example: installed 5 and bundled 7 updates; installed 7 and bundled
                // 7 keeps the TA.
                if (installedTAVersion == 0L || bundledTaVersionInt > installedTAVersion) {
                    if (TAisEncrypted) {
                        // TA binary decryption key is injected before updating an encrypted TA
                        if (log.isLoggable(TRACE)) {
                            log.trace("closing session to SDTA before requesting the decryption key to the TAM server");
                        }
                        // The session is closed before asking the managers for the key, and the
                        // unblock payload is encoded again with DEFAULT for that request.
                        sdtaHelper.closeSessionToSDTA();

                        map.put("UNBLOCK_REQ_PAYLOAD", Base64.encodeToString(getL2SDResp.toByteArray(), Base64.DEFAULT));

                        final byte[] decryptedDecryptionKey = taManagers.getPayload0("DECRYPTED_DECRYPTION_KEY", map);

                        if (log.isLoggable(TRACE)) {
                            log.trace("opening session after receiving command ");
                        }
                        sdtaHelper.executeCommand(decryptedDecryptionKey, "Store TA encryption key", TeeErrors.TEEC_SUCCESS);
                    }
                    if (log.isLoggable(INFO)) {
                        log.info("performing Update TA...");
                    }

                    // Lock TA is sent before Update TA; a failure of either throws and no update
                    // outcome is produced.
                    sdtaHelper.executeCommand(taManagers.getPayload0("LOCK_TA", map),
                            "Lock TA", TeeErrors.TEEC_SUCCESS);

                    sdtaHelper.executeCommand(taManagers.getPayload0("UPDATE_TA", map),
                            "Update TA", TeeErrors.TEEC_SUCCESS);

                    if (log.isLoggable(DEBUG)) {
                        log.debug("TA updated and unlocked successfully");
                    }
                    outcome = new Outcome(TEEClients.TALNOBEX_TEE, (long) bundledTaVersionInt);
                } else {
                    if (log.isLoggable(INFO)) {
                        log.info("the most recent version of the TA is already installed");
                    }
                    outcome = new Outcome(TEEClients.TALNOBEX_TEE, installedTAVersion);
                }
            }

            // Saved only after every step succeeded, so a failed install leaves the earlier stored
            // choice in place.
            configuration.setTeecChoice(sharedPreferences, initializedTEE);
            return outcome;
        } else {
            // Any other client, such as WHITEBOX, sends no commands here, returns a default
            // Outcome and stores the client choice.
            final Outcome outcome = new Outcome();
            configuration.setTeecChoice(sharedPreferences, initializedTEE);
            return outcome;
        }
    }

    /**
     * Loads the client for the given mode into the static field. For TALNOBEX_TEE it also fetches
     * the SDTA, LTA and GETAT binaries and runs setupSDTA; if that fails in FALLBACK mode,
     * Teec.doFallback picks another client and the task continues with it.
     */
    private void initializeTEE(final Context context,
                               final TEEMode teeMode,
                               final String packageLevelLibPath,
                               final String packageLevelDataPath) throws OutcomeException {
        if (log.isLoggable(LogLevel.DEBUG)) {
            log.debug(String.format("Attempting to initialize: %s", teeMode.name()));
        }

        initializedTEE =
                Teec.loadTeec(teeMode, context, packageLevelLibPath, packageLevelDataPath);
        // NO_TEE_CLIENT_USED means no client could be loaded for this mode, and the task fails
        // with TEE_INIT_FAILED as the native code.
        if (initializedTEE == TEEClients.NO_TEE_CLIENT_USED) {
            final String errMsg = "unable to initialize the TEE in " + initializedTEE.getInternalName() + " mode";
            log.error(errMsg);
            final TEEUnavailableException e = new TEEUnavailableException(errMsg, TEE_INIT_FAILED);
            throw new OutcomeException(e, errMsg);
        } else {
            log.debug("TEE initialized successfully in " + initializedTEE.getInternalName() + " mode");
        }
        if (initializedTEE == TEEClients.TALNOBEX_TEE) {
            try {
                final Map<String, String> map = buildMapWithPackageNameAndTaUUID(context);
                final byte[] SDTA_JAR_DECRYPTED = taManagers.getPayload0(
                        "BINARY_SDTA", map);
                final byte[] LTA_JAR_DECRYPTED = taManagers.getPayload0("BINARY_LTA", map);
                final byte[] GETAT_JAR_DECRYPTED = taManagers.getPayload0("BINARY_GETAT", map);

                // setupSDTA hands the LTA and SDTA binaries to LTA and the GETAT binary to
                // MWgetAT.
                setupSDTA(context, LTA_JAR_DECRYPTED, SDTA_JAR_DECRYPTED, GETAT_JAR_DECRYPTED);
                if (log.isLoggable(LogLevel.DEBUG)) {
                    log.debug("SDTA successfully initialized");
                }
            } catch (final OutcomeException e) {
                log.error("unable to initialize the OTA subsystem:" + e.getMessage());
                if (configuration.getTeeMode() == TEEMode.FALLBACK) {
                    // The fallback result replaces the static client, so later code and later
                    // tasks see the substitute client.
                    if ((initializedTEE = Teec.doFallback()).equals(TEEClients.NO_TEE_CLIENT_USED)) {
                        log.error("Error while initializing the OTA subsystem. Fallback to SWP failed");
                        throw e;
                    } else {
                        log.warn("Error while initializing the OTA subsystem. Fallback to SWP successful");
                    }
                } else {
                    throw e;
                }

            }
        }
    }

    /**
     * Posts to the main looper, so listener code runs on the UI thread after this method returns.
     * Only the listener for the configured use case is notified, and a null listener means nothing
     * is delivered.
     */
    private void fireEvent(final Context context, final Outcome outcome) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (outcome == null) {
            throw new IllegalArgumentException("outcome must not be null");
        }
        switch (this.configuration.getUseCase()) {
            case INSTALL_TA:
                if (installTAListener != null) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public void run() {
                            installTAListener.onInstallTACompleted(outcome);
                        }
                    });
                }
                break;
            case PERSONALIZE_TA:
                if (personalizeTAListener != null) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public void run() {
                            personalizeTAListener.onPersonalizeTACompleted(outcome);
                        }
                    });
                }
                break;
            case UNINSTALL_TA:
                if (uninstallTAListener != null) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public void run() {
                            uninstallTAListener.onUninstallTACompleted(outcome);
                        }
                    });
                }
                break;
            case GET_DEVICE_INFO:
                if (getDeviceInfoListener != null) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public void run() {
                            // Device info is passed only when the outcome is a
                            // GetDeviceInfoOutcome; error outcomes such as the early-return one
                            // give null info plus their exception.
                            getDeviceInfoListener.onGetDeviceInfoCompleted(
                                    outcome instanceof GetDeviceInfoOutcome ? ((GetDeviceInfoOutcome) outcome).getDeviceInfo() : null,
                                    outcome.getException());
                        }
                    });
                }
                break;
        }

    }

    /**
     * Skips dev boards. Otherwise it reads device information, and if no certificate is present it
     * asks the managers for one, converts it to a DER-encoded PKCS#7 structure and installs it. A
     * failed download is only logged; a TEE failure while installing fails the operation.
     */
    private void getAndInstallDevCertIfNecessary(final Context context, final Map<String, String> map) throws OutcomeException {
        if (DetectionUtils.isDevBoard()) {
            if (log.isLoggable(LogLevel.TRACE)) {
                log.trace("this is a dev board running a release sdta: not fetching the dev cert");
            }
            return;
        }
        final DeviceInfo deviceInfo = DeviceInfoRetriever.getDeviceInfo(taManagers, sdtaHelper, context.getPackageName());
        if (deviceInfo.getDeviceCertificate() == null) {
            if (log.isLoggable(DEBUG)) {
                log.debug("device certificate not yet installed");
            }
            // Replaces the values taken from the L2 SD response with those reported by the device
            // information.
            map.put("CERTIFICATE_PATH", deviceInfo.getCertificatePath());

            final String _deviceId = (deviceInfo.getDeviceId());
            final byte[] deviceSuidAsByte = HexUtils.toByteArray(_deviceId);
            map.put("DEVICE_SUID", Base64.encodeToString(deviceSuidAsByte, Base64.DEFAULT));
            List<byte[]> DevCertificateinPemFormat;
            try {
                DevCertificateinPemFormat = taManagers.getPayload("DEVICE_CERTIFICATE", map);
            } catch (final Exception e) {
                if (log.isLoggable(INFO)) {
                    log.info("unable to get the device certificate for this device: %s", e.getMessage());
                }
                // A null certificate list skips installation, so an install can succeed without a
                // device certificate.
                DevCertificateinPemFormat = null;
            }
            if (DevCertificateinPemFormat != null) {
                try {
                    final PEM2PKCS7Converter converter = new PEM2PKCS7Converter();
                    final byte[] der = converter.toDERencodedPKCS7(DevCertificateinPemFormat);
                    sdtaHelper.installCertificate(der);
                } catch (final TEEUnavailableException e) {
                    throw new OutcomeException(e);
                }
            }
        }
    }

    /**
     * Only for TALNOBEX_TEE: installs the SDTA through LTA, starting the GETAT middleware if the
     * device key is missing, then initializes the SDTA without a token. If an auth token is
     * needed, it gathers device information, fetches candidate tokens from the managers and tries
     * each in turn until one initializes the SDTA.
     */
    private void setupSDTA(final Context context,
                           final byte[] installSDTAJar,
                           final byte[] sdtaInitJarExternalAuthToken,
                           final byte[] sdtaInitJarMiddleware) throws OutcomeException {
        // Only the Talnobex TEE needs the OTA subsystem set up.
        if (initializedTEE != TEEClients.TALNOBEX_TEE) {
            // no OTA initialization is needed
            return;
        }
        try {
            // ota request functions are executed at this point
            final LTA lta = new LTA(installSDTAJar, sdtaInitJarExternalAuthToken, log);

            if (log.isLoggable(LogLevel.TRACE)) {
                log.trace("Installing SDTA and checking device key");
            }

            final LTA.LTAResult ltaResult = lta.installSDTAAndCheckDeviceKey();

            final MWgetAT middleware;
            // The middleware runs only during the token-less init below and is stopped right
            // after.
            if (LTA.LTAResult.START_MIDDLEWARE.equals(ltaResult)) {
                log.warn("device key not found. Starting Middleware");

                middleware = new MWgetAT(sdtaInitJarMiddleware, log);
                middleware.start();
                if (log.isLoggable(LogLevel.TRACE)) {
                    log.trace("Middleware started");
                }
            } else {
                middleware = null;
            }

            if (log.isLoggable(LogLevel.TRACE)) {
                log.trace("Initializing SDTA. No AuthToken passed");
            }

            // this will attempt to initialize the SDTA without AT or generating one
            final SDTAHelper.SDTAInitResult sdtaInitResult = this.sdtaHelper.sendInitCommand(null);

            if (middleware != null && middleware.isStarted()) {
                middleware.stop();
            }

            if (SDTAHelper.SDTAInitResult.INIT_GET_AT.equals(sdtaInitResult)) {
                log.warn("AuthToken not found. collecting necessary device information to perform " +
                        "online retrieval");

                // we need to extract device information
                final GetDeviceInfoOutcome res = getDeviceInfo(context);
                if (res.getException() == null) {
                    final Map<String, String> map1 = buildMapWithPackageNameAndTaUUID(context);
                    map1.put("DEVICE_SUID",
                            Base64.encodeToString(HexUtils.toByteArray(res.getDeviceInfo().getDeviceId()), Base64.NO_WRAP));
                    map1.put("KINIBI_VERSION", res.getDeviceInfo().getTrustedOSVersion());
                    final List<byte[]> authToken;
                    try {
                        authToken = this.taManagers.getPayload("GET_AUTHTOKEN", map1);
                    } catch (final Exception e) {
                        throw new TEEUnavailableException("unable to initialize SDTA", e);
                    }
                    boolean authTokenWorks = false;
                    if (log.isLoggable(LogLevel.TRACE)) {
                        log.trace("Received %d authtokens", authToken.size());
                    }
                    // each of the auth tokens is tried in turn until one works

                    for (int i = 0; i < authToken.size(); i++) {
                        try {
                            if (log.isLoggable(TRACE)) {
                                log.trace("trying to initialize SDTA with authtoken %d", i);
                            }
                            final SDTAHelper.SDTAInitResult sdtaInitResult2 = this.sdtaHelper.sendInitCommand(authToken.get(i));
                            if (SDTAHelper.SDTAInitResult.INIT_OK.equals(sdtaInitResult2)) {
                                authTokenWorks = true;
                                if (log.isLoggable(TRACE)) {
                                    log.trace("SDTA initialization suceeded with authtoken %d", i);
                                }
                                break;
                            }
                        } catch (final TEEUnavailableException e) {
                            if (log.isLoggable(TRACE)) {
                                log.trace("SDTA initialization failed with authtoken %d, moving to the next, if present", i);
                            }
                        }
                    }
                    if (authTokenWorks) {
                        if (log.isLoggable(LogLevel.DEBUG)) {
                            log.debug("SDTA initialized successfully with the externally-provided AuthToken(s)");
                        }
                    } else {
                        throw new TEEUnavailableException("Unable to initialize SDTA with external authtoken(s)");
                    }
                } else {
                    log.error("Unable to get device information");
                    throw new OutcomeException(res.getException(),
                            "Error device information. Remote AuthToken retrieval cannot continue");
                }
            }
            if (log.isLoggable(LogLevel.DEBUG)) {
                log.debug("SDTA successfully initialized");
            }
        } catch (final TEEUnavailableException e) {
            // Both the failures thrown above and those from LTA or the helper reach the caller as
            // OutcomeException.
            throw new OutcomeException(e, e.getMessage());
        } finally {
            // Every path closes the session opened during setup.
            if (sdtaHelper != null && sdtaHelper.isOpen()) {
                sdtaHelper.closeSessionToSDTA();
            }
        }
    }

    /**
     * commit writes synchronously and returns whether the value was stored; callers such as the
     * REACTIVATE branch act on that result.
     */
    private boolean setPreference(final String key, final long data) {
        final boolean result = sharedPreferences.edit().putLong(key, data).commit();
        if (log.isLoggable(LogLevel.TRACE)) {
            if (result) {
                log.trace("parameter %s stored with value %d", key, data);
            } else {
                log.trace("unable to store parameter %s with value %d", key, data);
            }
        }
        return result;
    }

    private boolean setPreference(final String key, final String data) {
        final boolean result = sharedPreferences.edit().putString(key, data).commit();
        if (log.isLoggable(LogLevel.TRACE)) {
            if (result) {
                log.trace("parameter %s stored with value %s", key, data);
            } else {
                log.trace("unable to store parameter %s with value %s", key, data);
            }
        }
        return result;
    }

    /**
     * Decodes the Get SD Definition request and returns its SD UUID in Base64 DEFAULT form;
     * installTA uses it for both the L1 and the L2 request. A decoding failure is reported as
     * OutcomeException.
     */
    private String getBase64SDUuid(final byte[] getSDDefinitionJar) throws OutcomeException {
        final GetSdDefReqSecurityContainer getL1SdDefContainer;
        try {
            getL1SdDefContainer = ASN1Utils.decodeASN1(getSDDefinitionJar, GetSdDefReqSecurityContainer.class);
        } catch (final SDKException e) {
            throw new OutcomeException(e, "unable to parse Get L1 SD Definition command request");
        }
        return Base64.encodeToString(getL1SdDefContainer.getContainerContent().getCmdReqPayload().getCommand().getSdUUID()
                .getValueOctets(), Base64.DEFAULT);
    }

    /**
     * Never throws: a missing TALNOBEX_TEE client or any lookup failure is wrapped in the returned
     * outcome, and for an OutcomeException the wrapped cause is kept instead of the wrapper.
     */
    private GetDeviceInfoOutcome getDeviceInfo(final Context context) {
        if (initializedTEE != TEEClients.TALNOBEX_TEE) {
            return new GetDeviceInfoOutcome(new TEEUnavailableException("TEE is not initialized in Talnobex TEE mode"));
        }
        try {
            final DeviceInfo deviceInfo = DeviceInfoRetriever.getDeviceInfo(taManagers, sdtaHelper, context.getPackageName());
            return new GetDeviceInfoOutcome(deviceInfo);
        } catch (final Exception e) {
            return new GetDeviceInfoOutcome(e instanceof OutcomeException ? e.getCause() : e);
        }
    }

    @Override
    public void onPostExecute(final Outcome outcome) {
        super.onPostExecute(outcome);
        if (!eventFired) {
            final Context context = this.context.get();
            if (context != null) {
                fireEvent(context, outcome);
            }
        }
    }

    private static WellKnownSDLifecycleStates parseLifecycleState(final SDLifecycleState lifecycleState) throws OutcomeException {
        // Adds 1 to the raw state before matching constant values: a raw state of 2 matches the
        // constant whose getValue is 3. No match is reported as OutcomeException.
        final int lcs = lifecycleState.getState().intValue() + 1;
        for (final WellKnownSDLifecycleStates possibleState : WellKnownSDLifecycleStates.values()) {
            if (lcs == possibleState.getValue()) {
                return possibleState;
            }
        }
        throw new OutcomeException(
                new IllegalArgumentException("lifecycleState contains an illegal lifecycle state value"));
    }

    /**
     * Sends the Uninstall TA command and treats ITEM_NOT_FOUND as an already-uninstalled TA,
     * returning the same outcome either way.
     */
    private Outcome uninstallTA(final Context context) throws OutcomeException {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (log.isLoggable(INFO)) {
            log.info(configuration.getUseCase().getLifecycleOperation() + " started");
        }
        if (log.isLoggable(TRACE)) {
            log.trace("retrieving uninstall TA command");
        }
        final Map<String, String> map = buildMapWithPackageNameAndTaUUID(context);
        final byte[] uninstallTACmd = taManagers.getPayload0("UNINSTALL_TA", map);
        if (log.isLoggable(TRACE)) {
            log.trace("Uninstall TA command retrieved");
        }
        final ExecuteCommandResult result = sdtaHelper.executeCommand(
                uninstallTACmd, "Uninstall TA", TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND, TeeErrors.TEEC_SUCCESS);
        // Only used to choose the log message; both accepted codes produce the same outcome.
        final TeeErrors teeErrors = TeeErrors.fromReturnCode(result.getReturnCode());

        if (log.isLoggable(INFO)) {
            log.info(TeeErrors.TEEC_ERROR_ITEM_NOT_FOUND.equals(teeErrors)
                    ? "TA was already uninstalled"
                    : "TA uninstall successful");
        }
        return new Outcome(TEEClients.TALNOBEX_TEE, Outcome.TA_VERSION_UNKNOWN);
    }

    public static void clearInitializedTEE() {
        // The next task then finds no client loaded and runs the full initialization in
        // doInBackground.
        initializedTEE = TEEClients.NO_TEE_CLIENT_USED;
    }

    /**
     * Auxiliary method to translate TA blob file paths
     * into the related R resource.
     *
     * @param ctx         is the App context.
     * @param blobRefName is the blob name as a String.
     * @return the raw resource identifier, or 0 if no such resource exists
     */
    private Integer getAuthBlobResourceIDFromString(final Context ctx, final String blobRefName) {
        final String packageNameStr = ctx.getPackageName();
        // The name is looked up among raw resources of the app's own package; the int from
        // getIdentifier is boxed into an Integer.
        final Integer resourceID = ctx.getResources().getIdentifier(blobRefName, "raw", packageNameStr);
        return resourceID;
    }

    public void setSdtaHelper(final SDTAHelper sdtaHelper) {
        // Must be called before the task runs to take effect; the replacement also handles the
        // session close in the finally block of doInBackground.
        this.sdtaHelper = sdtaHelper;
    }
}
