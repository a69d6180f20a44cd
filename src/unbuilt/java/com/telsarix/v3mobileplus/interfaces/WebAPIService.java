/*
 * Service that hosts a local WebServer thread. Each start command first makes sure the result
 * images are copied from assets into the "www" directory. It then either stops the server and the
 * service on CMD_STOP, or resets the attempt counter and starts the server on CMD_NONE. With no
 * port given, the port comes from PORTS by attempt number, and once the counter passes
 * MAX_START_ATTEMPTS the service stops itself. An IOException during startup posts a
 * ServerStartFailedTask to the main-thread handler, while startServerOf and incrementStartCount
 * expose the start step and the counter to outside code.
 */
package com.telsarix.v3mobileplus.interfaces;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import internal.AppLogger;
import internal.FileUtil;
import internal.PathUtil;
import internal.ServerStartFailedTask;
import internal.WebServer;

public class WebAPIService extends Service
{
	private WebServer server = null;
	/**
	 * The service object is built on the main thread, so this handler posts to the main looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Index into PORTS for the current attempt; each CMD_NONE resets it to 0.
	 */
	private int startCount = 0;

	public static final String WEBAPI_NAME = "webapi";
	public static final String CMD_KEY = "cmd";
	public static final String PORT_KEY = "port";
	
	public static final int CMD_NONE = 0;
	public static final int CMD_STOP = 1;

	/**
	 * 웹서버 시작 실패시 다른 포트로 재시작 횟수
	 */
	private static final int MAX_START_ATTEMPTS = 2;
	
	/**
	 * 웹서버 재 시작시 port 리스트
	 */
	private static final int[] PORTS = new int[] {8180, 8280, 8380};
	

	public static void startServerOf(WebAPIService service, int port)
	{
		service.startServer(port);
	}
	
	public static int incrementStartCount(WebAPIService service)
	{
		// Returns the value before the increment.
		return service.startCount++;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent == null)
			return super.onStartCommand(intent, flags, startId);

		int cmd = intent.getIntExtra(CMD_KEY, CMD_NONE);
		// Port 0 means none was requested, so startServer picks one from PORTS.
		int port = intent.getIntExtra(PORT_KEY, 0);
		
		// 이미지 배포
		extractAssets();
		
		// 이벤트 처리
		switch(cmd)
		{
			case CMD_STOP:
			{
				stopServer();
				stopSelf();
			}
			break;

			case CMD_NONE:
			{
				startCount = 0;
				startServer(port);
			}
			break;

			default:
			break;
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void extractAssets()
	{
		// Only the SUCCESS file is checked; if it exists, no image is copied, so the three files
		// are extracted as a set.
		String imageRoot = PathUtil.getDirectory(this, "www") + File.separator;
		
		// 이미지 파일에 대한 존재 검사
		if(false == FileUtil.exists(imageRoot + ImageName.SUCCESS.toString()))
		{
			// 3가지 이미지 파일을 asset에서 추출
			try
			{
				ImageName[] imageNames = ImageName.values();
				AssetManager assetManager = null;
				InputStream is = null;
				OutputStream os = null;
				
				assetManager = getAssets();
				
				for(int i=0; i<imageNames.length; i++)
				{
					is = assetManager.open(imageNames[i].getFileName());
					// The asset is opened under its .ky name, but the file on disk is written
					// under the bare name.
					os = new FileOutputStream(imageRoot + imageNames[i].toString());
					
					FileUtil.copy(is, os);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private void startServer(int port)
	{
		try
		{
			// 이미 실행중이면 아무것도 안함
			if(null != server)
				return;

			// startCount runs from 0 to 2, which matches the three PORTS entries. For example, a
			// count of 2 with port 0 uses 8380, and a count of 3 takes the else branch.
			if(startCount <= MAX_START_ATTEMPTS)
			{
				AppLogger.log("AVMPL", "APP1021 - " + startCount);
				
				int useport = (0 == port ? PORTS[startCount] : port);
				server = new WebServer(this, useport);
				server.setDaemon(false);
				server.start();

				AppLogger.log("AVMPL", "APP1019");
			}
			else
			{
				AppLogger.log("AVMPL", "APP1020 - 1");
				
				Intent intent = new Intent(this, WebAPIService.class);
				intent.putExtra(CMD_KEY, CMD_STOP);
				// stopService stops this service directly; the CMD_STOP extra is not passed to
				// onStartCommand.
				stopService(intent);
			}
		}
		catch(IOException e)
		{
			// The failure is handled by a task posted to the handler, not inline on this thread.
			handler.post(new ServerStartFailedTask(this));
		}
	}
	
	private void stopServer()
	{
		AppLogger.log("AVMPL", "APP1020 - 0");
		if(null != server)
		{
			// Interrupting signals the server thread, and clearing the field lets a later CMD_NONE
			// create a new server.
			server.interrupt(); // interrupt server thread
			server = null; // clear server
		}
	}
	
	@Override
	public void onDestroy()
	{
		// 웹서버 종료
		stopServer();
		
		super.onDestroy();
	}
}
