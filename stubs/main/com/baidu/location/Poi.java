/*
 * Stand-in for the Baidu location SDK (not served by any registry here): a point of interest.
 * The stand-in has no POI data, so its fixes carry none.
 */
package com.baidu.location;

public class Poi {
    private final String id;
    private final String name;
    private final double rank;

    public Poi(String id, String name, double rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public double getRank() { return rank; }
    public int describeContents() { return 0; }
}
