package com.daimajia.swipe.util;

/**
 * Stand-in for the AndroidSwipeLayout library, written for this project: how many rows of a
 * RecyclerSwipeAdapter may be open at once. Single closes the others when one opens.
 */
public class Attributes {

    public enum Mode {
        Single,
        Multiple
    }
}
