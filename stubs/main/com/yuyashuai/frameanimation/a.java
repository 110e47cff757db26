package com.yuyashuai.frameanimation;

/**
 * Stand-in for the frame-animation library's animation settings (com.yuyashuai:frameanimation,
 * not served): only the repeat modes, under the names the code calls.
 */
public class a {
    public enum d {
        ONCE,
        INFINITE
    }
}
