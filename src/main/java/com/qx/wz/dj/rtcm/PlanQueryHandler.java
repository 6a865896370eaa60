/*
 * Carries a plan query result onto the thread of the given Looper and hands the list to its
 * PlanQueryListener there; RtcmServiceManager stores these handlers keyed by listener.
 */
package com.qx.wz.dj.rtcm;

import android.os.Looper;

import java.util.List;

public class PlanQueryHandler extends MessageHandler<PlanQueryListener, List<QueryPlan>> {

    public PlanQueryHandler(PlanQueryListener listener, Looper looper) {
        super(listener, looper);
    }

    @Override
    protected void onData(List<QueryPlan> data) {
        super.onData(data);
        listener.onPlanQueryChanged(data);
    }

}
