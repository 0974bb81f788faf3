package com.orangegangsters.github.swipyrefreshlayout.library;

/**
 * Stand-in for the SwipyRefreshLayout library, written for this project: the edge of the content
 * a pull starts a refresh from.
 */
public enum SwipyRefreshLayoutDirection {
    /**
     * The library's enum also has BOTH, for pulls from either edge.
     */
    TOP,
    BOTTOM
}
