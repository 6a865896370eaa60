/*
 * Callback that receives plan query results as a list; in the shown delivery paths each list holds
 * one plan.
 */
package com.qx.wz.dj.rtcm;

import java.util.List;

public interface PlanQueryListener {

    void onPlanQueryChanged(List<QueryPlan> plans);

}
