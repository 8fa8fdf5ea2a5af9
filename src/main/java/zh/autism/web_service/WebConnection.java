/*
 * Links a service binding to background work. Once the service connects, its binder is cast to
 * IClient and handed to a new WebThread, together with the stored context, handler, data and
 * parent values, and that thread starts at once; stopCurrentThread interrupts it.
 */
package zh.autism.web_service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

public class WebConnection implements ServiceConnection {
    private Context context;
    private Handler handler;
    private Bundle data;
    private int parent;
    private Thread webThread;
    public static boolean mIsBinder = false;

	public WebConnection(Context context, Handler handler,
			Bundle data,int parent) {
		super();
		this.context = context;
		this.handler = handler;
		this.data = data;
		this.parent = parent;
	}

	public void stopCurrentThread(){
		if(webThread != null)
			webThread.interrupt();
	}
	
	public void onServiceConnected(ComponentName name, IBinder client) {
		// The cast requires the service to return a binder that implements IClient.
		IClient mClient = (IClient) client;
		webThread = new WebThread(context,mClient, handler, data, parent);
		webThread.start();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}

}
