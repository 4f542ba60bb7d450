// Stand-in for the BlueParrott SDK's BLE operation queue (SDK not on Maven Central): a first-in first-out list of GATT steps.
package com.rennotia.blueparrottsdk;

import java.util.ArrayDeque;

class BPHeadsetOperationQueueInt {
    private final ArrayDeque<BLEOperation> queue = new ArrayDeque<>();

    synchronized void addOperation(int operationType) {
        queue.add(new BLEOperation(operationType, null, null, null, null));
    }

    synchronized void addOperation(int operationType, String serviceUuid, String characteristicUuid) {
        queue.add(new BLEOperation(operationType, serviceUuid, characteristicUuid, null, null));
    }

    synchronized void addOperation(int operationType, String serviceUuid, String characteristicUuid, String stringValue) {
        queue.add(new BLEOperation(operationType, serviceUuid, characteristicUuid, stringValue, null));
    }

    synchronized void addOperation(int operationType, String serviceUuid, String characteristicUuid, Integer intValue) {
        queue.add(new BLEOperation(operationType, serviceUuid, characteristicUuid, null, intValue));
    }

    /** The oldest operation, removed from the queue; null when the queue is empty. */
    synchronized BLEOperation poll() {
        return queue.poll();
    }

    synchronized void clear() {
        queue.clear();
    }

    static class BLEOperation {
        private final int operationType;
        private final String serviceUuid;
        private final String characteristicUuid;
        private final String stringValue;
        private final Integer intValue;

        BLEOperation(int operationType, String serviceUuid, String characteristicUuid, String stringValue, Integer intValue) {
            this.operationType = operationType;
            this.serviceUuid = serviceUuid;
            this.characteristicUuid = characteristicUuid;
            this.stringValue = stringValue;
            this.intValue = intValue;
        }

        int getOperationType() { return operationType; }
        String getServiceUuid() { return serviceUuid; }
        String getCharacteristicUuid() { return characteristicUuid; }
        String getStringValue() { return stringValue; }
        Integer getIntValue() { return intValue; }
    }
}
