/*
 * Loads typefaces from the app's assets and applies them across a view tree. getAppFont maps a
 * numeric code to a file under fonts/ and builds a new Typeface on each call. The two apply
 * methods walk a ViewGroup recursively and give each text view either the bold or the regular
 * face, depending on whether its current typeface is bold. applyDefFont always uses codes 0 and 1,
 * while applyDefFontV2 lets the caller choose between two pairs.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontUtils {

    /**
     * Any code not listed falls to the default, the same file as code 0, and code 101 maps to the
     * same file as code 1. Nothing is cached, so each call reads the asset again, and a missing
     * asset makes createFromAsset throw.
     */
    public static Typeface getAppFont(Context act, int fontType) {
        String fontName = "RobotoCondensed-Regular.ttf";

        switch (fontType) {
            case 1: // 1:Bold
                fontName = "RobotoCondensed-Bold.ttf";
                break;
            case 2: // 2:Italic
                fontName = "RobotoCondensed-Italic.ttf";
                break;
            case 3: // 3:Bold & Italic
                fontName = "RobotoCondensed-BoldItalic.ttf";
                break;
            case 10: // 10:Regular
                fontName = "Roboto-Regular.ttf";
                break;
            case 11: // 11:Bold
                fontName = "Roboto-Bold.ttf";
                break;
            case 12: // 12:Italic
                fontName = "Roboto-Italic.ttf";
                break;
            case 13: // 13:Bold & Italic
                fontName = "Roboto-BoldItalic.ttf";
                break;
            case 100: // 100:HelveticaNeueLTStd
                fontName = "HelveticaNeueLTStd-Cn.otf";
                break;
            case 101: // 101:Bold
                fontName = "RobotoCondensed-Bold.ttf";
                break;
            default: // 0:Regular
                fontName = "RobotoCondensed-Regular.ttf";
                break;
        }

        Typeface tf = Typeface.createFromAsset(act.getAssets(), "fonts/" + fontName);

        return  tf;
    }

    public static void applyDefFont(Context act, ViewGroup layout) {
        // Both faces are loaded on every call, and the recursion below calls this method again, so
        // each nested group loads its own pair.
        Typeface tf = getAppFont(act, 0);
        Typeface tfb = getAppFont(act, 1);

        for (int i = 0; i < layout.getChildCount(); i++) {
            boolean bBold = false;

            // Containers are tested first so that they are descended into rather than restyled
            // themselves.
            if (layout.getChildAt(i) instanceof ViewGroup) {
                applyDefFont(act, (ViewGroup) layout.getChildAt(i));
            } else if (layout.getChildAt(i) instanceof TextView ) {
                try {
                    // getTypeface can return null, and then isBold throws; the empty catch leaves
                    // bBold false, so such a view gets the regular face.
                    bBold = ((TextView)layout.getChildAt(i)).getTypeface().isBold();
                } catch (Exception e) {

                }

                if (bBold) {
                    ((TextView) layout.getChildAt(i)).setTypeface(tfb);
                } else {
                    ((TextView) layout.getChildAt(i)).setTypeface(tf);
                }
            } else if (layout.getChildAt(i) instanceof Button) {
                try {
                    bBold = ((Button)layout.getChildAt(i)).getTypeface().isBold();
                } catch (Exception e) {

                }

                if (bBold) {
                    ((Button) layout.getChildAt(i)).setTypeface(tfb);
                } else {
                    ((Button) layout.getChildAt(i)).setTypeface(tf);
                }

            }  else if (layout.getChildAt(i) instanceof EditText) {
                // apply your font over here
                try {
                    bBold = ((EditText)layout.getChildAt(i)).getTypeface().isBold();
                } catch (Exception e) {

                }

                if (bBold) {
                    ((EditText) layout.getChildAt(i)).setTypeface(tfb);
                } else {
                    ((EditText) layout.getChildAt(i)).setTypeface(tf);
                }
            }
        }
    }

    public static void applyDefFontV2(Context act, ViewGroup layout, int FontType) {
        Typeface tf;
        Typeface tfb;

        // FontType 0 selects codes 0 and 1; any other value, such as 5, selects codes 10 and 11.
        if (FontType == 0) {
            tf = getAppFont(act, 0);
            tfb = getAppFont(act, 1);
        } else {
            tf = getAppFont(act, 10);
            tfb = getAppFont(act, 11);
        }

        for (int i = 0; i < layout.getChildCount(); i++) {
            boolean bBold = false;

            if (layout.getChildAt(i) instanceof ViewGroup) {
                // FontType is passed down so that nested groups use the same pair of faces as
                // their parent.
                applyDefFontV2(act, (ViewGroup) layout.getChildAt(i), FontType);
            } else if (layout.getChildAt(i) instanceof TextView ) {
                // apply your font over here
                try {
                    // As in applyDefFont, a null typeface is caught and leads to the regular face.
                    bBold = ((TextView)layout.getChildAt(i)).getTypeface().isBold();
                } catch (Exception e) {

                }

                if (bBold) {
                    ((TextView) layout.getChildAt(i)).setTypeface(tfb);
                } else {
                    ((TextView) layout.getChildAt(i)).setTypeface(tf);
                }
            } else if (layout.getChildAt(i) instanceof Button) {
                // apply your font over here
                try {
                    bBold = ((Button)layout.getChildAt(i)).getTypeface().isBold();
                } catch (Exception e) {

                }

                if (bBold) {
                    ((Button) layout.getChildAt(i)).setTypeface(tfb);
                } else {
                    ((Button) layout.getChildAt(i)).setTypeface(tf);
                }

            }  else if (layout.getChildAt(i) instanceof EditText) {
                // apply your font over here
                try {
                    bBold = ((EditText)layout.getChildAt(i)).getTypeface().isBold();
                } catch (Exception e) {

                }

                if (bBold) {
                    ((EditText) layout.getChildAt(i)).setTypeface(tfb);
                } else {
                    ((EditText) layout.getChildAt(i)).setTypeface(tf);
                }
            }

        }
    }

}
