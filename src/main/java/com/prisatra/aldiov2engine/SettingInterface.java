package com.prisatra.aldiov2engine;

import com.prisatra.aldiov2engine.base.HelpLinkSetting;

/**
 * Every setting is passed as a plain string. Each setter takes exactly what its getter returned,
 * so a get followed by a set keeps the value unchanged.
 */
public interface SettingInterface
{
    /*
     * Get server setting
     * @return server setting
     */
    
    String getServerSetting();

    /**
     * Set server setting
     * @param server Server setting (result of getServerSetting)
     */
    void  setServerSetting(String server);

    /**
     * Get select filter options
     * @return Select filter options
     */
    String getSelectFilterOptions();

    /**
     * Set select filter options
     * @param filterOption Select filter options (result of getSelectFilterOptions)
     */
    void setSelectFilterOptions(String filterOption);

    /**
     * Get restrictions
     * @return restrictions
     */
    
    String getRestrictions();
    
    /**
     * Set restrictions
     * @param restriction restrictions (result of getRestrictions)
     */
    
    void setRestrictions(String restriction);

    /**
     * get help link setting
     * @return help link setting
     */
    public HelpLinkSetting getHelpLinkSetting();

    /**
     * set help link setting
     * @param setting help link setting
     */
    public void setHelpLinkSetting(HelpLinkSetting setting);
}
