/*
 * Base dialog that allows one dialog per FragmentManager on screen at a time, ranked by priority
 * through a shared Stratum. show pushes this dialog onto the stack. If its priority is at least
 * that of the current head, it is shown and the old head is hidden. Otherwise it waits in the
 * stack, unseen. dismiss pops the head and shows the next waiting dialog again, or drops the
 * manager's entry when none remain.
 */
package com.telderio.a1application.dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.HashMap;

public class BaseDialogFragment extends DialogFragment {

    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    /**
     * One priority stack per FragmentManager, shared by all subclasses; its head is the dialog on
     * screen. A manager's entry goes once its stack empties or its activity is destroyed.
     */
    static HashMap<FragmentManager, Stratum<BaseDialogFragment>> dialogStratum = new HashMap<>();

    //从保存的状态恢复时直接关闭
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // This calls the platform dismissal rather than dismiss, so nothing is popped from the
            // stack for this restored instance.
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * This skips the stack and calls the platform show directly. It is used both for a new head
     * and for showing a waiting dialog again after the one above it closes.
     */
    public void _show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager, tag, Stratum.Priority.NORMAL);
    }

    public void show(FragmentManager manager, String tag, int priority) {
        Stratum<BaseDialogFragment> stratum = getStratum(manager);
        BaseDialogFragment dialogFragment = stratum.push(this, priority);
        // push returns this when a higher-priority dialog is already up, so the new one stays
        // queued without showing. It returns null when the stack was empty, so nothing needs
        // hiding.
        if (this != dialogFragment) {
            _show(manager, tag);
            if (dialogFragment != null) {
                // _dismiss closes the covered dialog without popping it, so it stays in the stack
                // and is shown again by a later dismiss.
                dialogFragment._dismiss();
            }
        }
    }

    @NonNull
    private Stratum<BaseDialogFragment> getStratum(FragmentManager manager) {
        Stratum<BaseDialogFragment> stratum = dialogStratum.get(manager);
        if (stratum == null) {
            stratum = new Stratum<>();
            dialogStratum.put(manager, stratum);
        }
        return stratum;
    }


    @Override
    public void dismiss() {
        Stratum<BaseDialogFragment> stratum = getStratum(getFragmentManager());
        // pop removes the head and returns the next entry. For example, a stack of A(HIGH) then
        // B(NORMAL) returns B, which is shown again under its earlier tag.
        BaseDialogFragment top = stratum.pop();
        _dismiss();
        if (top != null) {
            FragmentManager manager = getFragmentManager();
            top._show(manager, top.getTag());
        } else {
            dialogStratum.remove(getFragmentManager());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map entry is cleared only when the activity itself is destroyed. Otherwise the
        // static map would keep the manager of a dead activity.
        if (getActivity().isDestroyed()) {
            dialogStratum.remove(getFragmentManager());
        }
    }

    private void _dismiss() {
        super.dismissAllowingStateLoss();
    }
}
