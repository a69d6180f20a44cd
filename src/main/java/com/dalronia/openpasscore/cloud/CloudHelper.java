/*
 * Builds cloud clients set up from stored push preferences, and opens the cloud notice and web
 * cloud pages in the browser. getPushSetting reads one boolean from the JSON kept under
 * CLOUD_PUSH_OPTION, and setClientConfig uses its "all" flag to pick the extra connection info.
 * openPushTestPage runs outside prod mode once an FCM token is stored, and it initializes a client
 * before checking its connection. Each of the three outcomes of that check ends by opening the
 * notice page, but only the connected one first loads certificates to add their cloud subject DNs.
 */
package com.dalronia.openpasscore.cloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalronia.openpasscore.certificate.TotalCert;
import com.dalronia.openpasscore.certificate.TotalCertManager;
import com.dalronia.openpasscore.common.Global;
import com.dalronia.openpasscore.util.BuildConfigImpl;
import com.dalronia.openpasscore.util.LogUtil;
import com.dalronia.openpasscore.util.PreferencesUtil;
import com.dalronia.openpasscore.util.StringUtil;
import com.dalronia.openpasscore.util.ToastFactory;
import com.seltavel.cloud.Client;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudHelper
{
	public static Client createClient()
	{
		Client client = new Client();
		client.setDelegate(Global.getInstance().getActivityMain());
		return setClientConfig(client);
	}

	/**
	 * Returns false when the preference is empty, the key is absent or the JSON cannot be read; a
	 * stored {"all":true} gives true for "all" and false for any other key.
	 */
	public static boolean getPushSetting(String key)
	{
		boolean ret = false;

		String vehicle = PreferencesUtil.getString("CLOUD_PUSH_OPTION", "");

		if (!StringUtil.isNull(vehicle))
		{
			try
			{
				JSONObject obj = new JSONObject(vehicle);
				ret = obj.has(key) ? obj.getBoolean(key) : false;

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * With push for "all" enabled, the stored DEV_KEY goes in as extra connection info, otherwise
	 * a single space does; the same client comes back for chaining.
	 */
	public static Client setClientConfig(Client client)
	{
		if (getPushSetting("all"))
			client.setExtraConnectionInfo(PreferencesUtil.getString("DEV_KEY", ""));
		else
			client.setExtraConnectionInfo(" ");

		return client;
	}

	public static void openPushTestPage(Activity activity)
	{
		if (BuildConfigImpl.getInstance().isProdMode())
			return;

		String pushToken = PreferencesUtil.getString("FCM_TOKEN", "");
		if (StringUtil.isNull(pushToken))
		{
			ToastFactory.showI(activity, "FCM 토큰 갱신이 필요합니다.\n마이패스를 실행 후 테스트해주세요.", null);
			return;
		}

		Client client = new Client();
		// A standalone context is created when none exists, so the storage value below can be read
		// now and restored later.
		if (Global.getInstance().getClientContext() == null)
			Global.getInstance().addStandaloneContext();
		// remembered so it can be restored after the cloud certificates are loaded
		int storage = Global.getInstance().getClientContext().getStorage();

		try
		{
			client.init(activity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ToastFactory.showI(activity, "클라우드 라이선스 오류 입니다.", null);
			return;
		}

		client.checkConnect((klee) -> {
			Uri.Builder builder = new Uri.Builder().scheme("https").authority("test.vendor.example")
					.appendPath("BetaNetSec").appendPath("mypass").appendPath("cloudnotice.html");
			if (klee)
			{
				// Storage type 1 holds only while certificates load; the completion callback puts
				// the saved value back first, whatever the result code.
				Global.getInstance().getClientContext().setStorageType(1);
				// The delegate's callback is empty, so consent, user info and phone proof requests
				// raised during loading get no reply from here.
				TotalCertManager.init(new EventNotifyDelgate(() -> {
				}), (resultCode, resultMessage) -> {
					Global.getInstance().getClientContext().setStorageType(storage);

					try
					{
						// A nonzero code skips to the catch, so the page opens from finally with
						// neither fcm nor dn attached.
						if (resultCode != 0)
							throw new Exception("loading failed");

						builder.appendQueryParameter("fcm", PreferencesUtil.getString("FCM_TOKEN", ""));
						Vector<TotalCert> arv = TotalCertManager.getTotalCertificateList(10, null);
						// The set drops repeated subject DNs, so cloud certificates with DNs A, B,
						// A give a dn array of two entries in set order.
						Set<String> dnList = new HashSet<>(arv.size());
						for (TotalCert vo : arv) {
							if(vo.isCloud())
								dnList.add(vo.getSubjectDn());
						}
						if(dnList.size() > 0) {
							JSONArray list = new JSONArray();
							for (String dn : dnList) {
								list.put(dn);
							}
							builder.appendQueryParameter("dn", list.toString());
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Runs after success or any exception, so the page opens whether loading
						// succeeded or threw.
						LogUtil.d("CLOUD PUSH", builder.build().toString());
						Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
						activity.startActivity(intent);
					}
				});
			}
			else
			{
				builder.appendQueryParameter("fcm", PreferencesUtil.getString("FCM_TOKEN", ""));
				ToastFactory.showD(activity, "클라우드에 연결되어 있지 않습니다.", null);

				LogUtil.d("CLOUD PUSH", builder.build().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
				activity.startActivity(intent);
			}
		}, e -> {
			// A failed connection check still opens the page, with the token as its only
			// parameter.
			ToastFactory.showD(activity, "클라우드에 연결 확인에 실패했습니다.\n" + StringUtil.getExtraExceptionGuide(e), null);

			Uri.Builder builder = new Uri.Builder().scheme("https").authority("test.vendor.example")
					.appendPath("BetaNetSec").appendPath("mypass").appendPath("cloudnotice.html");

			builder.appendQueryParameter("fcm", PreferencesUtil.getString("FCM_TOKEN", ""));
			LogUtil.d("CLOUD PUSH", builder.build().toString());
			Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
			activity.startActivity(intent);
		});
	}

	/**
	 * Opens the web cloud page with no parameters and, unlike the test page, with no deploy mode
	 * check.
	 */
	public static void openWebCloudInterfacePage(Activity activity)
	{
		Uri.Builder builder = new Uri.Builder().scheme("https").authority("test.vendor.example")
				.appendPath("BetaNetSec").appendPath("mypass").appendPath("webcloud.html");
		Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
		activity.startActivity(intent);
	}
}
