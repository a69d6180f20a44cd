package com.telsarix.enginesdk.store_info;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telsarix.enginesdk.AHLOHAClient;
import com.telsarix.enginesdk.DomainInfoManager;
import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.EngineConfig;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.av.FilteredScanResult;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ListScanElement;
import com.telsarix.enginesdk.av.ListScanResult;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * 추가 화이트리스트 스캔(ADS)을 위한 클래스<br>
 * 화이트리스트 스캔(WLS) 과, ADS가 동일 {@link ListScanCallback} 을 참조하도록 구현하여 이벤트 전파 및 분기 구현<br>
 * {@link #combineCallback(ListScanCallback, boolean)} 의 매개변수 {@link ListScanCallback} 을 받아 연동된 ADS를 진행
 */
public class StoreInfoScanner {

	private static final String TAG = "StoreInfoScanner";

	/**
	 * ADS 스캔이 수행되기 위한 설정값을 보관하는 클래스
	 */
	private static class ScanConfig {
		/**
		 * 스캔 도메인
		 */
		final String url;

		/**
		 * ADS 종료를 대기하는 시간, (초 단위)
		 */
		final int timeoutSeconds;

		/**
		 * MMSV 의 캐시 TTL 설정값, 미설정(-1) 시 30
		 */
		final int limit;

		/**
		 * MMSV 에서 전달된 installer 목록, 풀스캔이 아닌 경우에만 설정
		 */
		final Set excludeSet;

		/**
		 * MMSV 에서 전달된 제외 installer 목록
		 */
		final Set includeSet;

		/**
		 * 대상 패키지의 인스톨러가 Untrusted != 0 인 경우, 이 패키지를 스캔에서 제외할지 여부
		 */
		final boolean ignoreUntrusted;

		/**
		 * MMSV 의 최대 크기 설정값 (풀스캔은 최소 500, 부분 스캔은 미설정 시 200)
		 */
		final int timeoutMs;

		/**
		 * 스캔 실패 시의 fallback 동작 및 설정
		 */
		final int fallbackStrategy;

		ScanConfig(String url, int timeoutSeconds, int limit, Set excludeSet, Set includeSet,
				   boolean ignoreUntrusted, int timeoutMs, int fallbackStrategy) {

			this.url = url;
			this.timeoutSeconds = timeoutSeconds;
			this.limit = limit;
			this.excludeSet = excludeSet;
			this.includeSet = includeSet;
			this.ignoreUntrusted = ignoreUntrusted;
			this.timeoutMs = timeoutMs;
			this.fallbackStrategy = fallbackStrategy;
		}
	}

	/**
	 * ADS 요청 결과 및, 화이트 리스트 스캔 결과를 보관하는 변수들
	 * 화이트 리스트 스캔 시 콜백으로 전달될 객체를 저장
	 */
	private ListScanResult pendingResult;
	private int mainStatus;
	private ListScanElement pendingTarget;
	private Map serverResult, fallbackCaches;
	private boolean pendingCompletion;	// WLS 가 완료되었는지 여부, 최종 콜백에 사용되는 메서드를 판별하는 기준 플래그.
	private ExecutorService executor;  // thread 통제를 위한 필드
	private boolean storeScanFailed = true;    // ADS 요청을 위한 준비과정이 실패했는지 저장하되, 이 값이 false 라도, 요청이 성공했는지 미보장
	private boolean isRunning, subtractAllTargets;

	/**
	 * 화이트 리스트 스캔 완료 시 호출되는 콜백, ADS, WLS 동일 콜백을 전달받아, 이 객체에서 이벤트 전파 및 처리를 수행
	 */
	private ListScanCallback callback;

	/**
	 * {@link #callback} 의 풀스캔 여부
	 */
	private boolean fullScan = true;

	/* ================================================================ */
	/* 공개 API */
	/* ================================================================ */

	/**
	 * ADS가 요청을 마치지 못한 상태라면, 취소
	 *
	 * @return  취소 성공 여부
     * 0 : 취소 성공
     * -3 : 실행 중 불가능
	 */
	/** 1 while a store-info scan runs, else 0. */
	public synchronized int getTaskState() {
		return isRunning ? 1 : 0;
	}

	public int cancelScan() {
		final int retV;

		synchronized(this) {
			// Cancelling is refused while a scan is marked as running. Otherwise any leftover ADS
			// executor is stopped.
			if (isRunning) {
				retV = -3;
			}
			else {
				terminateTaskIfRunning();
				retV = 0;
			}
		}
		return retV;
	}

	/**
	 * @param callback
	 *		WLS 와 ADS 의 결과를 전달받을 콜백
	 * @param fullScan
	 *      콜백의 풀스캔 종류
	 *
	 * @return
	 * 		ADS 스캔과 WLS 스캔에 사용되는 Wrapper 클래스
	 */
	public ListScanCallback combineCallback(final ListScanCallback callback, final boolean fullScan) {
		// 실행 중에는 콜백을 교체할 수 없음
		synchronized (this) {
			// Replacing the callback mid-run would send the held WLS result to a different
			// listener.
			if (isRunning) {
				throw new IllegalStateException("Cannot combine callback while running");
			}
			else if (callback == null) {
				throw new IllegalStateException("Parameter callback cannot be null");
			}
			this.callback = callback;
			this.fullScan = fullScan;
		}
		return new ListScanCallback() {

			@Override
			public void onProgress(int object, int current, int total) {
				// callback becomes null after reset, so progress events that arrive after the
				// final result are dropped.
				if (StoreInfoScanner.this.callback == null) {
					return;
				}
				StoreInfoScanner.this.callback.onProgress(object, current, total);
			}

			@Override
			public void onScanResult(int engineStatus, ListScanElement engineScanTarget1, ListScanResult scanResult) {
				onMainScanDone(engineStatus, engineScanTarget1, scanResult);
			}

			@Override
			public void onScanComplete(int engineStatus, ListScanElement engineScanTarget, ListScanResult scanResult) {
				// Set before the ADS task is stopped and the result is forwarded, so
				// sendCombinedResult routes this result to onScanComplete and not to onScanResult.
				synchronized(StoreInfoScanner.this) {
					pendingCompletion = true;
				}
				// WLS 가 완료되었으므로 실행 중인 ADS 작업을 종료
				terminateTaskIfRunning();
				// 이 시점이 항상 WLS 가 완료된 시점이기 때문
				onMainScanDone(engineStatus, engineScanTarget, scanResult);
			}

			@Override
			public void onScanError(int engineStatus, ListScanElement engineScanTarget) {
				synchronized(StoreInfoScanner.this){
					sendMainScanFailed(engineStatus, engineScanTarget);
				}
			}
		};

	}

	/* ================================================================ */
	/*  ADS 실행 시작 메서드 */
	/* ================================================================ */

	/**
	 * 화이트 스캔 요청 후 시작
	 *
	 * 현재는 한 번의 요청과 스캔만 동시에 실행될 것으로 가정
	 * 	startAdditionalWhitelistScan은 checkAVStore 호출마다 실행되므로,
	 * 	동시 실행 상황을 아래 코드를 추가해, 방지
	 *
	 * @param context
	 *        클라이언트로부터 받은 context
	 *
	 * @return
	 * 		정상적으로 실행 요청이 등록되었을 경우 0
	 * 		이미 실행 중인 경우 -3
	 *
	 * @throws IllegalStateException
	 * 		MainLooper 가 준비되지 않았거나 콜백이 없는 경우
	 */
	public int startScan(final Context context) {
		/// ADS 실행 준비과정
		synchronized(this) {
			// 주의: handler 생성 전에 Looper가 반드시 존재해야 함
			if (Looper.getMainLooper() == null) {
				AHLOHAClient.sendErrorLogWithCallback(1, 49, -17, null);
				throw new IllegalStateException("ADS Scan cannot run before MainLooper is prepared");
			}
			else if (callback == null) {
				throw new IllegalStateException("ADS Scan cannot run without callback");
			}
			else if (isRunning) {
				SDKLogger.writeAuxLog(TAG, TAG + " isRunning");
				return -3;
			}
			// Stays set until reset runs, which happens only after a combined result or an error
			// has been sent.
			isRunning = true;
			storeScanFailed = false;
		}

		/* 스캔 실행에 필요한 객체 생성 */
		final Handler handler = new Handler(Looper.getMainLooper());
		final StoreInfoScanner scanner = this;

		// Preparing the config, running ADS and waiting for it all block, so they run off the
		// caller's thread. startScan returns 0 as soon as the work is queued.
		Executors.newSingleThreadExecutor().execute(() -> {
			final ScanConfig config = createScanConfig();

			// Without a config no request is made. The main thread is still notified, so a WLS
			// result that is already held goes out through the fallback path.
			if (config == null) {
				storeScanFailed = true;
				// handler 사용: Main 스레드 복귀용
				handler.post(this::onWhiteScanDone);
				return;
			}

			final int[] statusRef = {0}; // number만 set/get
			final String[] messageRef = { null }; // reason만 set/get

			final ScanResultHolder resultHolder = new ScanResultHolder(this, statusRef, messageRef);
			final StoreInfoScannerTask task;

			// Cleared before the task starts so that both the task and onMainScanDone treat ADS as
			// in progress until the result is checked below.
			storeScanFailed = false;    // 스캔 시작 전에 false 로 초기화

			task = new StoreInfoScannerTask(context, resultHolder);

			// Only one ADS task is kept. A task still running from an earlier request is
			// interrupted before the executor field is replaced.
			if (isExecutorRunning()) {
				// 이전 요청이 끝나지 못한 상태로 다시 전달될 경우 shutdownNow 호출
				SDKLogger.writeAuxLog(TAG, "Executor is still running, shutdown now, remains: " + executor.shutdownNow().size());
			}
			executor = Executors.newSingleThreadExecutor();

			/// ADS 실행 시도
			boolean terminated = false;
			try {
				executor.execute(() -> {
					final Map scanResult = task.scan(config.url, config.limit, config.timeoutMs,
							config.ignoreUntrusted, config.excludeSet, config.includeSet);

					/// WLS 실행 완료 시점 이후에 ADS 실행 완료된 부분 예외 처리
					if (!storeScanFailed) {
						synchronized(scanner) {
							serverResult = scanResult;
						}
					}
				});
			}
			catch (RejectedExecutionException ree) {
				SDKLogger.writeAuxLog(TAG, "ADS execution rejected : " + ree.getMessage());
			}

			// shutdown lets the submitted task finish, and awaitTermination then bounds the wait.
			// A timeout of 0 seconds returns at once, so the scan counts as failed unless the task
			// has already ended.
			executor.shutdown();
			long timeout = config.timeoutSeconds;
			try {
				SDKLogger.writeAuxLog(TAG, "ADS timeout : " + timeout);
				terminated = executor.awaitTermination(timeout, TimeUnit.SECONDS);
			}
			catch (InterruptedException e) {
				SDKLogger.writeAuxLog(TAG, "ADS interrupted : " + e.getMessage());
			}

			synchronized (scanner) {
				// ADS counts as failed when it did not finish within timeoutSeconds or never
				// stored a result; either case routes the WLS result through fallbackCaches
				// instead of serverResult.
				storeScanFailed = !terminated || serverResult == null;

				if (storeScanFailed) {
					SDKLogger.writeAuxLog(TAG, "storeScanFailed, fallback strategy : " + config.fallbackStrategy);

					// Any strategy of 0 or above loads the local cache; a negative strategy leaves
					// fallbackCaches null, so the whitelist is applied with a null map.
					if (config.fallbackStrategy > -1) {
						// fallback 동작을 위해 로컬 캐시를 로드
						fallbackCaches = task.loadCachedScanResults();
						SDKLogger.writeAuxLog(TAG, "loaded caches for fallback action, size : " + fallbackCaches.size());
					}

					if (config.fallbackStrategy > 0) {
						// strategy 가 1 이고 캐시가 존재하는 경우에만 전체 대상을 제외하지 않음
						subtractAllTargets = (config.fallbackStrategy != 1 || fallbackCaches.isEmpty());
						SDKLogger.writeAuxLog(TAG, "subtractAllTargets : " + subtractAllTargets);
					}
				}

			}

			// ADS 로그 전송
			reportScanStatus(context, terminated, statusRef[0], messageRef[0]);

			// 작업이 완료되면 handler를 이용해 main 스레드로 복귀
			handler.post(this::onWhiteScanDone);

		});
		return 0;
	}

	// ADS시간 내 요청 완료 여부 및 성공 여부 + 브로드캐스트에 의한 Status를 확인
	private void reportScanStatus(Context context, boolean terminated, int status, String reason) {

		// The error is logged only when ADS timed out and the reported status is below 2. The
		// device idle flag is attached to the log as 1 or 0.
		if (!terminated && status < 2){
			AHLOHAClient.sendErrorLogDetailed(1, 49, -275,
					String.format(
							Locale.US,
							"[%d]%s[IDLE:%d]",
							status,
							reason,
							SDKUtils.isDeviceIdleMode(context) ? 1 : 0),
					null);
		}

		SDKLogger.writeAuxLog(TAG, "Scan intime? " + terminated + ", success? : " + !storeScanFailed + ", status : " + status);
	}


	/**
	 * 벤더서버 요청(ADS) 작업이 끝났을 때 메인 스레드에서 실행되는 메서드<br>
	 * 보관된 WLS 결과가 있으면 최종 결과를 전송
	 */
	private synchronized void onWhiteScanDone() {
		SDKLogger.writeAuxLog(TAG, "onWhiteScanDone, is storeScanFailed : " + storeScanFailed);
		// 보관된 WLS 결과가 있는 경우에만 콜백에서 이벤트 전달
		if (pendingResult != null && pendingTarget != null) {
			if (!storeScanFailed) {
				sendCombinedResult(serverResult, mainStatus, pendingTarget, pendingResult);
			} else {
				sendCombinedResult(fallbackCaches, mainStatus, pendingTarget, pendingResult);
			}
		}
	}

	/* ================================================================ */
	/* 스캔 콜백을 처리하기 위한 메서드 */
	/* ================================================================ */

	/**
	 * 메인 스캔(WLS) 완료 시 결과를 처리하는 메서드
	 *
	 *  ADS 스레드와 값을 공유하므로 동기화 적용
	 */
	private synchronized void onMainScanDone(final int engineStatus, final ListScanElement engineScanTarget, final ListScanResult scanResult) {
		SDKLogger.writeAuxLog(TAG, "onMainScanDone, is storeScanFailed : " + storeScanFailed);
		// WLS 결과 이벤트 전파 시 ADS 결과값이 없다면 예외 처리
		if (storeScanFailed) {
			// ADS 실패 시 fallback 캐시로 결과 전송
			sendCombinedResult(fallbackCaches, engineStatus, engineScanTarget, scanResult);
		}
		else if (serverResult == null) {
			// 서버 요청이 끝날 때까지 WLS 결과를 보관
			SDKLogger.writeAuxLog(TAG, "server request is undone, store the data and waits for its termination");
			pendingTarget = engineScanTarget;
			mainStatus = engineStatus;
			pendingResult = scanResult;
		}
		else {
			SDKLogger.writeAuxLog(TAG, "Subtract the untrusted packages from scanResult and send");

			sendCombinedResult(serverResult, engineStatus, engineScanTarget, scanResult);
		}
	}

	/* ================================================================ */
	/* AV listener 관련 메서드 */
	/* ================================================================ */

	/**
	 * 두 스캔 작업이 모두 완료된 경우 콜백에 최종 결과를 전송 후 필드를 초기화
	 */
	private void sendCombinedResult(final Map serverResult, final int statusCode,
									final ListScanElement engineScanTarget, final ListScanResult scanResult) {

		SDKLogger.writeAuxLog(TAG, "sendCombinedResult");

		// reset 이후 도착한 이벤트는 전달하지 않음
		if (callback == null) {
			reset();
			return;
		}

		final FilteredScanResult filtered = new FilteredScanResult(scanResult);
		// 서버 결과(또는 캐시)를 반영한 최종 결과
		filtered.applyWhitelist(serverResult, subtractAllTargets);
		// pendingCompletion chooses which callback method receives the filtered result, keeping
		// the final event tied to WLS completion.
		if (pendingCompletion) {
			// complete 메서드가 전달됨 (WLS 가 완료된 상태)
			callback.onScanComplete(statusCode, engineScanTarget, filtered);
		}
		else {
			// WLS 완료 전에는 onScanResult 를 통해 이벤트가 전달된다
			callback.onScanResult(statusCode, engineScanTarget, filtered);
		}
		
		notifySdkManager(engineScanTarget, filtered);

		// reset clears callback and isRunning, so a further scan needs combineCallback and
		// startScan again.
		reset();
	}

	/**
	 * 로그 활성화 상태인 경우 스캔 결과를 SDKManager 에 전달
	 */
	private void notifySdkManager(final ListScanElement target, final ListScanResult result) {
		EngineConfig mmsvManager = EngineConfig.getInstance();

		if (mmsvManager != null && mmsvManager.getLogActivationFlag() == 1) {
			SDKManager manager = null;
			try {
				manager = SDKManager.getInstance();
				if (manager == null) return;
			} catch (Exception ignored) {
				return;
			}

			manager.onStoreScanResult(target, result);
		}
	}

	/**
	 * WLS 가 종료되어 정해진 콜백을 호출할 수 없는 경우,
	 * WLS 이벤트 전파 메서드로, 모든 작업이 실패했음을 알림
	 */
	private void sendMainScanFailed(final int engineStatus, final ListScanElement target) {
		SDKLogger.writeAuxLog(TAG, "sendMainScanFailed");

		if (callback != null) {
			callback.onScanError(engineStatus, target);
		}
		reset();
	}

	/**
	 * 필드 값을 초기화
	 */
	private synchronized void reset() {
		mainStatus = 0;
		pendingResult = null;
		pendingTarget = null;
		pendingCompletion = false;
		serverResult = null;
		fallbackCaches = null;
		storeScanFailed = true;
		subtractAllTargets = false;
		callback = null;
		isRunning = false;
	}

	/* ================================================================ */
	/* Thread 운용 관련 */
	/* ================================================================ */

	/**
	 * executor 필드의 thread가 실행 중인지 여부
	 * @return
	 * 		executor 가 null 이거나, 실행되다가 종료된 경우 false
	 * 		스캔이 실행되고 있는 경우 true
	 */
	private boolean isExecutorRunning() {
		return executor != null && !executor.isTerminated();
	}

	/**
	 * 스캔에 사용되는 모든 설정 파라미터를 포함하는 {@link ScanConfig} 생성 및 반환
	 *
	 * 생성에 실패하였을 경우, null 반환
	 *
	 * @return
	 *      생성된 설정 보관 객체
	 */
	private ScanConfig createScanConfig() {
		final EngineConfig mmsvManager = EngineConfig.getInstance();

		if (mmsvManager == null){
			SDKLogger.writeAuxLog(TAG, "mmsvManager or ads scan domain is null");
			return null;
		}

		final String adsScanDomain = DomainInfoManager.getAdsScanDomain();

		if (adsScanDomain == null) {
			SDKLogger.writeAuxLog(TAG, "mmsvManager or ads scan domain is null");
			return null;
		}

		if (!mmsvManager.isStoreScanActive() && !mmsvManager.isStorePupScan()){
			SDKLogger.writeAuxLog(TAG, "ADS scan deactivated from MMSV");
			return null;
		}

		final String url = "https://" + adsScanDomain;
		int size = mmsvManager.getMaxSize();
		int ttl = mmsvManager.getCacheTtl();
		final int timeout = mmsvManager.getTimeout();
		final int fallbackStrategy = mmsvManager.getFallbackStrategy();
		// The include list is read only for partial scans; in a full scan it is null.
		final Set include = fullScan ? null : mmsvManager.getIncludedInstallers();
		final Set exclude = mmsvManager.getExcludedInstallers();
		// 풀스캔이거나 isStoreScanRatioPassed 인 경우 untrusted 패키지를 제외하지 않음
		final boolean all = fullScan || mmsvManager.isStoreScanRatioPassed();

		// For example, a max size of 300 becomes 500 in a full scan, and -1 becomes 200 in a
		// partial scan.
		if (fullScan) {
			// 풀스캔은 최소 500, 부분 스캔은 미설정(-1) 시 200
			size = Math.max(size, 500);
		}
		else if (size == -1) {
			size = 200;
		}

		final ScanConfig config = new ScanConfig(url, timeout,
				ttl == -1 ? 30 : ttl,
				include,
				exclude,
				!all,
				size,
				fallbackStrategy);
		// == ScanConfig 반환
		return config;
	}

	/* ================================================================ */
	/* ADS 스레드 종료 */
	/* ================================================================ */

	/**
	 * ADS Thread 가 실행 중 일 때, terminate 함
	 */
	public void terminateTaskIfRunning() {

		// The check is done once without the lock and repeated with it held, so shutdownNow is
		// called only on an executor that is still running.
		if (isExecutorRunning()) {
			synchronized(this) {
				SDKLogger.writeAuxLog(TAG, "terminateTaskIfRunning");
				if (isExecutorRunning()) {
					executor.shutdownNow();
				}
			}
		}
	}
}
