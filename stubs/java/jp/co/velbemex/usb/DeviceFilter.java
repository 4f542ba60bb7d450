// Stand-in for the Velbemex USB camera SDK's device filter (SDK not published): the <usb-device> entries of an XML resource.
package jp.co.velbemex.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilter {
    /** -1 matches any value. */
    private final int vendorId;
    private final int productId;
    private final int deviceClass;
    private final int deviceSubclass;
    private final int deviceProtocol;

    private DeviceFilter(int vendorId, int productId, int deviceClass, int deviceSubclass, int deviceProtocol) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
        this.deviceSubclass = deviceSubclass;
        this.deviceProtocol = deviceProtocol;
    }

    /** One filter per <usb-device vendor-id product-id class subclass protocol/> (numbers decimal or 0x hex). */
    public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
        List<DeviceFilter> filters = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName()))
                    filters.add(new DeviceFilter(number(parser, "vendor-id"), number(parser, "product-id"),
                            number(parser, "class"), number(parser, "subclass"), number(parser, "protocol")));
            }
        } catch (Exception e) {
            Log.e("DeviceFilter", "cannot read device filter", e);
        }
        return filters;
    }

    private static int number(XmlResourceParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? -1 : Integer.decode(value);
    }

    /** Class, subclass and protocol may match the device's or any of its interfaces'. */
    public boolean matches(UsbDevice device) {
        if (vendorId != -1 && device.getVendorId() != vendorId)
            return false;
        if (productId != -1 && device.getProductId() != productId)
            return false;
        if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol()))
            return true;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (matches(usbInterface.getInterfaceClass(), usbInterface.getInterfaceSubclass(), usbInterface.getInterfaceProtocol()))
                return true;
        }
        return false;
    }

    private boolean matches(int usbClass, int subclass, int protocol) {
        return (deviceClass == -1 || usbClass == deviceClass)
                && (deviceSubclass == -1 || subclass == deviceSubclass)
                && (deviceProtocol == -1 || protocol == deviceProtocol);
    }
}
