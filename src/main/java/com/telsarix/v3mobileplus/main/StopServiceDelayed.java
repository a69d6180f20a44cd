/*
 * Stops V3MRunningFloatingService when the scheduler runs this delayed task; a null context does
 * nothing, and taskId is ignored.
 */
package com.telsarix.v3mobileplus.main;

import android.content.Context;
import android.content.Intent;

import com.telsarix.mobilecommon.Util.Scheduler.ITaskDelayed;

public class StopServiceDelayed implements ITaskDelayed {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void runDelayed(Context context, String taskId) {	
		if (context != null) {
			Intent webprotectIntent = new Intent(context, V3MRunningFloatingService.class);
			context.stopService(webprotectIntent);
		}
	}
}
