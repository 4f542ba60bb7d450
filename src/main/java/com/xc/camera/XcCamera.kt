/*
 * Stores the Context given to registerApplication, logging an SDK version line, and returns it
 * from getContext. It is null until registered.
 */
package com.xc.camera

import android.content.Context
import android.util.Log

object XcCamera {

    var appContext: Context? = null

    fun registerApplication(context: Context?) {
        Log.d("XcCamera", "COM.XC.CAMERA:SDK_Version 1.2.21")
        appContext = context
    }
    fun getContext(): Context? {
        return appContext
    }
}
