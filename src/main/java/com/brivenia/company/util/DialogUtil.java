/*
 * Builds and shows modal dialogs from custom layouts: a title-and-message dialog with an OK button
 * and an optional cancel button, and an update prompt with three message lines. The showDialog
 * overloads store the title, message and listeners in instance fields and then call createDialog,
 * which reads those fields, so one instance carries this state from call to call. Both dialogs
 * turn off back-key and outside-touch cancelling, so the buttons are the only way to close them.
 */
package com.brivenia.company.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivenia.common.util.Tools;
import com.brivenia.company.R;

public class DialogUtil {

    /**
     * Listeners stay set across calls: an overload that takes fewer listeners leaves in place
     * whatever an earlier call on the same instance stored.
     */
    private IDialogClick okClickListener,cancelClickListener;
    private String message;
    private String title;

    private Button btnCancel;

    /**
     * Takes the title, message and both listeners from the fields, so callers must set them first.
     * Each button cancels the dialog before it runs its listener, so the listener runs while the
     * dialog is already closing.
     */
    private void createDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.dialog_title);
        txtTitle.setText(title);

        TextView txtMessage = (TextView) view.findViewById(R.id.dialog_message);
        txtMessage.setText(message);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if(okClickListener != null)okClickListener.onClick(v);
            }
        });
        btnCancel = (Button)view.findViewById(R.id.btn_cancel);
        // With no cancel listener the button is set to GONE, so the dialog shows only OK.
        if(cancelClickListener == null){
            btnCancel.setVisibility(View.GONE);
        }else{
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    if(cancelClickListener != null)cancelClickListener.onClick(v);
                }
            });
        }
        dialog.show();
    }

    public void showDialog(Context context, String title, String message){
        // A null context shows nothing and leaves the stored fields as they were.
        if(context != null){
            this.title = title;
            this.message = message;
            createDialog(context);
        }
    }

    public void showDialog(Context context, String title, String message,IDialogClick listener){
        if(context != null){
            this.title = title;
            this.message = message;
            this.okClickListener = listener;
            createDialog(context);
        }
    }

    public void showDialog(Context context, String title, String message,IDialogClick listenerOk,IDialogClick listenerCancel){
        if(context != null){
            this.title = title;
            this.message = message;
            this.okClickListener = listenerOk;
            this.cancelClickListener = listenerCancel;
            createDialog(context);
        }
    }

    public interface IDialogClick {
        void onClick(View view);
    }


    /**
     * Unlike showDialog, this method does not null-check the context and stores nothing in fields.
     * Each value the buttons need is captured as a final parameter.
     */
    public void showUpdateDialog(final Context context, String message1, String message2, String message3, final int forceUpdate, final int newVersionCode, final String url){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        TextView txtMessage1 = (TextView) view.findViewById(R.id.dialog_message1);
        txtMessage1.setText(message1);
        TextView txtMessage2 = (TextView) view.findViewById(R.id.dialog_message2);
        txtMessage2.setText(message2);
        TextView txtMessage3 = (TextView) view.findViewById(R.id.dialog_message3);
        txtMessage3.setText(message3);
        builder.setView(view);

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // forceUpdate 0 means the update may be skipped. Any other value, such as 1, makes this
        // button quit the app, and the label is chosen to match.
        if(forceUpdate == 0){
            btnCancel.setText("稍后再说");
        }else{
            btnCancel.setText("退出");
        }

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(forceUpdate == 0){
                    dialog.cancel();
                    // Skipping closes the dialog and saves the offered newVersionCode, for example
                    // 42, as an int preference under CONFIG_APP_VERSION_CODE.
                    Tools.saveIntPreferences(context, "CONFIG_APP_VERSION_CODE", newVersionCode);
                }else{
                    // Refusing a forced update clears every activity tracked by ActivityManager
                    // and then ends the process.
                    ActivityManager.getActivityManager().removeAllActivity();
                    System.exit(0);
                }
            }
        });
        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens url with ACTION_VIEW in whatever app handles it. The dialog stays open, so
                // this button does not dismiss a forced update.
                Intent i=new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }
        });
        dialog.show();
    }
}
