// Replaces AndroidAutoSize's CustomAdapt (me.jessyan.autosize.internal, JCenter only): a screen's own design size for density adaptation
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    boolean isBaseOnWidth();

    float getSizeInDp();
}
