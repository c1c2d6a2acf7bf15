/*
 * Tests Stratum, the priority queue behind dialogs, both directly and through BaseDialogFragment,
 * which keeps one Stratum per FragmentManager in the static map dialogStratum. push returns the
 * item that should now be hidden or held back: the previous top when the newcomer wins, or the
 * newcomer itself when it ranks lower. pop drops the current top and returns the next one to show.
 * The second test also checks that a manager's entry leaves the map.
 */
package com.telderio.a1application.dialogs;

import android.app.Activity;
import android.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The dialog queue: the highest priority is shown, ties go to the newcomer, the rest wait in order. */
@RunWith(RobolectricTestRunner.class)
public class StratumTest {

    @Test
    public void pushKeepsHighestFirstAndPopReturnsNextInOrder() {
        Stratum<String> s = new Stratum<>();
        assertNull(s.pop());
        // Nothing was shown before, so nothing is displaced.
        assertNull(s.push("a", Stratum.Priority.NORMAL));
        assertEquals("a", s.push("b", Stratum.Priority.NORMAL));      // tie: newcomer on top
        assertEquals("c", s.push("c", Stratum.Priority.LOW));         // lower: queued, not shown
        assertEquals("d", s.push("d", Stratum.Priority.LOW));
        // Priorities are plain ints, so -5 ranks e above c and d even though it was pushed after
        // them.
        assertEquals("e", s.push("e", 5 - 10));                       // between NORMAL and LOW
        // HIGH displaces the shown b, which is returned so the caller can hide it.
        assertEquals("b", s.push("h", Stratum.Priority.HIGH));
        // This pop discards h and returns b. Each later pop discards the returned item and hands
        // over the next one in rank order.
        assertEquals("b", s.pop());
        assertEquals("a", s.pop());
        assertEquals("e", s.pop());
        assertEquals("c", s.pop());
        assertEquals("d", s.pop());
        // The sixth pop discards d and finds the queue empty.
        assertNull(s.pop());
    }

    @Test
    public void higherDialogHidesLowerAndDismissShowsTheNextQueued() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentManager fm = activity.getFragmentManager();
        BaseDialogFragment normal = new BaseDialogFragment();
        BaseDialogFragment high = new BaseDialogFragment();
        BaseDialogFragment low = new BaseDialogFragment();
        // Shown without a priority. The rest of the test shows it ranking between HIGH and LOW.
        normal.show(fm, "normal");
        fm.executePendingTransactions();
        assertTrue(normal.isAdded());
        high.show(fm, "high", Stratum.Priority.HIGH);
        // Both are pushed before the transactions run. high displaces normal and low is only
        // queued, so just high ends up added.
        low.show(fm, "low", Stratum.Priority.LOW);
        fm.executePendingTransactions();
        assertTrue(high.isAdded());
        assertFalse(normal.isAdded());
        assertFalse(low.isAdded());

        // Dismissing the top shows the next queued dialog, normal before low.
        high.dismiss();
        fm.executePendingTransactions();
        assertTrue(normal.isAdded());
        assertFalse(low.isAdded());
        normal.dismiss();
        fm.executePendingTransactions();
        assertTrue(low.isAdded());
        low.dismiss();
        fm.executePendingTransactions();
        assertFalse(low.isAdded());

        // A manager's queue goes once it is empty, or once its activity is destroyed with a dialog up.
        assertFalse(BaseDialogFragment.dialogStratum.containsKey(fm));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        FragmentManager left = controller.get().getFragmentManager();
        new BaseDialogFragment().show(left, "left");
        left.executePendingTransactions();
        // The activity is destroyed with a dialog still up, and the entry must still be removed so
        // the static map does not keep the destroyed activity's manager.
        controller.destroy();
        assertFalse(BaseDialogFragment.dialogStratum.containsKey(left));
    }
}
