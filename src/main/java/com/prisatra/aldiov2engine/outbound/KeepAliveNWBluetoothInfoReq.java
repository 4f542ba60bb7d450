/*
 * Builds a keep-alive that also reports latency, the active network and Bluetooth device details.
 * toByteBuffer first writes a bit field naming which fields follow, then writes each field in flag
 * order. All five flags are set here, so every field is sent. If a write inside the try fails, a
 * bare 6-byte header is returned instead of throwing.
 */
package com.prisatra.aldiov2engine.outbound;

import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class KeepAliveNWBluetoothInfoReq extends Packet {
    
    private final long latency;
    
    private final int activeNetwork;
    
    private final String bluetoothDeviceName;
    
    private final int bluetoothDisconnectionCount;
    
    private final int bluetoothBatteryLevel;
    
    public KeepAliveNWBluetoothInfoReq(int packetId, long latency, int activeNetwork, String bluetoothDeviceName, int bluetoothDisconnectionCount, int bluetoothBatteryLevel){
        
        super(packetId, (short) 118);
        
        this.latency = latency;
        
        this.activeNetwork = activeNetwork;
        
        this.bluetoothDeviceName = bluetoothDeviceName;
        
        this.bluetoothDisconnectionCount = bluetoothDisconnectionCount;
        
        this.bluetoothBatteryLevel = bluetoothBatteryLevel;
    }
    
    // inner enum: BitFlag
    public enum BitFlag {
        LATENCY(0x01),
    
        ACTIVE_NETWORK(0x02),
        
        BLUETOOTH_DEVICE_NAME(0x04),
        
        BLUETOOTH_DISCONNECTION_COUNT(0x08),
        
        BLUETOOTH_BATTERY_LEVEL(0x10);
        
        private final int value;

        BitFlag(int value) {
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }
    
    @Override
    public ByteBuffer toByteBuffer() {
        
        // 32 = 6 header + 4 bit field + 8 latency + 4 active network + 2 reserved with the name +
        // 4 disconnection count + 4 battery level. On top of that, 4 bytes per name char are
        // reserved as headroom for its encoded form, so a 10-char name gives 72 bytes.
        final int bufLength = 32 + bluetoothDeviceName.length() * 4;
        
        ByteBuffer bf = ByteBuffer.allocate(bufLength);
        
        final int bitField = BitFlag.LATENCY.getValue() | BitFlag.ACTIVE_NETWORK.getValue() | BitFlag.BLUETOOTH_DEVICE_NAME.getValue() | BitFlag.BLUETOOTH_DISCONNECTION_COUNT.getValue() | BitFlag.BLUETOOTH_BATTERY_LEVEL.getValue();
        
        try {
            writeHeader(bf);
            
            writeInt(bf, bitField);
            
            writeLong(bf, this.latency);
            
            writeInt(bf, this.activeNetwork);
            
            writeString(bf, this.bluetoothDeviceName);
            
            writeInt(bf, this.bluetoothDisconnectionCount);
            
            writeInt(bf, this.bluetoothBatteryLevel);
        
            ((Buffer) bf).flip();
        
            return bf;
        } catch (Exception ex) {
            ByteBuffer errbf = ByteBuffer.allocate(6);
            writeHeader(errbf);
            
            ((Buffer) errbf).flip();
            return errbf;
        }
    }

    @Override
    public void process(CommServerChannel commServerChannelHandler) throws Exception {
        
    }
}
