/*
 * Wraps an Otto event bus as one shared instance that delivers every post on the main thread and
 * ignores repeated registration or unregistration of the same object.
 */
package au.com.selrenor.android.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

public class MainThreadBus extends Bus {
	public static final MainThreadBus INSTANCE = new MainThreadBus();

	private List<Object> registered;
	
	private final Handler handler = new Handler(Looper.getMainLooper());

	private MainThreadBus() {
		registered = new ArrayList<>();
	}
	
    @Override 
    public void post(final Object event) {
        // Posts from the main thread are delivered at once; posts from any other thread are queued
        // to the main looper and delivered later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
    
    @Override
    public void register(final Object object) {
    	// Membership is checked with equals, so an object reaches the bus at most once until it is
    	// unregistered.
    	if(!registered.contains(object)) {
    		registered.add(object);
    		super.register(object);
    	}
    }
    
    @Override
    public void unregister(final Object object) {
    	if(registered.contains(object)) {
    		registered.remove(object);
    		super.unregister(object);
    	}
    }
}
