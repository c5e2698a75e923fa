/*
 * An IntentService whose onHandleIntent does nothing, so intents sent to it are taken by its
 * worker thread with no effect; the lifecycle overrides only call the superclass.
 */
package com.selvelin.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

public class LoadfingerTemplateService extends IntentService{
	
	 @Override
	    public void onCreate() {
	        super.onCreate();           
	    }

	    @Override
	    public void onStart(Intent intent, int startId) {
	        super.onStart(intent, startId);
	    }

	    @Override
	    public IBinder onBind(Intent intent) {
	       
	        return super.onBind(intent);
	    }
	
	    /**
	     * IntentService needs a no-argument constructor; the name passed here names its worker
	     * thread.
	     */
	    public LoadfingerTemplateService() {
	        super(LoadfingerTemplateService.class.getName());
	    }


	@Override
	protected void onHandleIntent(Intent intent) {
		
	}

}
