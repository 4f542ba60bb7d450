/*
 * Queues an MML sound command with its timestamp, so getScoreText returns the parsed text after
 * any quoted title.
 */
package com.prisatra.aldiov2engine.chat;

import com.prisatra.aldiov2engine.Const;

public class MmlSoundQueue extends BaseSoundQueue{

    OnloadDataParser parser;

    public MmlSoundQueue(String command, long now) {
        super(now);
        parser = new OnloadDataParser(command, Const.OnloadDataType.MML);
    }

    public String getScoreText() {
        return parser.getMainText();
    }
}
