package com.unity3d.player;

/**
 * Stand-in for a Unity engine class whose static flag Guobao.onCreate clears by reflection.
 */
public class o {
    static boolean a = true;
}
