package com.talnobex.components.thpagent.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talnobex.components.lm.LMAssets;
import com.talnobex.components.thpagent.R;
import com.talnobex.components.thpagent.api.remotelogger.RemoteLogger;
import com.talnobex.components.thpagent.api.tamanager.TAManager;
import com.talnobex.components.thpagent.listener.GetDeviceInfoListener;
import com.talnobex.components.thpagent.listener.InstallTAListener;
import com.talnobex.components.thpagent.listener.PersonalizeTAListener;
import com.talnobex.components.thpagent.listener.UninstallTAListener;
import com.talnobex.teec4java.Teec;
import com.talnobex.utils.httpclient.AndroidHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Public class. Its method provide the interface with which the client will manage the Trusted Application lifecycle.
 */

public final class THPAgent {

    /**
     * message printed when the deprecated setServerUrl() method is invoked
     */
    static final String LOG_WARN_DEPRECATED_SETSERVERURL =
            "The TAM server url was set using the deprecated method setServerUrl. Please consider updating your code, as setServerUrl will be removed in future releases";
    /**
     * message printed when creating a route that involves swp but no TAM url has been provided
     */
    static final String LOG_WARN_NO_TAM_URL_PROVIDED_SWP =
            "No TAM url has been provided: please consider updating your code as in future releases setting the TAM url will be mandatory";
    private TAManager taManager;
    private WeakReference<Context> context;
    private SharedPreferences sharedPreferences;
    private Configuration configuration = new Configuration();
    private ConnectionParameters tamv2ConnectionParameters = new ConnectionParameters();
    private RemoteLogger remoteLogger;
    private AndroidHttpClient client = new AndroidHttpClient();

    private THPAgent() {
    }

    /**
     * Constructor for the THPAAgent
     *
     * @param context context of the application
     */
    public THPAgent(Context context) {
        this();
        this.context = new WeakReference<>(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Registers the context from the weak reference right after it is stored, while the caller
        // still holds it strongly.
        Teec.registerPlatformContext(this.context.get());
    }

    /**
     * Loads a single certificate from a raw resource; a bad certificate is treated as a build
     * defect and raised as AssertionError.
     */
    private List<X509Certificate> getCertificate(int resourceId) {
        InputStream certsInputStream = null;
        List<X509Certificate> certificate = null;
        try {
            // context.get() returns null once the Context is collected, and this line then throws
            // NullPointerException.
            certsInputStream = context.get().getResources().openRawResource(resourceId);
            X509Certificate newCert =
                    (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(certsInputStream);
            certificate = new ArrayList<>(1);
            certificate.add(newCert);
        } catch (CertificateException e) {
            throw new AssertionError("the certificate is not correct: " + e.getMessage());
        } finally {
            if (certsInputStream != null) {
                try {
                    certsInputStream.close();
                } catch (IOException e) {
                    // no action required
                    e.printStackTrace();
                }
            }
        }
        return certificate;
    }

    private void validateConfiguration() throws IllegalArgumentException {
        // TAM connection parameters are checked only when the operation may reach the default TAM:
        // not for the whitebox (SWP) clients, not for device info, and not when a custom TAManager
        // is set.
        if (configuration.getTeecChoice(sharedPreferences).getMode() != TEEMode.SWP
                && (configuration.getUseCase() != UseCases.GET_DEVICE_INFO)
                && (taManager == null)) {
            tamv2ConnectionParameters.validate("TAM connection parameters are not correct: ");
        }
        if (tamv2ConnectionParameters.getBaseURL() == null &&
                configuration.getTeecChoice(sharedPreferences).getMode() == TEEMode.SWP) {
            Log.w("THPAGENT", LOG_WARN_NO_TAM_URL_PROVIDED_SWP);
        }
        // Warns when the base URL was never set and no base URL mode is active.
        if (tamv2ConnectionParameters.getBaseURL() == null && !tamv2ConnectionParameters.isBaseUrl()) {
            Log.w("THPAGENT", LOG_WARN_DEPRECATED_SETSERVERURL);
        }
    }

    /**
     * Get the ConnectionParameters required to contact the Authentication Token
     * Retrieval Service (GETAT).
     *
     * @return The getat connection parameters
     */
    public ConnectionParameters getAuthTokenRetrievalServiceConnectionParameters() {
        InputStream certsInputStream = null;
        List<X509Certificate> certificate = null;
        try {
            certsInputStream = context.get().getResources().openRawResource(R.raw.getat_server_cert);
            X509Certificate newCert =
                    (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(certsInputStream);
            certificate = new ArrayList<>(1);
            certificate.add(newCert);
        } catch (CertificateException e) {
            throw new AssertionError(
                    "the certificate for the AT retrieval service is not correct: " + e.getMessage());
        } finally {
            if (certsInputStream != null) {
                try {
                    certsInputStream.close();
                } catch (IOException e) {
                    // no action required
                    e.printStackTrace();
                }
            }
        }
        // Fixed URL, not a base URL, pinned to the certificate bundled as a resource.
        return new ConnectionParameters()
                .setFixedURL("https://at-retrieval.example/device/authtoken").setTlsCerts(certificate);
    }

    /**
     * Get the ConnectionParameters required to contact the Device Certificate Repository.
     *
     * @return The device certificate repository connection parameters.
     */
    public ConnectionParameters getDeviceCertificateRepositoryConnectionParameters() {
        return new ConnectionParameters()
                .setBaseURL("https://certificate-repository.example")
                .setTlsCerts(getCertificate(R.raw.devcert_server_cert));
    }

    /**
     * Queries the TEE and local device database to find information about the device and the TA.
     */
    public void getDeviceInfo(GetDeviceInfoListener getDeviceInfoListener) {
        // These settings overwrite the shared configuration, so later operations on the same agent
        // start from these values unless they set their own.
        configuration.setUseCase(UseCases.GET_DEVICE_INFO);
        configuration.setTeeMode(TEEMode.FALLBACK);
        configuration.setIgnoreStoredSettings(true);

        // Runs before the task is built, so bad parameters throw synchronously on the caller's
        // thread instead of reaching the listener.
        this.validateConfiguration();

        LifecycleOperationTask.buildGetDeviceInfoTask(context, getDeviceInfoListener, configuration,
                tamv2ConnectionParameters, getAuthTokenRetrievalServiceConnectionParameters(),
                getDeviceCertificateRepositoryConnectionParameters(), taManager,
                sharedPreferences, client).execute();
    }

    /**
     * Installs or updates a Trusted Application. <br>
     * The same method is used for TA installation and update.
     *
     * @param appId                 App ID of the Trusted Application to be installed
     * @param installTAListener     The installation listener
     * @param teeModePreference     Defines the preferred TEE mode the TA should be installed in.
     * @param noMigrationOrUpgrades if {@code true} and a TA with the supplied App ID is already
     *                              installed, the operation will be considered failed. If {@code
     *                              false}, the operation will proceed. If the operation would
     *                              select a TA that is currently installed theh no operation will be performed.
     */
    public void installOrUpdateTA(String appId, InstallTAListener installTAListener,
                                  final TEEMode teeModePreference, final boolean noMigrationOrUpgrades)
            throws IllegalArgumentException {
        configuration.setUseCase(UseCases.INSTALL_TA);
        // The stored-settings flag carries noMigrationOrUpgrades for install.
        configuration.setIgnoreStoredSettings(noMigrationOrUpgrades);
        configuration.setTeeMode(teeModePreference);

        this.validateConfiguration();

        // do asyncTasks
        LifecycleOperationTask.buildInstallTATask(appId, context, installTAListener, configuration,
                tamv2ConnectionParameters, getAuthTokenRetrievalServiceConnectionParameters(),
                getDeviceCertificateRepositoryConnectionParameters(),
                taManager, remoteLogger, sharedPreferences, client)
                .execute();
    }

    /**
     * Personalizes the Trusted Application of a CA with a given App ID. The TA must be properly installed in TEE
     * environment in order to be personalized.
     */
    public void personalizeTA(String appId, PersonalizeTAListener personalizeTAListener)
            throws IllegalArgumentException {
        configuration.setUseCase(UseCases.PERSONALIZE_TA);
        configuration.setIgnoreStoredSettings(false);

        this.validateConfiguration();

        // Checked after validateConfiguration, so invalid TAM parameters are reported before the
        // software-protection refusal.
        if (configuration.getTeecChoice(sharedPreferences).getMode() == TEEMode.SWP) {
            throw new IllegalArgumentException(
                    "TA installed in Software Protection mode cannot be personalized");
        }

        // do asyncTask
        LifecycleOperationTask.buildPersonalizeTATask(appId, context, personalizeTAListener, configuration,
                tamv2ConnectionParameters, getAuthTokenRetrievalServiceConnectionParameters(),
                getDeviceCertificateRepositoryConnectionParameters(),
                taManager, remoteLogger, sharedPreferences, client)
                .execute();
    }

    /**
     * Set the log level of the agent
     *
     * @param thpAgentLogLevel new level of log
     */
    public THPAgent setLogLevel(LogLevel thpAgentLogLevel) {
        configuration.setLogLevel(thpAgentLogLevel);
        Teec.setLogLevel(thpAgentLogLevel);
        return this;
    }

    /**
     * Set the TAM server CA
     *
     * @param tlsCerts certificates trusted for the TAM server
     */
    public THPAgent setServerCA(List<X509Certificate> tlsCerts) {
        tamv2ConnectionParameters.setTlsCerts(tlsCerts);
        return this;
    }

    /**
     * Uninstalls a Trusted Application with the given App ID.
     *
     * @param appId                   App ID of the Trusted Application to be uninstalled
     * @param uninstallTAListener     The uninstallation listener
     */
    public void uninstallTA(String appId, UninstallTAListener uninstallTAListener)
            throws IllegalArgumentException {
        configuration.setUseCase(UseCases.UNINSTALL_TA);
        configuration.setIgnoreStoredSettings(false);

        // Unlike the other operations, uninstall runs no validateConfiguration before building the
        // task.
        if (configuration.getTeecChoice(sharedPreferences).getMode() == TEEMode.SWP) {
            throw new IllegalArgumentException(
                    "TA installed in Software Protection mode cannot be uninstalled");
        }

        // AsyncTask
        LifecycleOperationTask.buildUninstallTATask(appId, context, uninstallTAListener, configuration,
                tamv2ConnectionParameters, getAuthTokenRetrievalServiceConnectionParameters(),
                getDeviceCertificateRepositoryConnectionParameters(),
                taManager, remoteLogger, sharedPreferences, client)
                .execute();
    }

    public THPAgent setServerCA(String tlsCert) throws CertificateException {
        tamv2ConnectionParameters.setTlsCert(tlsCert);
        return this;
    }

    /**
     * Set the service on which the remote logger will call
     *
     * @param remoteLogger the remote logger implementation
     */
    public THPAgent setRemoteLogger(RemoteLogger remoteLogger) {
        this.remoteLogger = remoteLogger;
        return this;
    }

    /**
     * @param developerPayload the developer payload's string representation
     */
    public THPAgent setDeveloperPayload(final String developerPayload) {
        configuration.setDeveloperPayload(developerPayload);
        return this;
    }

    /**
     * Sets the base URL for the default TA
     * Manager implementation
     *
     * @param serverBaseUrl string containing the server's base URL
     */
    public THPAgent setServerBaseUrl(String serverBaseUrl) {
        tamv2ConnectionParameters.setBaseURL(serverBaseUrl);
        return this;
    }

    /**
     * Set the TA manager for the communication with the Trusted Application Manager
     *
     * @param TAManager the TA manager implementation
     */
    public THPAgent setTAManager(TAManager TAManager) {
        this.taManager = TAManager;
        return this;
    }

    /**
     * Set the number of retries for the http requests.
     *
     * @param numServerRetries the number of retries for the http request
     */
    public THPAgent setServerRetries(int numServerRetries) {
        tamv2ConnectionParameters.setRetries(numServerRetries);
        return this;
    }

    /**
     * Set the timeout  for the http requests.
     *
     * @param serverTimeout the timeout for the http request
     */
    public THPAgent setServerTimeout(int serverTimeout) {
        tamv2ConnectionParameters.setTimeoutInMs(serverTimeout);
        return this;
    }

    /**
     * Set the URL for the TAM server
     * <p>
     * <b>This method is deprecated</b> and will be removed in future releases; <br>
     * consider updating your code to use
     * the new method setServerBaseUrl() that accepts a base URL and not a fixed one
     *
     * @param serverUrl the URL for the http request
     */
    @Deprecated
    public THPAgent setServerUrl(String serverUrl) {
        tamv2ConnectionParameters.setDeprecatedTamURL(serverUrl);
        return this;
    }

    public void installOrUpdateTA(Class<?> taClass, InstallTAListener installTAListener,
                                  TEEMode teeModePreference, boolean noMigrationOrUpgrade)
            throws IllegalArgumentException, SecurityException, UnsatisfiedLinkError,
            NullPointerException {
        // The native stub is expected to be named after the class's simple name plus "JavaClient";
        // for a class Foo it is "FooJavaClient".
        String taName = taClass.getSimpleName();
        String taLibraryName = taName + "JavaClient";

        Log.i("THPAGENT", "loading CA stub library: " + taLibraryName);
        // Each failure is logged and rethrown unchanged so the caller sees the original type.
        try {
            System.loadLibrary(taLibraryName);
        } catch (IllegalArgumentException e) {
            Log.e("THPAGENT", "failed to load library: " + taLibraryName);
            throw e;
        } catch (SecurityException e) {
            Log.e("THPAGENT", "failed to load library: " + taLibraryName);
            throw e;
        } catch (UnsatisfiedLinkError e) {
            Log.e("THPAGENT", "failed to load library: " + taLibraryName);
            throw e;
        } catch (NullPointerException e) {
            Log.e("THPAGENT", "failed to load library: " + taLibraryName);
            throw e;
        }

        String taIdResourceName = "ta" + taName + "_install_ta";

        String appId;
        try {
            // Looks up a public static field by name on the supplied TA class, for example
            // "taFoo_install_ta" for class Foo.
            Field applicationIdField = taClass.getField(taIdResourceName);
            appId = (String) applicationIdField.get(null); // static
        } catch (Exception e) {
            Log.e("THPAGENT",
                    "failed to find Trusted App ID in resource bundle:" + taIdResourceName);
            // Every lookup failure, including a missing field or a non-String value, is reported
            // as IllegalArgumentException without the cause.
            throw new IllegalArgumentException("Failed to local App ID " + taIdResourceName);
        }

        installOrUpdateTA(appId, installTAListener, teeModePreference,
                noMigrationOrUpgrade);
    }

    /**
     * Enables Layout Manager
     */
    public THPAgent enableLayoutManager() {
        LMAssets.enable(context.get());
        return this;
    }

    /**
     * @deprecated this method was renamed
     */
    @Deprecated
    public void installOrUpdate(String appId, InstallTAListener installTAListener,
                                final TEEMode teeModePreference, final boolean noMigrationOrUpgrades)
            throws IllegalArgumentException {
        installOrUpdateTA(appId, installTAListener, teeModePreference, noMigrationOrUpgrades);
    }
}
