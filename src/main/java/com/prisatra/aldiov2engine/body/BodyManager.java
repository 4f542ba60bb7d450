/*
 * Chooses one device profile for the running phone and answers button-count queries from it. The
 * constructor registers candidate classes and scans at once. findKnownPTTDevice builds the first
 * class whose static isKnownDevice returns true. The result stays in thisDevice, and
 * getNumberOfButtons falls back to 1 while no profile matched.
 */
package com.prisatra.aldiov2engine.body;

import com.prisatra.aldiov2engine.Engine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BodyManager {

    private BodyDevice thisDevice;
    private List<Class> knownDevices;
    public Engine engine;

    public BodyManager(Engine engine) {
        this.engine = engine;
        this.knownDevices = new ArrayList<>();
        this.knownDevices.add(BodyDeviceP01K.class);
        // knownDevices must be filled before this scan, because findKnownPTTDevice iterates it.
        scanBodyDevice();
    }

    /**
     * Returns 4 if a profile is already held, -5 if none matched and 0 if one was found now. A
     * failed scan leaves thisDevice null, so a later call scans again.
     */
    public short scanBodyDevice(){
        if (thisDevice != null){
            return 4; //device set
        }
        thisDevice = findKnownPTTDevice();
        if (thisDevice == null){
            return -5;
        }
        return 0;
    }

    public BodyDevice findKnownPTTDevice(){
        for (Class aClass: knownDevices) {
            try {
                // getMethod returns the public static isKnownDevice that the class declares.
                // invoke(null) works because that method is static. Any checked reflection failure
                // below, such as a missing (BodyManager) constructor, skips to the next class.
                Method method = aClass.getMethod("isKnownDevice");
                Boolean bool = (Boolean)method.invoke(null);
                if (bool.booleanValue()){
                    Constructor constructor = aClass.getDeclaredConstructor(new Class[]{
                            BodyManager.class
                    });
                    return (BodyDevice)constructor.newInstance(this);
                }
            } catch (InstantiationException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return null;
    }

    public int getNumberOfButtons(){
        if (thisDevice == null){
            return 1;
        }
        return thisDevice.getNumberOfButtons();
    }
}
