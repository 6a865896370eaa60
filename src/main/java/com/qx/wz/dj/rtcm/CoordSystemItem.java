/*
 * One entry of a coordinate-system list, holding its index, port and name, with a one-line text
 * form.
 */
package com.qx.wz.dj.rtcm;

/**
 * coord system info
 */
public class CoordSystemItem {

    private int index; // system's index
    private int port;
    private String name; // name of coordinate system

    public int getIndex() {
        return index;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A fresh item prints as "index:0 port:0 name:null", since unset ints are zero and the
        // name is null.
        sb.append("index:").append(index).append(" " + "port:").append(port)
                .append(" name:").append(name);

        return sb.toString();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
