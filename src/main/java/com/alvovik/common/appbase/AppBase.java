/*
 * Keeps one static reference to the running Application subclass so static helpers can reach the
 * app Context and ApplicationInfo without passing them around. onCreate publishes the instance
 * once and throws an Error on a second one. The getters throw an Error until some AppBase subclass
 * has run onCreate. Debuggable builds turn on StrictMode logging first.
 */
package com.alvovik.common.appbase;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;

import com.alvovik.common.annotations.NonNull;
import com.alvovik.common.annotations.PublicAPI;

/**
 * This class must be extended in the application which has to inherit it.
 *
 */

@PublicAPI
public abstract class AppBase extends Application {

	private static Application application=null;
	
	@Override
	public void onCreate() { 
		setDebugOn();
		super.onCreate();
		if(application!=null)throw new Error("More than one application is in the process.");
		application=this;
	}
	
	@PublicAPI
	@NonNull
	public static Context getAppContext() {
		return getApplication().getApplicationContext();
	}

    @PublicAPI
    @NonNull
    public static ApplicationInfo getAppInfo(){
        return getApplication().getApplicationInfo();
    }
	
	@NonNull
	@PublicAPI
	public static Application getApplication() { 
		if(application==null)
			throw new Error("Application does not extend AppBase.");
		return application;
	}
	
	private void setDebugOn() {
		int flags=getApplicationInfo().flags;
		// FLAG_DEBUGGABLE is set for builds with the manifest debuggable attribute.
		boolean debug = ((flags & ApplicationInfo.FLAG_DEBUGGABLE)!= 0);
		if(debug){
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
	}
}
