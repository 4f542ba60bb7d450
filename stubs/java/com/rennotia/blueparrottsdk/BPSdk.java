// Stand-in for the BlueParrott SDK's entry point (SDK not on Maven Central): hands out the BPHeadsetImpl singleton.
package com.rennotia.blueparrottsdk;

import android.content.Context;

public class BPSdk {
    public static BPHeadset getBPHeadset(Context context) {
        return BPHeadsetImpl.getInstance(context);
    }
}
