/*
 * Holder for the coordinate systems that Ndk.getCoordinateSystem returns: the list of items plus
 * the current index, with a debug text form.
 */
package com.qx.wz.dj.rtcm;

import java.util.List;

public class CoordSystemInfo {

    private int current; //current coordinate index
    private List<CoordSystemItem> items; //coord system list

    public void setItems(List<CoordSystemItem> items) {
        this.items = items;
    }

    public List<CoordSystemItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("coordSysCurrent:");
        sb.append(current);
        sb.append(" [");
        // A null or empty list prints as "coordSysCurrent:1 []" for current 1; each item adds a
        // braced entry and a trailing comma, so two items give "[{...},{...},]" and a null item
        // gives "{},".
        if (items != null && items.size() > 0) {
            for (CoordSystemItem item : items) {
                sb.append("{");
                if (item != null) {
                    sb.append(item.toString());
                }
                sb.append("},");
            }
        }

        sb.append("]");
        return sb.toString();
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}
