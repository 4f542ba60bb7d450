/*
 * Turns a sound command string into an Android raw resource id, timestamped through
 * BaseSoundQueue: the constructor parses the number after the SOUND prefix and maps it to a
 * resource.
 */
package com.prisatra.aldiov2engine.chat;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.R;

public class MediaSoundQueue extends BaseSoundQueue{

    public MediaSoundQueue(String command, long now) {
        super(now);
        mediaSound = loadMediaResId(parse(command));
    }

    private int mediaSound=0;

    private final int MEDIA_SOUND_DOORBELL_1 = 1;
    private final int MEDIA_SOUND_DOORBELL_2 = 2;

    /**
     * Codes 1 and 2 pick the two door bell resources; any other code yields 0.
     */
    private int loadMediaResId(int soundId) {
        switch (soundId) {
            case MEDIA_SOUND_DOORBELL_1:
                return R.raw.door_bell1;
            case MEDIA_SOUND_DOORBELL_2:
                return R.raw.door_bell2 ;
            default:
                return 0;
        }
    }

    /**
     * Returns 0 for null, for a missing SOUND prefix or for a non-integer suffix; the prefix
     * followed by 2 gives 2.
     */
    private int parse(String data){
        if(data==null){ return 0; }
        if(data.startsWith(Const.OnloadDataType.SOUND.getPrefixString())){
            String code = data.substring(Const.OnloadDataType.SOUND.getPrefixString().length());
            try{
                return Integer.parseInt(code);
            }catch(NumberFormatException e){
                return 0;
            }
        }else{
            return 0;
        }
    }

    public int getMediaSound() {
        return mediaSound;
    }
}
