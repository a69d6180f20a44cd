/*
 * Holds two optional flags, localService and serviceTime, and optional start and end times stored
 * as raw strings. The time getters never return null: formatTime turns a value like "0930" into
 * "09:30", and turns a missing one into "00:00".
 */
package com.seltavel.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Optional;

public class SecureSetting {

	@Nullable
	public final Boolean localService;

	@Nullable
	public final Boolean serviceTime;

	@Nullable
	public final String startTime;

	@Nullable
	public final String endTime;


	/**
	 * Flags default to false rather than null, and times to null, so both time getters return
	 * "00:00".
	 */
	public SecureSetting() {
		this.localService = false;
		this.serviceTime = false;
		this.startTime = null;
		this.endTime = null;
	}

	public SecureSetting(@Nullable Boolean localService,@Nullable Boolean serviceTime,@Nullable String startTime,@Nullable String endTime) {
		this.localService = localService;
		this.serviceTime = serviceTime;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Nullable
	public Boolean getLocalService() {
		return localService;
	}

	@Nullable
	public Boolean getServiceTime() {
		return serviceTime;
	}

	@NonNull
	public String getStartTime() {
		return formatTime(startTime);
	}

	@NonNull
	public String getEndTime() {
		return formatTime(endTime);
	}

	/**
	 * Inserts a colon after the first two trimmed characters, so " 1830" gives "18:30"; a non-null
	 * value shorter than two characters after trimming throws StringIndexOutOfBoundsException.
	 */
	@NonNull
	public final String formatTime(String time) {
		return Optional.ofNullable(time).map(String::trim)
				.map(t -> t.substring(0, 2) + ":" + t.substring(2)).orElse("00:00");
	}

}
