package com.telsarix.mobilecommon.Util.Scheduler;

import android.content.Context;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations and the fields they hold must be serializable.
 */
public interface ITaskDelayed extends Serializable {
	/**
	 * @param context 태스크를 등록한 서비스의 Context
	 * @param taskId 태스크를 구분하기 위한 고유값
	 */
	void runDelayed(Context context, String taskId);
}
