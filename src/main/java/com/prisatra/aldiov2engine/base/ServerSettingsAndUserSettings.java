/*
 * Groups server and user settings, pairing each item, such as rights, apps or the help link
 * setting, with its own status field, so every item has a separate result status.
 */
package com.prisatra.aldiov2engine.base;


public class ServerSettingsAndUserSettings {
    public String publishInformations;
    public String restrictions;
    public String rights;
    public int apps;
    public HelpLinkSetting helpLinkSetting;
    public String serverSettings;
    public short tenantOption;
    public short statusForPublishInformations;
    public short statusForRestrictions;
    public short statusForRights;
    public short statusForApps;
    public short statusForHelpLinkSetting;
    public short statusForServerSettings;
    public short statusForTenantOption;
}
