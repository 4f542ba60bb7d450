/*
 * Describes a USB camera's controls as typed properties and answers lookups by string key. Each
 * device-backed property class pairs a command number and a single-bit flag with an enum whose
 * setting numbers are the values passed to and from cameraDeviceAccessHelper; the framerate
 * property uses preview-rate calls instead. Constructing CameraCharacteristics walks
 * cameraAllProperties once. It keeps the framerate property unconditionally and keeps the others
 * only when exist() reports true. get(key) then answers from a few fixed keys, from
 * UVCCameraHelper, or from that filtered list, while the capability classes at the end return
 * constants and ignore writes.
 */
package com.xc.camera

import android.util.Rational
import com.jiangdg.usbcamera.UVCCameraHelper

/**
 * Each instance builds its own property objects and runs the availability check in its
 * constructor, so creating one calls exist() on nine of the ten listed properties.
 */
class CameraCharacteristics {

    /**
     * These private instances are the very objects placed in cameraAllProperties, so they must
     * stay declared above that list: Kotlin runs property initializers top to bottom, and moving
     * the list higher would fill it with nulls.
     */
    private val xstabilizerControl = XstabilizerControl()


    private val whiteBalanceControl = WhiteBalanceControl()


    private val mirrorControl = MirrorControl()

    private val saveSetting = SaveSetting()


    private val audioControl = AudioControl()

    private val isoSensitivityLimitSettingControl = ISOSensitivityLimitSettingControl()

    private val dynamicRangeControl = DynamicRangeControl()

    private val uacControl = UACControl()

    private val exposureCompensationControl = ExposureCompensationControl()

    /**
     * Its bitmap is 0, and init adds it without calling exist(), because CAMERA_FRAMERATE_SETTING
     * is one of the keys taken as always available.
     */
    private val framerateSetting = FramerateSetting()

    /**
     * String keys are matched with equals, both in the init when and in get. These are plain vals
     * rather than const vals, which Kotlin still accepts as when branch conditions.
     */
    companion object {
        // get never asks the device for this key; it always answers with the LENS_FACING_EXTERNAL
        // string.
        val LENS_FACING = "LENS_FACING"
        val LENS_FACING_BACK = "LENS_FACING_BACK"
        val LENS_FACING_FRONT = "LENS_FACING_FRONT"
        val LENS_FACING_EXTERNAL = "LENS_FACING_EXTERNAL"
        // This key and CAMERA_MODEL_NAME are answered in get straight from UVCCameraHelper, before
        // the property list is searched.
        val CAMERA_SERIAL_NUMBER = "CAMERA_SERIAL_NUMBER"
        val CAMERA_MODEL_NAME = "CAMERA_MODEL_NAME"

        val CAMERA_XSTABILIZER_CONTROL = "CAMERA_XSTABILIZER_CONTROL"
        val CAMERA_WHITE_BALANCE_CONTROL = "CAMERA_WHITE_BALANCE_CONTROL"
        // MirrorControl reports this key as its property name, so lookups for the mirror setting
        // must use this spelling.
        val CAMERA_MILLER_CONTROL = "CAMERA_MILLER_CONTROL"
        val CAMERA_SAVE_SETTING = "CAMERA_SAVE_SETTING"
        val CAMERA_AUDIO_CONTROL = "CAMERA_AUDIO_CONTROL"

        val CAMERA_ISO_SENSITIVITY_LIMIT_SETTING_CONTROL =
            "CAMERA_ISO_SENSITIVITY_LIMIT_SETTING_CONTROL"

        val CAMERA_DYNAMIC_RANGE_CONTROL = "CAMERA_DYNAMIC_RANGE_CONTROL"
        val CAMERA_UAC_CONTROL = "CAMERA_UAC_CONTROL"
        val CAMERA_ANGLE_MODE_CONTROL = "CAMERA_ANGLE_MODE_CONTROL"
        val CAMERA_EXPOSURE_COMPENSATION_CONTROL = "CAMERA_EXPOSURE_COMPENSATION_CONTROL"
        val CAMERA_SCENE_MODE_CONTROL = "CAMERA_SCENE_MODE_CONTROL"
        val CAMERA_DEGITAL_PT_CONTROL = "CAMERA_DEGITAL_PT_CONTROL"
        val CAMERA_FRAMERATE_SETTING = "CAMERA_FRAMERATE_SETTING"
        // Of the keys from here to SENSOR_INFO_ACTIVE_ARRAY_SIZE, all but
        // CONTROL_AWB_AVAILABLE_MODES appear in the init when list, so a property with that one
        // key would still have to pass exist() to be kept.
        val FLASH_INFO_AVAILABLE = "FLASH_INFO_AVAILABLE"
        val CONTROL_AWB_AVAILABLE_MODES = "CONTROL_AWB_AVAILABLE_MODES"

        val SENSOR_INFO_SENSITIVITY_RANGE = "SENSOR_INFO_SENSITIVITY_RANGE"
        val CONTROL_MAX_REGIONS_AWB = "CONTROL_MAX_REGIONS_AWB"
        val CONTROL_AE_AVAILABLE_MODES = "CONTROL_AE_AVAILABLE_MODES"
        val CONTROL_AE_COMPENSATION_RANGE = "CONTROL_AE_COMPENSATION_RANGE"
        val CONTROL_AE_COMPENSATION_STEP = "CONTROL_AE_COMPENSATION_STEP"
        val CONTROL_MAX_REGIONS_AE = "CONTROL_MAX_REGIONS_AE"
        val CONTROL_ZOOM_RATIO_RANGE = "CONTROL_ZOOM_RATIO_RANGE"
        val SCALER_AVAILABLE_MAX_DIGITAL_ZOOM = "SCALER_AVAILABLE_MAX_DIGITAL_ZOOM"
        val CONTROL_AF_AVAILABLE_MODES = "CONTROL_AF_AVAILABLE_MODES"
        val LENS_INFO_MINIMUM_FOCUS_DISTANCE = "LENS_INFO_MINIMUM_FOCUS_DISTANCE"
        val CONTROL_MAX_REGIONS_AF = "CONTROL_MAX_REGIONS_AF"
        val LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION =
            "LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION"

        val SENSOR_ORIENTATION = "SENSOR_ORIENTATION"
        val SENSOR_INFO_ACTIVE_ARRAY_SIZE = "SENSOR_INFO_ACTIVE_ARRAY_SIZE"


        //camera extension unit
        val XU_BITMAP_XSTABILIZER_CONTROL = 0x0000_0001
        // Each flag is a single bit, and each device-backed class's command is 0x4000_0000 plus
        // its flag, e.g. 0x0000_0002 for white balance gives command 0x4000_0002.
        val XU_BITMAP_WHITE_BALANCE_CONTROL = 0x0000_0002
        val XU_BITMAP_MIRROR_CONTROL = 0x0000_0008
        val XU_BITMAP_SAVE_SETTING = 0x0000_0010
        val XU_BITMAP_AUDIO_CONTROL = 0x0000_0020
        val XU_BITMAP_ISO_LIMIT_SETTING = 0x0000_0080
        // DynamicRangeControl uses this flag, so its command is 0x4000_0200.
        val XU_BITMAP_WDR_HDR_CONTROL = 0x0000_0200

        val XU_BITMAP_UAC_CONTROL = 0x0000_2000
        val XU_BITMAP_ANGLE_MODE_CONTROL = 0x0000_4000
        val XU_BITMAP_SCENE_MODE_CONTROL = 0x0000_8000
        // This flag is bit 16, so ExposureCompensationControl's command carries into the upper
        // half: 0x4000_0000 + 0x0001_0000 = 0x4001_0000.
        val XU_BITMAP_EXPOSURE_COMPENSATION_CONTROL = 0x0001_0000
        val XU_BITMAP_DEGITAL_PT_CONTROL = 0x0002_0000


    }

    /**
     * Value 3 is a named Reserved constant, so a device reading of 3 decodes without throwing;
     * only values outside 0 to 4 fail.
     */
    enum class CameraXstabilizerControl(val setting: Int) {
        CAMERA_XSTABILIZER_CONTROL_FIXED_HORIZONTAL(0),
        CAMERA_XSTABILIZER_CONTROL_CENTER_OPTICAL_AXIS(1),
        CAMERA_XSTABILIZER_CONTROL_OFF(2),
        CAMERA_XSTABILIZER_CONTROL_Reserved(3),
        CAMERA_XSTABILIZER_CONTROL_ABOVE_OR_UNDER(4);

        companion object {
            /**
             * This companion valueOf(Int) overloads the valueOf(String) that Kotlin generates for
             * every enum, and the two coexist because their parameter types differ. It scans all
             * constants for a matching setting, so a reading of 5 throws IllegalArgumentException,
             * which then propagates out of XstabilizerControl.get. Every enum below repeats this
             * lookup.
             */
            fun valueOf(setting: Int): CameraXstabilizerControl {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the typeId: $CameraXstabilizerControl")
            }
        }
    }

    /**
     * Settings run 0 to 2 in declaration order, so each constant's ordinal equals its setting.
     */
    enum class CameraWhiteBalanceControl(val setting: Int) {
        CAMERA_WHITE_BALANCE_CONTROL_AUTO(0),
        CAMERA_WHITE_BALANCE_CONTROL_CLEARSKY(1),
        CAMERA_WHITE_BALANCE_CONTROL_CLOWDYSKY(2);

        companion object {
            fun valueOf(setting: Int): CameraWhiteBalanceControl {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the setting: $CameraWhiteBalanceControl")
            }
        }
    }

    /**
     * Four settings from 0 to 3; WhiteBalanceControl and MirrorControl both rely on ordinal
     * matching setting when they write.
     */
    enum class CameraMirrorControl(val setting: Int) {
        CAMERA_MIRROR_CONTROL_OFF(0),
        CAMERA_MIRROR_CONTROL_REVERSE_LR(1),
        CAMERA_MIRROR_CONTROL_REVERSE_UD(2),
        CAMERA_MIRROR_CONTROL_180DEG(3);

        companion object {
            fun valueOf(setting: Int): CameraMirrorControl {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the setting: $CameraMirrorControl")
            }
        }
    }

    /**
     * Only 0 and 1 decode; any other reading from the save-setting command throws.
     */
    enum class CameraSaveSetting(val setting: Int) {
        CAMERA_SAVE_SETTING_NONE(0),
        CAMERA_SAVE_SETTING_DO_REQUEST(1);

        companion object {
            fun valueOf(setting: Int): CameraSaveSetting {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the setting: $CameraSaveSetting")
            }
        }
    }

    /**
     * Here OFF is 0 and ON is 1.
     */
    enum class CameraAudioControl(val setting: Int) {
        CAMERA_AUDIO_CONTROL_OFF(0),
        CAMERA_AUDIO_CONTROL_ON(1);

        companion object {
            fun valueOf(setting: Int): CameraAudioControl {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the setting: $CameraAudioControl")
            }
        }
    }

    /**
     * Two settings, 0 and 1, with ordinal equal to setting.
     */
    enum class CameraISOSensitivityLimitSettingControl(val setting: Int) {
        CAMERA_ISO_LIMIT_CONTROL_NORMAL(0),
        CAMERA_ISO_LIMIT_CONTROL_HIGH(1);

        companion object {
            fun valueOf(setting: Int): CameraISOSensitivityLimitSettingControl {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the setting: $CameraISOSensitivityLimitSettingControl")
            }
        }
    }

    /**
     * Settings 0 to 2 pair with DynamicRangeControl, whose flag is XU_BITMAP_WDR_HDR_CONTROL.
     */
    enum class CameraDynamicRangeControl(val setting: Int) {
        Camera_DYNAMIC_RANGE_MODE_OFF(0),
        CAMERA_DYNAMIC_RANGE_MODE_WDR(1),
        CAMERA_DYNAMIC_RANGE_MODE_HDR(2);

        companion object {
            fun valueOf(setting: Int): CameraDynamicRangeControl {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the setting: $CameraDynamicRangeControl")
            }
        }
    }

    /**
     * Unlike CameraAudioControl, ON is 0 and OFF is 1, so a value read from one control must not
     * be reused for the other.
     */
    enum class CameraUACControl(val setting: Int) {
        CAMERA_USB_AUDIO_CONTROL_ON(0),
        CAMERA_USB_AUDIO_CONTROL_OFF(1);

        companion object {
            fun valueOf(setting: Int): CameraUACControl {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the setting: $CameraUACControl")
            }
        }
    }

    /**
     * Seven settings, 0 to 6, in declaration order.
     */
    enum class CameraAngleModeControl(val setting: Int) {
        CAMERA_USB_ANGLE_MODE_CONTROL_NORMAL(0),
        CAMERA_USB_ANGLE_MODE_CONTROL_HOIZONTAL180(1),
        CAMERA_USB_ANGLE_MODE_CONTROL_HOIZONTAL135(2),
        CAMERA_USB_ANGLE_MODE_CONTROL_HOIZONTAL90(3),
        CAMERA_USB_ANGLE_MODE_CONTROL_DIGITAL_PTZ(4),
        CAMERA_USB_ANGLE_MODE_CONTROL_FISHEYE(5),
        CAMERA_USB_ANGLE_MODE_CONTROL_PANORAMA(6);

        companion object {
            fun valueOf(setting: Int): CameraAngleModeControl {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the setting: $Companion")
            }
        }
    }

    /**
     * Settings 0 to 3 in declaration order.
     */
    enum class CameraSceneModeControl(val setting: Int) {
        CAMERA_SCENE_MODE_DEFAULT(0),
        CAMERA_SCENE_MODE_OUTDOOR(1),
        CAMERA_SCENE_MODE_SUBJECT(2),
        CAMERA_SCENE_MODE_BACKLIGHT(3);

        companion object {
            fun valueOf(setting: Int): CameraSceneModeControl {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the setting: $CameraSceneModeControl")
            }
        }
    }

    /**
     * Thirteen constants with settings 0 to 12 in declaration order, so the constant named 0P0EV
     * sits at setting 6, the middle of the range, and each ordinal equals its setting.
     */
    enum class CameraExposureCompensationControl(val setting: Int) {
        CAMERA_EXPOSURE_CONTROL_M2P0EV(0),
        CAMERA_EXPOSURE_CONTROL_M1P7EV(1),
        CAMERA_EXPOSURE_CONTROL_M1P3EV(2),
        CAMERA_EXPOSURE_CONTROL_M1P0EV(3),
        CAMERA_EXPOSURE_CONTROL_M0P7EV(4),
        CAMERA_EXPOSURE_CONTROL_M0P3EV(5),
        CAMERA_EXPOSURE_CONTROL_0P0EV(6),
        CAMERA_EXPOSURE_CONTROL_P0P3EV(7),
        CAMERA_EXPOSURE_CONTROL_P0P7EV(8),
        CAMERA_EXPOSURE_CONTROL_P1P0EV(9),
        CAMERA_EXPOSURE_CONTROL_P1P3EV(10),
        CAMERA_EXPOSURE_CONTROL_P1P7EV(11),
        CAMERA_EXPOSURE_CONTROL_P2P0EV(12);

        companion object {
            fun valueOf(setting: Int): CameraExposureCompensationControl {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the setting: $CameraExposureCompensationControl")
            }
        }
    }

    /**
     * Unlike the other enums, settings are the frame counts themselves and are listed in
     * descending order, so ordinal and setting differ: CAMERA_FRAMERATE_SETTING_30 has ordinal 0
     * but setting 30.
     */
    enum class CameraFramerateSetting(val setting: Int) {
        CAMERA_FRAMERATE_SETTING_30(30),
        CAMERA_FRAMERATE_SETTING_25(25),
        CAMERA_FRAMERATE_SETTING_15(15),
        CAMERA_FRAMERATE_SETTING_10(10),
        CAMERA_FRAMERATE_SETTING_5(5);

        companion object {
            /**
             * A preview rate absent from the list, such as 20, makes this throw
             * IllegalArgumentException out of FramerateSetting.get.
             */
            fun valueOf(setting: Int): CameraFramerateSetting {
                return values().filter {
                    it.setting == setting
                }.firstOrNull()
                    ?: throw IllegalArgumentException("no such enum object for the setting: $CameraFramerateSetting")
            }
        }
    }

    /**
     * This holds ten properties. AngleModeControl, SceneModeControl and the capability classes
     * below are not instantiated here, so init never sees them and get can never return them.
     * Because cameraExistedProperies is filled only in init, reassigning this var after
     * construction changes no lookups.
     */
    var cameraAllProperties: List<CameraProperty<out Enum<*>>> = listOf(
        xstabilizerControl, whiteBalanceControl, mirrorControl, saveSetting, audioControl,
        isoSensitivityLimitSettingControl, dynamicRangeControl, uacControl, exposureCompensationControl, framerateSetting
    )

    /**
     * get searches this list in order and returns the first match. It keeps the relative order of
     * cameraAllProperties, and properties whose exist() was false are left out.
     */
    private val cameraExistedProperies: MutableList<CameraProperty<out Any>> = mutableListOf()

    /**
     * This block sits below both lists, so both are already initialized when it runs.
     */
    init {
        // The when compares it.property against the string keys. Of the ten listed properties only
        // framerateSetting has a key in the branch list, so it is added directly, and each of the
        // other nine is added only if its exist() returns true.
        cameraAllProperties.forEach {
            // these properties are taken as available without asking the device
            when (it.property) {
                CAMERA_SERIAL_NUMBER,
                CAMERA_MODEL_NAME,
                CAMERA_FRAMERATE_SETTING,
                FLASH_INFO_AVAILABLE,
                SENSOR_INFO_SENSITIVITY_RANGE,
                CONTROL_MAX_REGIONS_AWB,
                CONTROL_AE_AVAILABLE_MODES,
                CONTROL_AE_COMPENSATION_RANGE,
                CONTROL_AE_COMPENSATION_STEP,
                CONTROL_MAX_REGIONS_AE,
                CONTROL_ZOOM_RATIO_RANGE,
                SCALER_AVAILABLE_MAX_DIGITAL_ZOOM,
                CONTROL_AF_AVAILABLE_MODES,
                LENS_INFO_MINIMUM_FOCUS_DISTANCE,
                CONTROL_MAX_REGIONS_AF,
                LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION,
                SENSOR_ORIENTATION,
                SENSOR_INFO_ACTIVE_ARRAY_SIZE
                -> cameraExistedProperies.add(it)
                else -> if (it.exist()) {
                    cameraExistedProperies.add(it)
                }
            }
        }
    }

    /**
     * For property keys the result is the matching CameraProperty object itself, not its current
     * value, so callers must cast it and call its get(). An unmatched key, or a property dropped
     * by init, yields null. Which keys match is decided by each property's contains.
     */
    operator fun get(key: String): Any? {
        // The helper instance is fetched on every call, even for keys that never use it.
        val usbHelper = UVCCameraHelper.getInstance()
        return when (key) {
            LENS_FACING -> LENS_FACING_EXTERNAL
            CAMERA_SERIAL_NUMBER -> usbHelper.serialNumber
            CAMERA_MODEL_NAME -> usbHelper.productName
            else -> cameraExistedProperies.firstOrNull { it.contains(key) }
        }
    }


    /**
     * command is 0x4000_0000 plus XU_BITMAP_XSTABILIZER_CONTROL, and both it and bitmap are
     * recomputed by getters on each access.
     */
    class XstabilizerControl : CameraProperty<CameraXstabilizerControl>() {
        override val command: Int
            get() = 0x4000_0001
        override val bitmap: Long
            get() = XU_BITMAP_XSTABILIZER_CONTROL.toLong()
        override val property: String
            get() = CAMERA_XSTABILIZER_CONTROL

        /**
         * Reads through cameraDeviceAccessHelper.getModelValue with this command and decodes by
         * setting number, so an unknown reading throws here instead of returning a default.
         */
        override fun get(): CameraXstabilizerControl {
            return CameraXstabilizerControl.valueOf(
                cameraDeviceAccessHelper.getModelValue(command)
            )
        }

        /**
         * Sends the constant's ordinal. For every constant of CameraXstabilizerControl, ordinal
         * equals setting (0 to 4), so the number written is the one valueOf decodes; inserting or
         * reordering constants would break that match.
         */
        override fun set(param: CameraXstabilizerControl) {
            cameraDeviceAccessHelper.setModelValue(command, param.ordinal)
        }
    }

    /**
     * command 0x4000_0002 is 0x4000_0000 plus flag 0x2; reads decode through
     * CameraWhiteBalanceControl.valueOf and writes send the ordinal.
     */
    class WhiteBalanceControl : CameraProperty<CameraWhiteBalanceControl>() {
        override val command: Int
            get() = 0x4000_0002
        override val bitmap: Long
            get() = XU_BITMAP_WHITE_BALANCE_CONTROL.toLong()
        override val property: String
            get() = CAMERA_WHITE_BALANCE_CONTROL

        override fun get(): CameraWhiteBalanceControl {
            return CameraWhiteBalanceControl.valueOf(
                cameraDeviceAccessHelper.getModelValue(command)
            )
        }

        override fun set(param: CameraWhiteBalanceControl) {
            cameraDeviceAccessHelper.setModelValue(command, param.ordinal)
        }
    }

    /**
     * command 0x4000_0008 is 0x4000_0000 plus flag 0x8, and its property key is
     * CAMERA_MILLER_CONTROL.
     */
    class MirrorControl : CameraProperty<CameraMirrorControl>() {
        override val command: Int
            get() = 0x4000_0008
        override val bitmap: Long
            get() = XU_BITMAP_MIRROR_CONTROL.toLong()
        override val property: String
            get() = CAMERA_MILLER_CONTROL


        override fun get(): CameraMirrorControl {
            return CameraMirrorControl.valueOf(
                cameraDeviceAccessHelper.getModelValue(command)
            )
        }

        override fun set(param: CameraMirrorControl) {
            cameraDeviceAccessHelper.setModelValue(command, param.ordinal)
        }
    }

    /**
     * command 0x4000_0010 is 0x4000_0000 plus flag 0x10; readings other than 0 or 1 throw in get.
     */
    class SaveSetting : CameraProperty<CameraSaveSetting>() {
        override val command: Int
            get() = 0x4000_0010
        override val bitmap: Long
            get() = XU_BITMAP_SAVE_SETTING.toLong()
        override val property: String
            get() = CAMERA_SAVE_SETTING

        override fun get(): CameraSaveSetting {
            return CameraSaveSetting.valueOf(
                cameraDeviceAccessHelper.getModelValue(command)
            )
        }

        override fun set(param: CameraSaveSetting) {
            cameraDeviceAccessHelper.setModelValue(command, param.ordinal)
        }
    }

    /**
     * command 0x4000_0020 is 0x4000_0000 plus flag 0x20; set sends 0 for OFF and 1 for ON.
     */
    class AudioControl : CameraProperty<CameraAudioControl>() {
        override val command: Int
            get() = 0x4000_0020
        override val bitmap: Long
            get() = XU_BITMAP_AUDIO_CONTROL.toLong()
        override val property: String
            get() = CAMERA_AUDIO_CONTROL

        override fun get(): CameraAudioControl {
            return CameraAudioControl.valueOf(
                cameraDeviceAccessHelper.getModelValue(command)
            )
        }

        override fun set(param: CameraAudioControl) {
            cameraDeviceAccessHelper.setModelValue(command, param.ordinal)
        }
    }

    /**
     * command 0x4000_0080 is 0x4000_0000 plus flag 0x80.
     */
    class ISOSensitivityLimitSettingControl : CameraProperty<CameraISOSensitivityLimitSettingControl>() {
        override val command: Int
            get() = 0x4000_0080
        override val bitmap: Long
            get() = XU_BITMAP_ISO_LIMIT_SETTING.toLong()
        override val property: String
            get() = CAMERA_ISO_SENSITIVITY_LIMIT_SETTING_CONTROL

        override fun get(): CameraISOSensitivityLimitSettingControl {
            return CameraISOSensitivityLimitSettingControl.valueOf(
                cameraDeviceAccessHelper.getModelValue(command)
            )
        }

        override fun set(param: CameraISOSensitivityLimitSettingControl) {
            cameraDeviceAccessHelper.setModelValue(command, param.ordinal)
        }
    }

    /**
     * Its flag constant is XU_BITMAP_WDR_HDR_CONTROL while its key is
     * CAMERA_DYNAMIC_RANGE_CONTROL; command 0x4000_0200 is 0x4000_0000 plus 0x200.
     */
    class DynamicRangeControl : CameraProperty<CameraDynamicRangeControl>() {
        override val command: Int
            get() = 0x4000_0200
        override val bitmap: Long
            get() = XU_BITMAP_WDR_HDR_CONTROL.toLong()
        override val property: String
            get() = CAMERA_DYNAMIC_RANGE_CONTROL

        override fun get(): CameraDynamicRangeControl {
            return CameraDynamicRangeControl.valueOf(
                cameraDeviceAccessHelper.getModelValue(command)
            )
        }

        override fun set(param: CameraDynamicRangeControl) {
            cameraDeviceAccessHelper.setModelValue(command, param.ordinal)
        }
    }

    /**
     * command 0x4000_2000 is 0x4000_0000 plus flag 0x2000; set sends 0 for ON and 1 for OFF,
     * following CameraUACControl's ordinals.
     */
    class UACControl : CameraProperty<CameraUACControl>() {
        override val command: Int
            get() = 0x4000_2000
        override val bitmap: Long
            get() = XU_BITMAP_UAC_CONTROL.toLong()
        override val property: String
            get() = CAMERA_UAC_CONTROL

        override fun get(): CameraUACControl {
            return CameraUACControl.valueOf(
                cameraDeviceAccessHelper.getModelValue(command)
            )
        }

        override fun set(param: CameraUACControl) {
            cameraDeviceAccessHelper.setModelValue(command, param.ordinal)
        }
    }

    /**
     * command 0x4000_4000 is 0x4000_0000 plus flag 0x4000. No instance is placed in
     * cameraAllProperties, so this class is reachable only by constructing it directly.
     */
    class AngleModeControl : CameraProperty<CameraAngleModeControl>() {
        override val command: Int
            get() = 0x4000_4000
        override val bitmap: Long
            get() = XU_BITMAP_ANGLE_MODE_CONTROL.toLong()
        override val property: String
            get() = CAMERA_ANGLE_MODE_CONTROL

        override fun get(): CameraAngleModeControl {
            return CameraAngleModeControl.valueOf(
                cameraDeviceAccessHelper.getModelValue(command)
            )
        }

        override fun set(param: CameraAngleModeControl) {
            cameraDeviceAccessHelper.setModelValue(command, param.ordinal)
        }
    }

    /**
     * command 0x4000_8000 is 0x4000_0000 plus flag 0x8000. Like AngleModeControl, it is not in
     * cameraAllProperties.
     */
    class SceneModeControl : CameraProperty<CameraSceneModeControl>() {
        override val command: Int
            get() = 0x4000_8000
        override val bitmap: Long
            get() = XU_BITMAP_SCENE_MODE_CONTROL.toLong()
        override val property: String
            get() = CAMERA_SCENE_MODE_CONTROL

        override fun get(): CameraSceneModeControl {
            return CameraSceneModeControl.valueOf(
                cameraDeviceAccessHelper.getModelValue(command)
            )
        }

        override fun set(param: CameraSceneModeControl) {
            cameraDeviceAccessHelper.setModelValue(command, param.ordinal)
        }
    }

    /**
     * command 0x4001_0000 is 0x4000_0000 plus flag 0x0001_0000; set sends ordinals 0 to 12, which
     * equal the settings.
     */
    class ExposureCompensationControl : CameraProperty<CameraExposureCompensationControl>() {
        override val command: Int
            get() = 0x4001_0000
        override val bitmap: Long
            get() = XU_BITMAP_EXPOSURE_COMPENSATION_CONTROL.toLong()
        override val property: String
            get() = CAMERA_EXPOSURE_COMPENSATION_CONTROL

        override fun get(): CameraExposureCompensationControl {
            return CameraExposureCompensationControl.valueOf(
                cameraDeviceAccessHelper.getModelValue(command)
            )
        }

        override fun set(param: CameraExposureCompensationControl) {
            cameraDeviceAccessHelper.setModelValue(command, param.ordinal)
        }
    }

    /**
     * This class does not use its command value: get and set call the preview-rate methods of
     * cameraDeviceAccessHelper, and bitmap is 0, the same as the fixed-result classes.
     */
    class FramerateSetting : CameraProperty<CameraFramerateSetting>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = CAMERA_FRAMERATE_SETTING

        override fun get(): CameraFramerateSetting {
            return CameraFramerateSetting.valueOf(
                cameraDeviceAccessHelper.getPreviewRate()
            )
        }

        /**
         * Sends setting rather than ordinal because the two differ here:
         * CAMERA_FRAMERATE_SETTING_15 has ordinal 2 but must send 15.
         */
        override fun set(param: CameraFramerateSetting) {
            cameraDeviceAccessHelper.setPreviewRate(param.setting)
        }
    }

    /**
     * This and every class after it return a constant from get and ignore set, with command
     * 0x4000_0000 and bitmap 0. None is in cameraAllProperties, even though init's when list names
     * their keys.
     */
    class FlashInfoAvailable : CameraProperty<Boolean>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = FLASH_INFO_AVAILABLE

        override fun get(): Boolean {
            return false
        }

        override fun set(param: Boolean) {

        }
    }

    /**
     * Always returns a fresh empty array.
     */
    class ControlAwbAvailableModes : CameraProperty<IntArray>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = CONTROL_AWB_AVAILABLE_MODES

        override fun get(): IntArray {
            return intArrayOf()
        }

        override fun set(param: IntArray) {

        }
    }

    /**
     * IntRange(0, 1) includes both ends, so it holds 0 and 1.
     */
    class SensorInfoSensitivityRange : CameraProperty<IntRange>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = SENSOR_INFO_SENSITIVITY_RANGE

        override fun get(): IntRange {
            return IntRange(0, 1)
        }

        override fun set(param: IntRange) {

        }
    }

    /**
     * Always reports 0 and discards writes.
     */
    class ControlMaxRegionsAwb : CameraProperty<Int>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = CONTROL_MAX_REGIONS_AWB

        override fun get(): Int {
            return 0
        }

        override fun set(param: Int) {

        }
    }

    /**
     * Always returns a fresh empty array.
     */
    class ControlAeAvailableModes : CameraProperty<IntArray>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = CONTROL_AE_AVAILABLE_MODES

        override fun get(): IntArray {
            return intArrayOf()
        }

        override fun set(param: IntArray) {

        }
    }

    /**
     * Returns the inclusive range 0 to 1 each time.
     */
    class ControlAeCompensationRange : CameraProperty<IntRange>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = CONTROL_AE_COMPENSATION_RANGE

        override fun get(): IntRange {
            return IntRange(0, 1)
        }

        override fun set(param: IntRange) {

        }
    }

    /**
     * android.util.Rational(0, 0) is its NaN value, so comparisons and arithmetic on this result
     * follow NaN rules.
     */
    class ControlAeCompensationStep : CameraProperty<Rational>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = CONTROL_AE_COMPENSATION_STEP

        override fun get(): Rational {
            return Rational(0, 0)
        }

        override fun set(param: Rational) {

        }
    }

    /**
     * Always reports 0 and discards writes.
     */
    class ControlMaxRegionsAe : CameraProperty<Int>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = CONTROL_MAX_REGIONS_AE

        override fun get(): Int {
            return 0
        }

        override fun set(param: Int) {

        }
    }

    /**
     * Returns the inclusive range 0 to 1 each time.
     */
    class ControlZoomRatioRange : CameraProperty<IntRange>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = CONTROL_ZOOM_RATIO_RANGE

        override fun get(): IntRange {
            return IntRange(0, 1)
        }

        override fun set(param: IntRange) {

        }
    }

    /**
     * Always reports 0.0f.
     */
    class ScalerAvailableMaxDigitalZoom : CameraProperty<Float>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = SCALER_AVAILABLE_MAX_DIGITAL_ZOOM

        override fun get(): Float {
            return 0.0f
        }

        override fun set(param: Float) {

        }
    }

    /**
     * Always returns a fresh empty array.
     */
    class ControlAfAvailableModes : CameraProperty<IntArray>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = CONTROL_AF_AVAILABLE_MODES

        override fun get(): IntArray {
            return intArrayOf()
        }

        override fun set(param: IntArray) {

        }
    }

    /**
     * Always reports 0.0f.
     */
    class LensInfoMinimumFocusDistance : CameraProperty<Float>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = LENS_INFO_MINIMUM_FOCUS_DISTANCE

        override fun get(): Float {
            return 0.0f
        }

        override fun set(param: Float) {

        }
    }

    /**
     * Always reports 0 and discards writes.
     */
    class ControlMaxRegionsAf : CameraProperty<Int>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = CONTROL_MAX_REGIONS_AF

        override fun get(): Int {
            return 0
        }

        override fun set(param: Int) {

        }
    }

    /**
     * Always returns a fresh empty array.
     */
    class LensInfoAvailableOpticalStabilization : CameraProperty<IntArray>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION

        override fun get(): IntArray {
            return intArrayOf()
        }

        override fun set(param: IntArray) {

        }
    }

    /**
     * Always reports 0 and discards writes.
     */
    class SensorOrientation : CameraProperty<Int>() {
        override val command: Int
            get() = 0x4000_0000
        override val bitmap: Long
            get() = 0
        override val property: String
            get() = SENSOR_ORIENTATION

        override fun get(): Int {
            return 0
        }

        override fun set(param: Int) {

        }
    }

}
