/*
 * Holds firewall settings, and derives whether the firewall is on from the level string.
 */
package com.huawei.atp.bean;

public class FirewallBean extends Bean
{
    public String CurrentLevel;

    public boolean IcmpFlooding;

    public boolean SynFlooding;

    public boolean ArpAttack;

    /**
     * Any level other than "disable", in any letter case, counts as enabled. CurrentLevel must be
     * non-null, or this throws.
     */
    public boolean isFirewallEnbale()
    {
        return !CurrentLevel.equalsIgnoreCase("disable");
    }
}
