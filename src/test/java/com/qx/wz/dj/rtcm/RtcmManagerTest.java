/*
 * Exercises the RtcmManager singleton on Robolectric loopers. Each test starts from init with
 * fixed keys, a device id and one registered listener. It then either inspects the status reported
 * during start or feeds Ndk's callbacks directly and checks what reaches the listener. The manager
 * does its work on a thread named qx-rtcm and calls listeners on the main looper, so every step is
 * followed by settle, which drains both queues in that order.
 */
package com.qx.wz.dj.rtcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * RtcmManager over the native stand-in (stubs/native/rtcm), which refuses every account. What follows an
 * accepted account is driven through Ndk's on* callbacks, as the native side would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcmManagerTest {

    private final RtcmManager manager = RtcmManager.getInstance();
    private final List<Integer> statuses = new ArrayList<>();
    private final List<RtcmSnippet> snippets = new ArrayList<>();
    private final RtcmListener listener = new RtcmListener() {
        @Override
        public void onStatusChanged(int status, String message) {
            statuses.add(status);
        }

        @Override
        public void onRtcmChanged(RtcmSnippet snippet) {
            snippets.add(snippet);
        }
    };

    @Before
    public void initAndStart() {
        manager.init(new RtcmOption.Builder().setContext(RuntimeEnvironment.getApplication())
                .setDsk("dsk-1").setDss("dss-1").setDeviceId("device-1").setDeviceType("drone").build());
        manager.requestUpdates(listener);
        settle();
    }

    @After
    public void close() {
        // Skipped when the account is already gone, as after closeStopsTheService, whose own close
        // leaves getAccount returning null.
        if (manager.getAccount() != null) {
            manager.close();
            settle();
        }
    }

    @Test
    public void startReportsRefusedAccountToStatusListener() {
        assertEquals(List.of(401), statuses); // the stand-in's "account refused" status
        assertEquals("device-1", manager.getAccount().getDeviceId());
    }

    @Test
    public void correctionDataReachesListenerAsSnippet() {
        byte[] data = {(byte) 0xD3, 0x00, 0x13};
        Ndk.getInstance().onDataChanged(data, 3);
        settle();
        assertEquals(1, snippets.size());
        // assertSame shows the snippet holds the very array handed to onDataChanged, and getCount
        // carries the length argument, here 3.
        assertSame(data, snippets.get(0).getBuffer());
        assertEquals(3, snippets.get(0).getCount());
    }

    @Test
    public void coordinateSystemAndPlanAnswersReachListeners() {
        List<QueryPlan> plans = new ArrayList<>();
        manager.queryPlan(plans::addAll);
        manager.setCoordinateSystem(2);
        settle();
        Ndk.getInstance().onPlanQueryChanged(1, 4096L);
        settle();
        assertEquals(2, manager.getCoordinateSystem().getCurrent());
        assertEquals(1, plans.get(0).getType());
        assertEquals(4096L, plans.get(0).getTime());
    }

    @Test
    public void requestsPostedTogetherAllTakeEffect() {
        List<QueryPlan> first = new ArrayList<>();
        List<QueryPlan> second = new ArrayList<>();
        // With the rtcm looper paused, both queryPlan posts sit in its queue together; after
        // unPause and settle, a single native answer must reach both callbacks, one plan each.
        shadowOf(rtcmLooper()).pause(); // the second request comes before the first is handled
        manager.queryPlan(first::addAll);
        manager.queryPlan(second::addAll);
        shadowOf(rtcmLooper()).unPause();
        settle();
        Ndk.getInstance().onPlanQueryChanged(1, 4096L);
        settle();
        assertEquals(1, first.size());
        assertEquals(1, second.size());
    }

    @Test
    public void aPlanQueryIsAnsweredOnce() {
        List<QueryPlan> first = new ArrayList<>();
        List<QueryPlan> later = new ArrayList<>();
        manager.queryPlan(first::addAll);
        settle();
        Ndk.getInstance().onPlanQueryChanged(1, 4096L);
        settle();
        // The first callback already had its answer, so the second native answer, type 2 at 8192,
        // must go only to this later query, leaving first at one plan.
        manager.queryPlan(later::addAll);
        settle();
        Ndk.getInstance().onPlanQueryChanged(2, 8192L);
        settle();
        assertEquals(1, first.size());
        assertEquals(2, later.get(0).getType());
        assertEquals(1, later.size());
    }

    @Test
    public void closeStopsTheService() {
        manager.close();
        settle();
        // Data arriving after close must produce no snippet, which the empty list at the end
        // checks.
        Ndk.getInstance().onDataChanged(new byte[] {1}, 1);
        settle();
        assertNull(manager.getAccount());
        assertNull(Ndk.getInstance().getAccount().getDeviceId()); // native cleanup dropped the settings
        assertTrue(snippets.isEmpty());
    }

    /** Runs the rtcm thread's queue, then the main looper's, where the listeners are called. */
    private static void settle() {
        shadowOf(rtcmLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks the thread up by name among all loopers Robolectric knows; the assertion error means
     * the manager never started it.
     */
    private static Looper rtcmLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("qx-rtcm")) {
                return looper;
            }
        }
        throw new AssertionError("no qx-rtcm thread");
    }
}
