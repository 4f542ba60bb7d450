/*
 * Queue item for an alert sound. It holds the chat id through BaseSoundQueue and a push flag, and
 * at construction it turns the alert text into one of the three R.raw alert values, or 0 when the
 * text selects none.
 */
package com.prisatra.aldiov2engine.chat;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.R;

public class AlertSoundQueue extends BaseSoundQueue {

    private int alertSound;

    /**
     * Final fields with constant initializers are constant variables, which lets them serve as
     * switch case labels below.
     */
    private final int ALERT_SOUND_DOORBELL_1 = 1;
    private final int ALERT_SOUND_DOORBELL_2 = 2;
    private final int ALERT_SOUND_DOORBELL_3 = 3;

    boolean isPush;

    public AlertSoundQueue(String data, long chatId, boolean isPush) {
        super(chatId);
        this.isPush = isPush;
        alertSound = loadAlertResId(parse(data));
    }

    public int getAlertSound() {
        return alertSound;
    }

    public boolean getIsPush(){
        return isPush;
    }

    /**
     * Text made of the ALERT prefix followed by "2" gives 2. A null text, a missing prefix or a
     * non-numeric rest such as "x" gives 0. A signed rest like "-1" parses, but loadAlertResId
     * maps it to 0.
     */
    private int parse(String data){
        if (data == null){
            return 0;
        }
        if (data.startsWith(Const.OnloadDataType.ALERT.getPrefixString())) {
            String dataNumber = data.substring(Const.OnloadDataType.ALERT.getPrefixString().length());
            try {
                return Integer.parseInt(dataNumber);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    private int loadAlertResId(int alertData){
        switch (alertData){
            case ALERT_SOUND_DOORBELL_1:
                return R.raw.alert1;
            case ALERT_SOUND_DOORBELL_2:
                return R.raw.alert2;
            case ALERT_SOUND_DOORBELL_3:
                return R.raw.alert3;
                default:
                    return 0;
        }
    }
}
