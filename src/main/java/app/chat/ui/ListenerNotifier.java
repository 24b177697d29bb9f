package app.chat.ui;

import com.google.android.gms.common.api.internal.ListenerHolder;

/**
 * One event for a listener held in a ListenerHolder; a failed delivery is dropped.
 */
public abstract class ListenerNotifier implements ListenerHolder.Notifier<Object> {
    @Override
    public abstract void notifyListener(Object listener);

    @Override
    public void onNotifyListenerFailed() {
    }
}
