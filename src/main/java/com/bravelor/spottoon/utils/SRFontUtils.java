/*
 * Applies the application's shared typefaces to text views. Every method reads a typeface field
 * from the application object cast to BaseApplication, so the application class must be
 * BaseApplication or a subclass, or the cast throws ClassCastException. setFontAllView and
 * setGlobalFont walk a view tree recursively, while the setFontX methods change one view and
 * ignore nulls and views that are not TextViews.
 */
package com.bravelor.spottoon.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravelor.spottoon.base.BaseApplication;

public class SRFontUtils {


    // Applies the bold or regular typeface to every TextView in the view tree.
    public static void setFontAllView(Context pContext, View pRoot, boolean pBold) {

        // A null root is ignored, unlike setGlobalFont, which dereferences root at once.
        if (pRoot != null) {

            // Children are handled before the root, and the root gets a typeface too if it is
            // itself a TextView.
            if (pRoot instanceof ViewGroup) {
                ViewGroup lGroupView = (ViewGroup) pRoot;
                int lChildCount = lGroupView.getChildCount();
                for (int i = 0; i < lChildCount; i++) {
                    setFontAllView(pContext, lGroupView.getChildAt(i), pBold);
                }
            }

            if (pRoot instanceof TextView) {
                TextView lTextView = (TextView) pRoot;
                if (lTextView != null) {
                    setFont(pContext, lTextView, pBold);
                }
            }
        }
    }

    /**
     * The setFontX methods below differ only in which typeface field they read.
     */
    public static void setFontBlack(Context pContext, View pView) {
        if (pContext != null && pView != null) {
            if (pView instanceof TextView) {
                // The application context is used, so the typeface comes from the one shared
                // application object whatever context is passed.
                BaseApplication appCon = (BaseApplication) pContext.getApplicationContext();
                ((TextView) pView).setTypeface(appCon.mBlackTypeFace);
            }
        }
    }

    public static void setFontBold(Context pContext, View pView) {
        if (pContext != null && pView != null) {
            if (pView instanceof TextView) {
                BaseApplication appCon = (BaseApplication) pContext.getApplicationContext();
                ((TextView) pView).setTypeface(appCon.mBoldTypeFace);
            }
        }
    }

    public static void setFontLight(Context pContext, View pView) {
        if (pContext != null && pView != null) {
            if (pView instanceof TextView) {
                BaseApplication appCon = (BaseApplication) pContext.getApplicationContext();
                ((TextView) pView).setTypeface(appCon.mLightTypeFace);
            }
        }
    }

    public static void setFontMedium(Context pContext, View pView) {
        if (pContext != null && pView != null) {
            if (pView instanceof TextView) {
                BaseApplication appCon = (BaseApplication) pContext.getApplicationContext();
                ((TextView) pView).setTypeface(appCon.mMediumTypeFace);
            }
        }
    }

    public static void setFontRegular(Context pContext, View pView) {
        if (pContext != null && pView != null) {
            if (pView instanceof TextView) {
                BaseApplication appCon = (BaseApplication) pContext.getApplicationContext();
                ((TextView) pView).setTypeface(appCon.mRegularTypeFace);
            }
        }
    }

    public static void setFontThin(Context pContext, View pView) {
        if (pContext != null && pView != null) {
            if (pView instanceof TextView) {
                BaseApplication appCon = (BaseApplication) pContext.getApplicationContext();
                ((TextView) pView).setTypeface(appCon.mThinTypeFace);
            }
        }
    }

    /**
     * Single-view form used by setFontAllView: bold when pBold is true, regular otherwise.
     */
    public static void setFont(Context pContext, View pView, boolean pBold) {
        if (pContext != null && pView != null) {
            if (pView instanceof TextView) {

                BaseApplication appCon = (BaseApplication) pContext.getApplicationContext();
                if (pBold)
                    ((TextView) pView).setTypeface(appCon.mBoldTypeFace);
                else
                    ((TextView) pView).setTypeface(appCon.mRegularTypeFace);
            }
        }
    }

    /**
     * Sets the regular typeface on every TextView below root, but not on root itself, searching
     * nested ViewGroups recursively. Neither argument is null-checked.
     */
    public static void setGlobalFont(Context context, ViewGroup root) {

        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // A TextView, including a Button, is styled and not descended into.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(((BaseApplication) context.getApplicationContext()).mRegularTypeFace);
            } else if (child instanceof ViewGroup) {
                setGlobalFont(context, (ViewGroup) child);
            }
        }
    }

    /**
     * Same walk as setGlobalFont, using the bold typeface.
     */
    public static void setGlobalFontBold(Context context, ViewGroup root) {

        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(((BaseApplication) context.getApplicationContext()).mBoldTypeFace);
            } else if (child instanceof ViewGroup) {
                setGlobalFontBold(context, (ViewGroup) child);
            }
        }
    }


}
