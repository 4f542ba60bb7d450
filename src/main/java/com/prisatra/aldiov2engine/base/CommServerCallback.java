/*
 * Callback contract through which CommServerChannel reports login, language and enforced-setting
 * results, forced RTT and RTV releases, activity, and socket or dispatch failures, each with the
 * channel it came from. Failures carry short statuses, e.g. -6 for network errors or -2199 when an
 * instance is down.
 */
package com.prisatra.aldiov2engine.base;

import com.prisatra.aldiov2engine.Const;

public interface CommServerCallback {
    void onLoginComplete(CommServerChannel channel, short status, String errorMessage);
    void onSetLanguageComplete(CommServerChannel channel, short status, Const.LanguageType errorMessage);
    void onGetEnforceSettingComplete(CommServerChannel channel, short status, String settingInJson);
    void onForceReleaseRttNotify(CommServerChannel channel, short targetUserId);
    void onForceReleaseRtvNotify(CommServerChannel channel, short targetUserId);
    void onActivity(CommServerChannel channel);
    void onFailure(CommServerChannel channel, short status);
    void onDispatchFailure(CommServerChannel channel, short status);
}
