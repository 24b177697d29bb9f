package app.imageloader;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;

import java.lang.ref.WeakReference;

public final class MemoryTrimCallbacks implements ComponentCallbacks2 {

    public boolean isShutdown;

    public Context appContext;
    /**
     * The loader is held weakly so these callbacks never keep it alive. Once it is collected,
     * every entry point shuts down.
     */
    public final WeakReference imageLoaderRef;

    public X2.e_2 networkObserver;

    public boolean isOnline;


    public MemoryTrimCallbacks(O2.i_2 imageLoader) {
        this.imageLoaderRef = new WeakReference<>(imageLoader);
        this.isOnline = true;
    }

    public final synchronized void registerNetworkObserver() {
        O2.i_2 imageLoader = (O2.i_2) this.imageLoaderRef.get();
        if (imageLoader == null) {
            shutdown();
            return;
        }
        // Only one observer is ever created, and later calls return early.
        if (this.networkObserver != null) {
            return;
        }
        X2.e_2 networkObserver2;
        // P3.w_2 is used when d.b is off, the service is missing, the permission is not granted,
        // or K2.m_2 throws.
        if (imageLoader.d.b) {
            Context context = imageLoader.a;
            ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
            if (connectivityManager == null || G1.a_2.a(context,
                    "android.permission.ACCESS_NETWORK_STATE") != 0) {
                networkObserver2 = new P3.w_2();
            } else {
                try {
                    networkObserver2 = new K2.m_2(connectivityManager, this);
                } catch (Exception e) {
                    networkObserver2 = new P3.w_2();
                }
            }
        } else {
            networkObserver2 = new P3.w_2();
        }
        this.networkObserver = networkObserver2;
        // isOnline starts true and is replaced here by the chosen observer's c() result.
        this.isOnline = networkObserver2.c();
    }

    public final synchronized void shutdown() {
        X2.e_2 networkObserver2;

        // Prevents double-unregistering callbacks or cleaning up twice
        if (this.isShutdown) return;

        this.isShutdown = true;

        // 1. Unregister Android system callbacks
        Context context = appContext;
        if (context != null) {
            context.unregisterComponentCallbacks(this);
        }

        // 2. Shut down the network observer
        networkObserver2 = this.networkObserver;
        if (networkObserver2 != null) {
            networkObserver2.shutdown();
        }

        // 3. Clear references
        this.imageLoaderRef.clear();
    }

    @Override
    public final synchronized void onConfigurationChanged(Configuration configuration) {
        // A configuration change is used only to notice that the loader is gone.
        if (this.imageLoaderRef.get() == null) {
            shutdown();
        }
    }

    @Override
    public final synchronized void onLowMemory() {
        // Reported as level 80, so low memory gets the same handling as the highest trim level.
        onTrimMemory(80);
    }

    @Override
    public final synchronized void onTrimMemory(int level) {
        O2.i_2 imageLoader = (O2.i_2) this.imageLoaderRef.get();
        if (imageLoader == null) {
            shutdown();
            return;
        }
        // If getValue() returns null, nothing is trimmed.
        W2.c_2 memoryCache = (W2.c_2) imageLoader.c.getValue();
        if (memoryCache != null) {
            // The strong cache sees every level, while the weak cache is cleared only by the check
            // below. For example, 15 clears it and 20 does not.
            memoryCache.a.r(level);
            H1.d_2 weakCache = memoryCache.b;
            synchronized (weakCache) {
                // Levels from 10 up, except 20 (UI hidden), also clear the weak cache
                if (level >= 10 && level != 20) {
                    weakCache.b();
                }
            }
        }
    }
}
