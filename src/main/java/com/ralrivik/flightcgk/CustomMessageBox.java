package com.ralrivik.flightcgk;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

//Show Alert PopMessage with Buttons
public class CustomMessageBox {

    public static boolean showCancel = false; // Default Show OK Button
    public static String popupTitle = "";
    public static String messageText = "";
    public static AppCompatActivity activity;

    /**
     * Builds a new dialog on every call from the static fields, so set them before each show();
     * activity must be non-null.
     */
    public static void show() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent because setContentView below gives the layout its parent.
        final View viewLayout = inflater.inflate(R.layout.alert_dialog, null);
        Button btnOK = (Button) viewLayout.findViewById(R.id.btnOK);
        Button btnCancel = (Button) viewLayout.findViewById(R.id.btnCancel);
        TextView txtTitle = (TextView) viewLayout.findViewById(R.id.txvPopupTitle);
        final TextView txtMessage = (TextView) viewLayout.findViewById(R.id.txvMessage);

        //-- Set Popup Title
        txtTitle.setText(popupTitle);

        //-- Set Message Text
        txtMessage.setText(messageText);

        //-- Hide Cancel Button, if show OK Only
        if (!showCancel) btnCancel.setVisibility(View.GONE);

        //-- Construct Popup Dialog
        final Dialog alertDialog;

        //-- 1.) Gunakan Context Theme Wrapper, because gunakan Dialog bukan AlertDialog
        alertDialog = new Dialog(new ContextThemeWrapper(activity, R.style.CustomDialogTheme02));

        //-- 2.) Kemudian Remove Title from Dialog
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //-- 3.)Then Set our View 'viewLayout' to our Popup Dialog
        alertDialog.setContentView(viewLayout);

        //-- 4.) Apply Animation for Popup Dialog
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;

        //-- 5.) Show our DIalog!!
        alertDialog.show();

        //-- Set Button Listener
        //-- Kalau tidak ShowCancel, mesti Show OK Only
        if (showCancel) {
            // With showCancel set, Cancel closes the dialog as well as OK.
            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    alertDialog.cancel();
                }
            });
        }
        // OK closes the dialog whether or not Cancel is shown.
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.cancel();
            }
        });

        //-- 6.) Apply Default Font
        FontUtils.applyDefFont(CustomMessageBox.activity, (ViewGroup) txtMessage.getRootView());
    }
}
