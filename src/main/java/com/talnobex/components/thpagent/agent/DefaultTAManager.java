/*
 * Answers TA lifecycle commands with payload bytes taken from a TA bundle, which is either given
 * already parsed or BER-decoded from a stream. getPayload dispatches on the command name. Most
 * commands return one stored octet string from the bundle. Unblock, personalization and
 * decryption-key commands decode Base64 ASN.1 parameters and go online through OnlineHelper with
 * the shared configuration, connection parameters and HTTP client. A symmetric key received while
 * unblocking is cached in decryptedEncryptionKey, so a later DECRYPTED_DECRYPTION_KEY request
 * reuses it instead of making a second online call.
 */
package com.talnobex.components.thpagent.agent;

import android.content.Context;
import android.util.Base64;

import com.velvefen.pcd.util.asn1.BERDecoder;
import com.velvefen.pcd.util.asn1.BERDecodingException;
import com.velvefen.pcd.util.asn1.universaltags.ObjectIdentifier;
import com.talnobex.asn1types.gp.UnblockSDRequest;
import com.talnobex.asn1types.gp.securitycontainer.getsddefresp.GetSdDefRespSecurityContainer;
import com.talnobex.asn1types.gp.securitycontainer.personalization.StoreDataCmdsSecurityContainer;
import com.talnobex.asn1types.talnobex.PersonalizationBundle;
import com.talnobex.asn1types.talnobex.TABundle;
import com.talnobex.components.thpagent.api.tamanager.TAManager;
import com.talnobex.components.thpagent.exception.NotPermittedException;
import com.talnobex.components.thpagent.exception.SDKException;
import com.talnobex.utils.ASN1Utils;
import com.talnobex.utils.HexUtils;
import com.talnobex.utils.httpclient.AndroidHttpClient;

import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DefaultTAManager implements TAManager {

	private TABundle bundle;
	private final Configuration configuration;
	private final ConnectionParameters tamv2ConnectionParameters;
	private final Context ctx;
	private AndroidHttpClient client;
	private final Logger log;
	private byte[] decryptedEncryptionKey;

	/**
	 * Shared by both public constructors, which set bundle afterwards.
	 */
	private DefaultTAManager(Configuration configuration, Context ctx, ConnectionParameters tamv2ConnectionParametersclient, AndroidHttpClient woodpecker) {
		this.configuration = configuration;
		this.log = new Logger(configuration.getLogLevel(), "DEFAULT_TA_MANAGER", configuration.getUseCase());
		this.ctx = ctx;
		this.client = woodpecker;
		this.tamv2ConnectionParameters = tamv2ConnectionParametersclient;
	}

	/**
	 * Adds the payload octets only when the payload is present and longer than one byte. A null
	 * payload, or one of 0 or 1 bytes, leaves the list unchanged.
	 */
	private void addPayload(List<byte[]> ret, ObjectIdentifier payload) {
		if (payload != null) {
			byte[] storePerso = payload.getValueOctets();
			if (storePerso.length > 1) {
				ret.add(storePerso);
			}
		}
	}

	/**
	 * Builds an unblock request from the Base64 UNBLOCK_REQ_PAYLOAD security container and asks
	 * the server for the symmetric key only (DECRYPTION_KEY use case). Long.valueOf throws
	 * NumberFormatException if BUNDLED_TA_VERSION is missing or not numeric.
	 */
	private byte[] getDecryptedEncryptionKey(Map<String, String> params) throws SDKException, IOException, NotPermittedException {
		byte[] unblockCommand = Base64.decode(params.get("UNBLOCK_REQ_PAYLOAD"), Base64.DEFAULT);
		GetSdDefRespSecurityContainer secCont = ASN1Utils.decodeASN1(unblockCommand, GetSdDefRespSecurityContainer.class);
		UnblockSDRequest unblockSD = ASN1Utils.buildUnblockRequest(secCont);
		// The variable named suid carries the ENCRYPTED_DECRYPTION_KEY parameter, or null when
		// that key is absent from the map.
		String suid = params.containsKey("ENCRYPTED_DECRYPTION_KEY") ? params
				.get("ENCRYPTED_DECRYPTION_KEY") : null;
		long bundledTAVersion = Long.valueOf(params.get("BUNDLED_TA_VERSION"));
		// TA_UUID arrives as Base64 and is passed on as a hex string.
		String taUUId = HexUtils.toHexString(Base64.decode(params.get("TA_UUID"), Base64.DEFAULT));
		OnlineParameters onlineParams = new OnlineParameters(unblockSD, bundledTAVersion, taUUId, suid);
		OnlineUseCases onlineUseCase = OnlineUseCases.DECRYPTION_KEY;
		OnlineHelper olh = new OnlineHelper(onlineParams, ctx, configuration, onlineUseCase, tamv2ConnectionParameters,client);
		return olh.getSymmetricKey();
	}

	/**
	 * Reads the suid and the L2 SD UUID from the unblock-SD response nested inside the Base64
	 * PERSONALIZATION_REQ_PAYLOAD. It sends them with the raw payload to the server under the
	 * PERSONALIZATION use case. The returned PersonalizationBundle is then split into one
	 * serialized StoreData container per list entry.
	 */
	private List<byte[]> getPersonalizationData(Map<String, String> params) throws SDKException, NotPermittedException, IOException {
		byte[] persoCmd = Base64.decode(params.get("PERSONALIZATION_REQ_PAYLOAD"), Base64.DEFAULT);
		GetSdDefRespSecurityContainer persoContainer = ASN1Utils.decodeASN1(persoCmd, GetSdDefRespSecurityContainer.class);
		log.trace("getting suid from Get SD Def command response");
		// The suid and the L2 UUID both come from the same unblock-SD response crypto data and
		// differ only in the last getter.
		String suidHex = persoContainer.getContainerContent().getCmdRespPayload().getGetSdDefCmdRespSecurityDomain()
				.getEmbeddedSecurityContainer().getSecurityContainer().getContainerContent().getCommandResponse()
				.getCryptoData().getUnblockSDResponseCryptoData().getSuid().getValueOctetsAsHexString();
		log.trace("suid from Get SD Def command response:" + suidHex);
		log.trace("getting L2 UUID from Get SD Def command response");
		String l2uuid = persoContainer.getContainerContent().getCmdRespPayload().getGetSdDefCmdRespSecurityDomain()
				.getEmbeddedSecurityContainer().getSecurityContainer().getContainerContent().getCommandResponse()
				.getCryptoData().getUnblockSDResponseCryptoData().getSdUUID().getValueOctetsAsHexString();
		log.trace("L2 UUID from SD Def command response:" + l2uuid);
		String taUUId = HexUtils.toHexString(Base64.decode(params.get("TA_UUID"), Base64.DEFAULT));
		// Decodes the same parameter again, giving the same bytes as persoCmd. The online request
		// carries these raw bytes, not the decoded container.
		byte[] unblockCommand = Base64.decode(params.get("PERSONALIZATION_REQ_PAYLOAD"), Base64.DEFAULT);
		OnlineParameters onlineParams = new OnlineParameters(unblockCommand, suidHex, l2uuid, taUUId, null);
		OnlineHelper olh = new OnlineHelper(onlineParams, ctx, configuration, OnlineUseCases.PERSONALIZATION,
				tamv2ConnectionParameters, client);
		log.info("going online to retrieve personalization commands from TAM server");
		byte[] persoBundle = olh.getCommand();
		log.info("Received Personalization commands from TAM server");
		log.trace("deserializing personalization commands into a PersonalizationBundle instance");
		PersonalizationBundle pb = ASN1Utils.decodeASN1(persoBundle, PersonalizationBundle.class);
		log.trace("deserialization successful");

		// One entry per packaged perso command, in bundle order.
		List<byte[]> ret = new ArrayList<byte[]>(pb.getPackagedPersoCommands().size());
		for (StoreDataCmdsSecurityContainer cont : pb.getPackagedPersoCommands()) {
			ret.add(cont.toByteArray());
		}
		return ret;
	}

	/**
	 * Obtains the L2 SD unblock command online. Without ENCRYPTED_DECRYPTION_KEY it runs
	 * enrollment only. With that parameter a single call returns both the unblock command and the
	 * symmetric key.
	 */
	private byte[] getUnblockL2SD(Map<String, String> params) throws SDKException, NotPermittedException, IOException {
		byte[] unblockCommand = Base64.decode(params.get("UNBLOCK_REQ_PAYLOAD"), Base64.NO_WRAP);
		GetSdDefRespSecurityContainer secCont = ASN1Utils.decodeASN1(unblockCommand, GetSdDefRespSecurityContainer.class);
		UnblockSDRequest unblockSD = ASN1Utils.buildUnblockRequest(secCont);
		String suid = null;
		if (params.containsKey("ENCRYPTED_DECRYPTION_KEY")) {
			suid = params.get("ENCRYPTED_DECRYPTION_KEY");
		}
		long bundledTAVersion = Long.valueOf(params.get("BUNDLED_TA_VERSION"));
		String taUUId = HexUtils.toHexString(Base64.decode(params.get("TA_UUID"), Base64.DEFAULT));
		OnlineParameters onlineParams = new OnlineParameters(unblockSD, bundledTAVersion, taUUId, suid);
		log.trace("remote unblock parameters:\n%s", onlineParams);
		byte[] ret;
		OnlineUseCases onlineUseCase;
		// The enrollment response is a set of commands, and only the unblock command is taken out
		// of it.
		if (suid == null) {
			onlineUseCase = OnlineUseCases.ENROLLMENT;
			OnlineHelper olh = new OnlineHelper(onlineParams, ctx, configuration, onlineUseCase, tamv2ConnectionParameters, client);
			byte[] unblockSetSec = olh.getCommand();
			ret = ASN1Utils.extractUnblockCommandFromSet(unblockSetSec, log);
		} else {
			onlineUseCase = OnlineUseCases.ENROLLMENT_AND_DECRYPTION_KEY;
			OnlineHelper olh = new OnlineHelper(onlineParams, ctx, configuration, onlineUseCase, tamv2ConnectionParameters, client);
			EncryptedTAUnblockCommands response = olh.getUnblockAndSymmetricKey();
			ret = response.getUnblockSD();
			// Caching the key here is what lets a later DECRYPTED_DECRYPTION_KEY command avoid a
			// second server round trip. This works only if UNBLOCK_L2_SD runs first.
			decryptedEncryptionKey = response.getSymmetricKeyStoreData();
		}
		return ret;
	}

	@Override
	public List<byte[]> getPayload(String command, Map<String, String> params) throws Exception {
		if (bundle != null && !"GET_TEE_DEFINITION".equals(command)) {
			List<byte[]> list = new ArrayList<byte[]>(1);
			if ("GET_L1_SD_DEFINITION".equals(command)) {
				list.add(bundle.getL1SDDefinition().getValueOctets());
			} else if ("GET_L2_SD_DEFINITION".equals(command)) {
				list.add(bundle.getL2SDDefinition().getValueOctets());
			} else if ("GET_TA_DEFINITION".equals(command)) {
				list.add(bundle.getTaDefinition().getValueOctets());
			} else if ("GET_TA_VERSION".equals(command)) {
				list.add(bundle.getTaVersion().getValueOctets());
			} else if ("INSTALL_L1_SD".equals(command)) {
				list.add(bundle.getL1InstallSD().getValueOctets());
			} else if ("INSTALL_L2_SD".equals(command)) {
				list.add(bundle.getL2InstallSD().getValueOctets());
			} else if ("INSTALL_TA".equals(command)) {
				list.add(bundle.getInstallTA().getValueOctets());
			} else if ("LOCK_TA".equals(command)) {
				list.add(bundle.getLockTA().getValueOctets());
			} else if ("PERSONALIZATION_DATA".equals(command)) {
				return getPersonalizationData(params);
			} else if ("UNBLOCK_L2_SD".equals(command)) {
				list.add(getUnblockL2SD(params));
			} else if ("UNINSTALL_TA".equals(command)) {
				list.add(bundle.getUninstallTA().getValueOctets());
			} else if ("UPDATE_TA".equals(command)) {
				list.add(bundle.getUpdateTA().getValueOctets());
			} else if ("ENCRYPTED_DECRYPTION_KEY".equals(command)) {
				byte[] encryptedDecryptionKey = bundle.getEncryptedDecryptionKey().getValueOctets();
				// Any length other than 512 bytes gives null rather than a list.
				if (encryptedDecryptionKey.length != 512) {
					return null;
				}
				list.add(encryptedDecryptionKey);
			} else if ("DECRYPTED_DECRYPTION_KEY".equals(command)) {
				// If the unblock step stored no key, the key is fetched online and then cached for
				// later calls.
				if (decryptedEncryptionKey == null) {
					decryptedEncryptionKey = getDecryptedEncryptionKey(params);
					list.add(decryptedEncryptionKey);
				} else {
					list.add(decryptedEncryptionKey);
				}
			} else if ("STORE_PERSO_KEY".equals(command)) {
				// Can leave the list empty; see addPayload.
				addPayload(list, bundle.getStorePersoKey());
			}
			// A command matching no branch reaches this line with an empty list.
			return list;
		}
		return null;
	}

	public DefaultTAManager(TABundle bundle, Configuration configuration, Context ctx, ConnectionParameters connectionParameters,
			AndroidHttpClient woodpecker) {
		// The bundle is stored as given, without further checks.
		this(configuration, ctx, connectionParameters, woodpecker);
		this.bundle = bundle;
	}

	public DefaultTAManager(InputStream bundleIS, Configuration configuration, Context ctx, ConnectionParameters tamv2ConnectionParametersClient,
			AndroidHttpClient woodpecker) throws IOException {
		// The stream is read but not closed here.
		this(configuration, ctx, tamv2ConnectionParametersClient, woodpecker);
		// parse content of the TA bundle
		try {
			log.debug("parsing bundle");
			BERDecoder berDec = new BERDecoder(bundleIS);
			this.bundle = berDec.readObject(TABundle.class);
			log.debug("bundle parsed");
		} catch (BERDecodingException e) {
			// Caught before IOException so BER decoding failures escape unwrapped. Any other
			// IOException is wrapped in IOError, an Error, so callers catching the declared
			// IOException will not catch it.
			throw e;
		} catch (IOException e) {
			throw new IOError(e);
		}
	}

}
