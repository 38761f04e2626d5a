/*
 * Loads the app's bundled Roboto and Roboto Condensed typefaces from the assets fonts folder and
 * applies them across a view tree. getAppFont maps a numeric code to a font file; applyDefFont and
 * applyDefFontV2 each load a regular and a bold face, then walk a layout recursively, giving each
 * text view the bold face when its current typeface is bold and the regular one otherwise.
 * applyDefFontV2 differs only in letting the caller pick the Roboto family instead of Roboto
 * Condensed.
 */
package com.ralrivik.flightcgk;

import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

// Custom Font Utils
public class FontUtils {
    /*
    // Font Type
    0:   RobotoCondensed-Regular
    1:   RobotoCondensed-Bold
    2:   RobotoCondensed-Italic
    3:   RobotoCondensed-BoldItalic

    10: Roboto-Regular
    11: Roboto-Bold
    12: Roboto-Italic
    13: Roboto-BoldItalic

    */

    public static Typeface getAppFont(AppCompatActivity act, int fontType){
        // The switch has no default, so any unlisted code, e.g. 5, keeps this
        // RobotoCondensed-Regular file.
        String fontName = "RobotoCondensed-Regular.ttf";
        Typeface tf;

        switch (fontType){
            case 0: fontName = "RobotoCondensed-Regular.ttf"; break;
            case 1: fontName = "RobotoCondensed-Bold.ttf"; break;
            case 2: fontName = "RobotoCondensed-Italic.ttf"; break;
            case 3: fontName = "RobotoCondensed-BoldItalic.ttf"; break;

            case 10: fontName = "Roboto-Regular.ttf"; break;
            case 11: fontName = "Roboto-Bold.ttf"; break;
            case 12: fontName = "Roboto-Italic.ttf"; break;
            case 13: fontName = "Roboto-BoldItalic.ttf"; break;
        }

        //Create Font Object
        tf = Typeface.createFromAsset(act.getBaseContext().getAssets(), "fonts/" + fontName);
        // A new Typeface is created from the asset on every call; nothing is cached here.
        return tf;
    }

    /**
     * Only the layout's children are restyled, not the layout itself; nested groups are handled by
     * recursion.
     */
    public static void applyDefFont(AppCompatActivity act, final ViewGroup layout) {


        //DO not apply bold font in normal
        Typeface tf =getAppFont(act, 0);   // Font Regular = 0
        // Both faces are loaded again at every level of recursion, since each nested call starts
        // here afresh.
        Typeface tfb =getAppFont(act, 1);  //Font Bold = 1

        for (int i = 0; i < layout.getChildCount(); i++) {
            boolean bBold = false;

            final View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                applyDefFont(act, (ViewGroup) child);
            } else if (child instanceof TextView) {
                try{
                    // getTypeface can return null when no typeface is set; the resulting exception
                    // is caught and bBold stays false, so the regular face is used.
                    bBold = ((TextView) child).getTypeface().isBold();
                }
                catch (Exception ex){}

                // Only boldness carries over: an italic view gets the plain regular face, and a
                // bold-italic view gets the plain bold face.
                if (bBold) {
                    ((TextView) child).setTypeface(tfb);
                } else {
                    ((TextView) child).setTypeface(tf);
                }
            } else if (child instanceof Button) {
                try{
                    bBold = ((Button) child).getTypeface().isBold();
                }
                catch (Exception ex){}

                if (bBold) {
                    ((Button) child).setTypeface(tfb);
                } else {
                    ((Button) child).setTypeface(tf);
                }
            }
            else if (child instanceof EditText) {
                try{
                    bBold = ((EditText) child).getTypeface().isBold();
                }
                catch (Exception ex){}

                if (bBold) {
                    ((EditText) child).setTypeface(tfb);
                } else {
                    ((EditText) child).setTypeface(tf);
                }
            }
        }
    }


    /*
        //Apply Font - Standard Font - with Bold Standard Font too
        //FontType=0 is Standard Font
         */
    public static void applyDefFontV2(AppCompatActivity act, final ViewGroup layout, int FontType) {
        //DO not apply bold font in normal
        Typeface tf;
        Typeface tfb;
        // FontType 0 selects Roboto Condensed (codes 0 and 1); any other value, e.g. 2, selects
        // Roboto (codes 10 and 11).
        if(FontType == 0){
            tf =getAppFont(act, 0);   // Font Regular = 0
            tfb =getAppFont(act, 1);  //Font Bold = 1
        }
        else{
            tf =getAppFont(act, 10);   // Font Regular = 10
            tfb =getAppFont(act, 11);  //Font Bold = 11
        }


        for (int i = 0; i < layout.getChildCount(); i++) {
            boolean bBold = false;

            final View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                // FontType is passed down so nested views get the same family as the top level.
                applyDefFontV2(act, (ViewGroup) child, FontType);
            } else if (child instanceof TextView) {
                try{
                    // As in applyDefFont, a null typeface leaves bBold false and the regular face
                    // is applied.
                    bBold = ((TextView) child).getTypeface().isBold();
                }
                catch (Exception ex){}

                if (bBold) {
                    ((TextView) child).setTypeface(tfb);
                } else {
                    ((TextView) child).setTypeface(tf);
                }
            } else if (child instanceof Button) {
                try{
                    bBold = ((Button) child).getTypeface().isBold();
                }
                catch (Exception ex){}

                if (bBold) {
                    ((Button) child).setTypeface(tfb);
                } else {
                    ((Button) child).setTypeface(tf);
                }
            }
            else if (child instanceof EditText) {
                try{
                    bBold = ((EditText) child).getTypeface().isBold();
                }
                catch (Exception ex){}

                if (bBold) {
                    ((EditText) child).setTypeface(tfb);
                } else {
                    ((EditText) child).setTypeface(tf);
                }
            }
        }
    }
}
