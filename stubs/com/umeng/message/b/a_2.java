/*
 * Stand-in for the class of Umeng's push SDK that holds the exception its alias calls declare; no
 * package registry serves the SDK.
 */
package com.umeng.message.b;

public class a_2 {
    public static class e_2 extends Exception {
    }
}
