/*
 * A ProgressDialog subclass with a static factory that configures and shows it in one call.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog with a message and no title.
 */
public class ProgressDialogHelper extends ProgressDialog {

    public ProgressDialogHelper(Context context) {
        super(context);
    }

    public static ProgressDialogHelper show(Context context, String message, boolean indeterminate,
                                            boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                                            boolean cancelOnTouchOutside) {
        ProgressDialogHelper dialog = new ProgressDialogHelper(context);
        // Every option is set before show is called. A null cancel listener means nothing is
        // notified when the dialog is cancelled.
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        // The shown dialog is returned so the caller can dismiss it.
        return dialog;
    }
}
