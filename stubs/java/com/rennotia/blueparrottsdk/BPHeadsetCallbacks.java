// Stand-in for the BlueParrott SDK's listener fan-out (SDK not on Maven Central): passes each event to every registered listener.
package com.rennotia.blueparrottsdk;

import java.util.concurrent.CopyOnWriteArrayList;

class BPHeadsetCallbacks implements IBPHeadsetListener {
    private final CopyOnWriteArrayList<IBPHeadsetListener> listeners = new CopyOnWriteArrayList<>();

    void registerListener(IBPHeadsetListener listener) {
        listeners.addIfAbsent(listener);
    }

    void unregisterListener(IBPHeadsetListener listener) {
        listeners.remove(listener);
    }

    @Override public void onConnectProgress(int progressCode) { for (IBPHeadsetListener l : listeners) l.onConnectProgress(progressCode); }
    @Override public void onConnect() { for (IBPHeadsetListener l : listeners) l.onConnect(); }
    @Override public void onConnectFailure(int reasonCode) { for (IBPHeadsetListener l : listeners) l.onConnectFailure(reasonCode); }
    @Override public void onDisconnect() { for (IBPHeadsetListener l : listeners) l.onDisconnect(); }
    @Override public void onModeUpdate() { for (IBPHeadsetListener l : listeners) l.onModeUpdate(); }
    @Override public void onModeUpdateFailure(int reasonCode) { for (IBPHeadsetListener l : listeners) l.onModeUpdateFailure(reasonCode); }
    @Override public void onButtonDown(int buttonId) { for (IBPHeadsetListener l : listeners) l.onButtonDown(buttonId); }
    @Override public void onButtonUp(int buttonId) { for (IBPHeadsetListener l : listeners) l.onButtonUp(buttonId); }
    @Override public void onTap(int buttonId) { for (IBPHeadsetListener l : listeners) l.onTap(buttonId); }
    @Override public void onDoubleTap(int buttonId) { for (IBPHeadsetListener l : listeners) l.onDoubleTap(buttonId); }
    @Override public void onLongPress(int buttonId) { for (IBPHeadsetListener l : listeners) l.onLongPress(buttonId); }
    @Override public void onProximityChange(int status) { for (IBPHeadsetListener l : listeners) l.onProximityChange(status); }
    @Override public void onValuesRead() { for (IBPHeadsetListener l : listeners) l.onValuesRead(); }
    @Override public void onEnterpriseValuesRead() { for (IBPHeadsetListener l : listeners) l.onEnterpriseValuesRead(); }
}
