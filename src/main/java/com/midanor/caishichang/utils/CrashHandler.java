/*
 * Logs any uncaught exception and then ends the process. getInstance returns one shared instance,
 * created when the holder class first loads; init stores the context and installs it as the
 * default handler for every thread, so crashes on the main thread and on worker threads are both
 * logged, then the process is killed.
 */
package com.midanor.caishichang.utils;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	public static final String TAG = "CrashHandler";
	
	private Context mContext;
	
	private static class CrashHolder{
		static final CrashHandler crashHandler = new CrashHandler();
	}
	
	private CrashHandler(){
		
	}	
	public static CrashHandler getInstance(){
		return CrashHolder.crashHandler;
	}
	
	public void init(Context context){
		this.mContext = context;
		//设置全局的UncaughtException
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		Log.d("CrashHandler", "uncaughtException--->thread"+thread+" name: "+thread.getName()+" id: "+thread.getId()+"exception--->"+ex  );
		String threadName = thread.getName();
		
		if("main".equals(threadName)){
			Log.d(TAG, "在主线程的崩溃！");
		}else{
			Log.d(TAG, "在子线程中崩溃!");
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		
	}

}
