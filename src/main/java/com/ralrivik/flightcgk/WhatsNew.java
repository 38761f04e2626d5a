/*
 * Shows the "what's new" popup. It inflates a custom layout, puts the app version name into the
 * header and renders the HTML message, making links clickable when the message contains an anchor.
 * It then shows the layout in a title-less themed Dialog that the close icon dismisses.
 */
package com.ralrivik.flightcgk;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class WhatsNew {
    public static void whatsNew(final AppCompatActivity activity) {

        LayoutInflater factory = LayoutInflater.from(activity);

        View viewLayout = factory.inflate(R.layout.alert_dialog_whats_new,
                null);

        // If the version lookup fails, the header reads "(Ver: )".
        String sVersion = "";
        try {
            sVersion = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }


        TextView txtHeaderTitle = (TextView) viewLayout
                .findViewById(R.id.txvHeaderTitle);

        txtHeaderTitle.setText(activity.getResources().getString(R.string.whats_new_title) + " (Ver: " + sVersion + ")");
        ImageView imvClose = (ImageView) viewLayout.findViewById(R.id.imvClose);

        String sMsg = activity.getResources().getString(R.string.whats_new_message);

        TextView txtMessage = (TextView) viewLayout.findViewById(R.id.txvMessage);
        txtMessage.setText(Html.fromHtml(sMsg));
        // LinkMovementMethod is what makes anchors in the rendered HTML respond to taps, so it is
        // only installed when a closing anchor tag is present.
        if (sMsg.contains("</a>")) {
            txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }

        final Dialog alertDialog;
        alertDialog = new Dialog(activity, R.style.CustomDialogTheme02);
        // requestWindowFeature must be called before setContentView, or the dialog raises an
        // error.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(viewLayout);

        FontUtils.applyDefFont(activity, (ViewGroup) txtMessage.getRootView());
        // show it
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        alertDialog.show();

        imvClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener is attached after show(), which is fine because clicks can only
                // arrive later. cancel() also fires any cancel listener, unlike dismiss().
                alertDialog.cancel();
            }
        });
    }
}
