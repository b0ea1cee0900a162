/*
 * Holds the league id strings that key AppIconManager's component and icon maps. Each value is the
 * decimal text of the number in its name. The fields are public static but not final, so they can
 * be reassigned at run time.
 */
package com.ralvodor.skinchange;

/**
 * 联盟id
 */
public class LeagueIds {

    public static String LEAGUE_0 = "0";

    public static String LEAGUE_18 = "18";
    public static String LEAGUE_9 = "9";
    public static String LEAGUE_27 = "27";
    public static String LEAGUE_29 = "29";
    public static String LEAGUE_28 = "28";
    public static String LEAGUE_17 = "17";

    public static String LEAGUE_30 = "30";
    public static String LEAGUE_31 = "31";
    public static String LEAGUE_32 = "32";
    public static String LEAGUE_33 = "33";
    public static String LEAGUE_47 = "47";
    public static String LEAGUE_34 = "34";
    public static String LEAGUE_36 = "36";
    public static String LEAGUE_37 = "37";
    public static String LEAGUE_38 = "38";
}
