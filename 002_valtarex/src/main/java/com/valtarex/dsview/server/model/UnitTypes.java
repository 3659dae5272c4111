/*
 * Integer codes that name device types, gathered in one interface so any class can refer to them,
 * or implement the interface to use them unqualified. Values run from 1 to 98 without a break,
 * then 102 to 117 and 120 to 140, leaving 99 to 101, 118 and 119 unassigned; every value is
 * distinct and each is larger than the one above it. Being compile-time constants, they are copied
 * into the code that reads them, so changing a number takes effect there only after that code is
 * rebuilt.
 */
package com.valtarex.dsview.server.model;

/**
 * This interface defines the possible type of devices.
 */
public interface UnitTypes
{
    /**
     * Codes 1 to 53 form one unbroken run; Java's rules for interface fields make these public,
     * static and final even without the modifiers.
     */
    public static final int TYPE_CPS810 = 1;
    public static final int TYPE_CPS1610 = 2;
    public static final int TYPE_DSR1161 = 3;
    public static final int TYPE_DSR2161 = 4;
    public static final int TYPE_DSR4160 = 5;
    public static final int TYPE_DSR1010 = 6;
    public static final int TYPE_DSR2010 = 7;
    public static final int TYPE_DSR4010 = 8;
    public static final int TYPE_DSR8010 = 9;
    public static final int TYPE_DSR800 = 10;
    public static final int TYPE_DS1800 = 11;
    public static final int TYPE_DSR1021 = 12;
    public static final int TYPE_EVR1500 = 13;
    public static final int TYPE_DSR1020 = 14;
    public static final int TYPE_DSR2020 = 15;
    public static final int TYPE_DSR4020 = 16;
    public static final int TYPE_DSR8020 = 17;
    public static final int TYPE_DSR1022 = 18;
    public static final int TYPE_DSR1024 = 19;
    public static final int TYPE_CPS820 = 20;
    public static final int TYPE_CPS1620 = 21;
    public static final int TYPE_CPS4820 = 22;
    public static final int TYPE_SPC400 = 23;
    public static final int TYPE_SPC800_810 = 24;
    public static final int TYPE_SPC1600_1610 = 25;
    public static final int TYPE_GENERIC_MA = 26;
    public static final int TYPE_GENERIC_TD = 27;
    public static final int TYPE_AUTOVIEW_2000 = 28;
    public static final int TYPE_AUTOVIEW_200_1X4 = 29;
    public static final int TYPE_AUTOVIEW_200_1X8 = 30;
    public static final int TYPE_AUTOVIEW_200_2x4 = 31;
    public static final int TYPE_AUTOVIEW_200_2x8 = 32;
    public static final int TYPE_AUTOVIEW_400_1X4 = 33;
    public static final int TYPE_AUTOVIEW_400_1X8 = 34;
    public static final int TYPE_AUTOVIEW_400_2X8 = 35;
    public static final int TYPE_AUTOVIEW_416_1X16 = 36;
    public static final int TYPE_AUTOVIEW_416_2X16 = 37;
    public static final int TYPE_AUTOVIEW_424_1X24 = 38;
    public static final int TYPE_AUTOVIEW_424_2X24 = 39;
    public static final int TYPE_OUTLOOK_140ES = 40;
    public static final int TYPE_OUTLOOK_180ES = 41;
    public static final int TYPE_OUTLOOK_280ES = 42;
    public static final int TYPE_OUTLOOK_1160ES = 43;
    public static final int TYPE_OUTLOOK_2160ES = 44;
    public static final int TYPE_OUTLOOK_4160ES = 45;
    public static final int TYPE_GENERIC_SW_1X4 = 46;
    public static final int TYPE_GENERIC_SW_1X8 = 47;
    public static final int TYPE_GENERIC_SW_1X16 = 48;
    public static final int TYPE_GENERIC_SW_1X24 = 49;
    public static final int TYPE_GENERIC_SW_2X4 = 50;
    public static final int TYPE_GENERIC_SW_2X8 = 51;
    public static final int TYPE_GENERIC_SW_2X16 = 52;
    public static final int TYPE_GENERIC_SW_2X24 = 53;

    /**
     * Numbering carries on from 53 through 64 with no gap; the blank lines only group entries
     * visually and have no effect on values.
     */
    public static final int TYPE_IPMI_APPLIANCE = 54;
    public static final int TYPE_CCM850 = 55;
    public static final int TYPE_CCM1650 = 56;
    public static final int TYPE_CCM4850 = 57;
    public static final int TYPE_DSR1030 = 58;
    public static final int TYPE_DSR2030 = 59;
    public static final int TYPE_DSR4030 = 60;
    public static final int TYPE_DSR8030 = 61;
    public static final int TYPE_DSR1031 = 62;
    public static final int TYPE_DSR1032 = 63;
    public static final int TYPE_DSR1034 = 64;


    public static final int TYPE_DSR2035 = 65;
    public static final int TYPE_DSR8035 = 66;
    public static final int TYPE_CCM4852 = 67;

    /**
     * 68 to 71 follow on. Nothing in the interface stops two names sharing a number, so a new
     * entry must take an unused one to stay distinguishable.
     */
    public static final int TYPE_GENERIC_SPC_VALTAREX = 68;
    public static final int TYPE_GENERIC_PMD_SERVER_TECH = 69;
    public static final int TYPE_GENERIC_PMD_BAY_TECH = 70;
    public static final int TYPE_BLADE_1X10 = 71;

    public static final int TYPE_ACS = 72;

    /**
     * Fourteen consecutive codes, 73 through 86.
     */
    public static final int TYPE_KVM_NET = 73;
    public static final int TYPE_KVM_NET_PLUS = 74;
    public static final int TYPE_KVM_EXPANDER_2X8 = 75;
    public static final int TYPE_KVM_EXPANDER_2X16 = 76;
    public static final int TYPE_KVM_16_2X16 = 77;
    public static final int TYPE_KVM_32_2X32 = 78;
    public static final int TYPE_KVM_NET_2X16 = 79;
    public static final int TYPE_KVM_NET_2X32 = 80;
    public static final int TYPE_KVM_NET_PLUS_2X16 = 81;
    public static final int TYPE_KVM_NET_PLUS_2X32 = 82;
    public static final int TYPE_KVM_NET_16 = 83;
    public static final int TYPE_KVM_NET_32 = 84;
    public static final int TYPE_KVM_NET_PLUS_16 = 85;
    public static final int TYPE_KVM_NET_PLUS_32 = 86;

    /**
     * 87 to 96 run on without a break into the generic entries at 97 and 98.
     */
    public static final int TYPE_PM8 = 87;
    public static final int TYPE_PM10 = 88;
    public static final int TYPE_PM20 = 89;
    public static final int TYPE_PM42 = 90;
    public static final int TYPE_ACS1 = 91;
    public static final int TYPE_ACS4 = 92;
    public static final int TYPE_ACS8 = 93;
    public static final int TYPE_ACS16 = 94;
    public static final int TYPE_ACS32 = 95;
    public static final int TYPE_ACS48 = 96;

    /**
     * These reuse the generic SW naming of 46 to 53 but are numbered 97 and 98 rather than next to
     * them, so a range check over 46 to 53 does not include them.
     */
    public static final int TYPE_GENERIC_SW_1X32 = 97;
    public static final int TYPE_GENERIC_SW_2X32 = 98;

    /**
     * Numbering resumes at 102; 99, 100 and 101 belong to no name here.
     */
    public static final int TYPE_DELL_DRAC4_APPLIANCE = 102;
    public static final int TYPE_IBM_ASM_RSAII_APPLIANCE = 103;
    public static final int TYPE_DVC_EMB_APPLIANCE = 104;
    public static final int TYPE_NEC_IPF_APPLIANCE = 105;
    public static final int TYPE_COMPAQ_ILO_APPLIANCE = 106;

    /**
     * 107 to 109 share base names with codes 12, 18 and 62 yet are separate values, so a test for
     * one does not match the other.
     */
    public static final int TYPE_DSR1021_1X8 = 107;
    public static final int TYPE_DSR1022_1X4 = 108;
    public static final int TYPE_DSR1031_1X8 = 109;
    
    /**
     * The same holds for 110 to 113 against 14 to 17.
     */
    public static final int TYPE_DSR1020_1X16 = 110;
    public static final int TYPE_DSR2020_1X16 = 111;
    public static final int TYPE_DSR4020_1X16 = 112;
    public static final int TYPE_DSR8020_1X16 = 113;

    /**
     * And for 114 to 117 against 58 to 61.
     */
    public static final int TYPE_DSR1030_1X16 = 114;
    public static final int TYPE_DSR2030_1X16 = 115;
    public static final int TYPE_DSR4030_1X16 = 116;
    public static final int TYPE_DSR8030_1X16 = 117;

    /**
     * 120 follows a gap, since 118 and 119 are unused.
     */
    public static final int TYPE_DELL_BLADE = 120;
    // Power Managers
    public static final int TYPE_PM1024 = 121;
    public static final int TYPE_PM2003 = 122;
    public static final int TYPE_PM2006 = 123;
    public static final int TYPE_PM2024 = 124;
    public static final int TYPE_PM3003 = 125;
    public static final int TYPE_PM3006 = 126;
    public static final int TYPE_PM3024 = 127;
    /**
     * 128 breaks the run of PM-prefixed names, which resumes at 129 and continues to 134.
     */
    public static final int TYPE_FCL_FW_SPM = 128;
    public static final int TYPE_PM1010 = 129;
    public static final int TYPE_PM1020 = 130;
    public static final int TYPE_PM2010 = 131;
    public static final int TYPE_PM2020 = 132;
    public static final int TYPE_PM3010 = 133;
    public static final int TYPE_PM3020 = 134;
    public static final int TYPE_SERVERTECH_CW = 135;
    public static final int TYPE_SERVERTECH_CS = 136;
    public static final int TYPE_SERVERTECH_CWP = 137;
    /**
     * 140 is the largest code defined here.
     */
    public static final int TYPE_ALVIBEX_MPH_NB = 138;
    public static final int TYPE_ALVIBEX_MPH_NC = 139;
    public static final int TYPE_ALVIBEX_MPX = 140;
}
