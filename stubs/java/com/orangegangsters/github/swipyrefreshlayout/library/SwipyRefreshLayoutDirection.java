package com.orangegangsters.github.swipyrefreshlayout.library;

/**
 * Stand-in for the SwipyRefreshLayout library, written for this project: the edge of the content
 * a pull starts a refresh from. BOTH lets either edge start one.
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
