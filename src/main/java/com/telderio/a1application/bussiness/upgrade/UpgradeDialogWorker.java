/*
 * Shows forced or optional upgrade dialogs through static calls that return whether a dialog was
 * actually shown. The static isShowing flag gates both: a forced dialog sets it and clears it on
 * confirm, while an optional dialog only checks it. So an optional dialog is refused while a
 * forced one is up, but it does not block later dialogs itself. Both dialogs are made
 * non-cancelable, and the caller's task runs after the dialog is dismissed.
 */
package com.telderio.a1application.bussiness.upgrade;

import android.app.Activity;
import android.app.DialogFragment;
import android.support.annotation.NonNull;

import com.telderio.a1application.dialogs.DialogUpdate;
import com.telderio.a1application.dialogs.DialogUpdateNow;
import com.telderio.a1application.dialogs.Stratum;

public class UpgradeDialogWorker {
    public interface ForceTask {
        void confirm();
    }

    /**
     * Optional dialogs add a cancel path on top of confirm.
     */
    public interface OptionalTask extends ForceTask {
        void cancel();
    }

    /**
     * Shared across calls so that only one force-upgrade dialog is shown at a time. It is cleared
     * by the confirm button, or when a restored dialog closes itself.
     */
    private static boolean isShowing = false;

    public static boolean isShowing() {
        return UpgradeDialogWorker.isShowing;
    }

    public static void setShowing(boolean isShowing) {
        UpgradeDialogWorker.isShowing = isShowing;
    }

    public static boolean showForceUpgrade(@NonNull Activity activity, String version, String feature, @NonNull final ForceTask forceTask) {
        boolean result = false;
        if (!isShowing) {
            // The flag is set before the dialog is shown, so a second call made meanwhile returns
            // false.
            isShowing = true;
            DialogUpdateNow dialogUpdateNow = new DialogUpdateNow();
            dialogUpdateNow.setCancelable(false);
            dialogUpdateNow.setTile(version);
            dialogUpdateNow.setNewVersion(feature);
            dialogUpdateNow.setButtonclicklistener(dialogFragment -> {
                // Dismisses, clears the flag, then calls confirm, so confirm is able to open
                // another forced dialog.
                dialogFragment.dismiss();
                isShowing = false;
                forceTask.confirm();
            });
            dialogUpdateNow.show(activity.getFragmentManager(), "updateTwo", Stratum.Priority.HIGH);
            result = true;
        }
        return result;
    }

    public static boolean showOptionalUpgrade(@NonNull Activity activity, String version, String feature, @NonNull final OptionalTask optionTask) {
        boolean result = false;
        if (!isShowing) {
            DialogUpdate dialogUpdate = new DialogUpdate();
            dialogUpdate.setCancelable(false);
            dialogUpdate.setTile(version);
            dialogUpdate.setNewVersionTip(feature);
            dialogUpdate.setButtonClickListener(new DialogUpdate.OnclickButtonListener() {
                @Override
                public void cancel(DialogFragment fragment) {
                    fragment.dismiss();
                    optionTask.cancel();
                }

                @Override
                public void confirm(DialogFragment fragment) {
                    fragment.dismiss();
                    optionTask.confirm();
                }
            });
            dialogUpdate.show(activity.getFragmentManager(), "update", Stratum.Priority.HIGH);
            result = true;
        }
        return result;
    }
}
