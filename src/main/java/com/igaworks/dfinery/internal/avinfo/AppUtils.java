/*
 * Collects static helpers that check whether a package is installed or whether a network is
 * connected, and that open the help or product-info activities.
 */
package com.igaworks.dfinery.internal.avinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telsarix.v3mobileplus.mainmenu.productinfo.V3MPlusProductInfoActivity;
import com.telsarix.v3mobileplus.mainmenu.userguide.V3MPlusHelpActivity;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

public abstract class AppUtils {

	public static boolean isPackageInstalled(Context context,
			String packageName) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// becomes false; flags 0 asks for no extra package details.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 주어진 Context로부터 네트워크가 연결되어 있는지 확인
	 *
	 * @param context 상태 확인에 사용할 컨텍스트
	 * @return 활성 네트워크가 있으면 true, 없으면 false
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		// Returns false when the service is unavailable, when there is no active network, or when
		// the active one is not yet connected.
		if (cm != null) {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				return true;
			}
		}

		return false;
	}

	// 도움말 액티비티 시작
	public static void openHelp(Activity activity) {
		activity.startActivity(new Intent(activity, V3MPlusHelpActivity.class));
		(new ActivityCompatHelper()).overrideTransition(activity, 0);
	}

	// 제품 정보 액티비티 시작
	public static void openProductInfo(Activity activity) {
		activity.startActivity(new Intent(activity, V3MPlusProductInfoActivity.class));
		(new ActivityCompatHelper()).overrideTransition(activity, 0);
	}
}
