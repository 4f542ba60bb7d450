/*
 * Eagerly created singleton holding four fixed patterns of long values, built once in the
 * constructor and shared by reference. getVibration returns the stored object for indices 0 to 3
 * and a new single-element {0} pattern for anything else, such as -1 or 4.
 */
package com.prisatra.aldio2.util;

public class VibrationFactory {

    private Vibration[] vibrations;

    private static VibrationFactory instance = new VibrationFactory();

    private VibrationFactory() {

        vibrations = new Vibration[4];

        vibrations[0] = new Vibration(new long[]{ 0 , 500 });
        vibrations[1] = new Vibration(new long[]{ 0 , 500 , 300 , 500 , 300 , 500 , 300 , 500 , 300 , 500 });
        vibrations[2] = new Vibration(new long[]{ 0 , 500 , 550 , 500 , 550 , 500 , 550 , 500 , 550 , 500 });
        vibrations[3] = new Vibration(new long[]{ 0 , 500 , 300 , 500 , 300 , 500 , 300 , 500 , 300 , 500 , 300 , 500 , 300 , 500 , 300 , 500 , 300 , 500 , 300 , 500 });
    }

    public Vibration getVibration(int index) {
        if (index < 0 || index >= vibrations.length) {
            return new Vibration(new long[]{0});
        }
        return vibrations[index];
    }

    public static VibrationFactory getInstance() {
        return instance;
    }

    /**
     * Returns 4, one past the last valid index.
     */
    public int getVibrationSize() {
        return vibrations.length;
    }
}
