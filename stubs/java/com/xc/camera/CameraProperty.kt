// Stand-in for the Xacti camera SDK's camera property base (SDK partly in the tree, rest not published): one camera control.
package com.xc.camera

abstract class CameraProperty<T> {
    /** Extension-unit command of the control. */
    abstract val command: Int

    /** The control's bit in the camera's extension-unit bitmap; 0 when it has none. */
    abstract val bitmap: Long

    /** The CameraCharacteristics key of the control. */
    abstract val property: String

    abstract fun get(): T

    abstract fun set(param: T)

    /** True when the connected camera reports this control. */
    fun exist(): Boolean = (cameraDeviceAccessHelper.getSupportedBitmap() and bitmap) != 0L

    fun contains(key: String): Boolean = property == key
}
