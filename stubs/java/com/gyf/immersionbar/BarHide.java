// Replaces ImmersionBar's BarHide (com.gyf.immersionbar, JitPack only): which system bars hideBar hides
package com.gyf.immersionbar;

public enum BarHide {
    FLAG_HIDE_BAR
}
