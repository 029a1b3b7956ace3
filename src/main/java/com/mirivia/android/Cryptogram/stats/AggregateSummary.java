/*
 * Holds an id, a name, and solved and total counts for one aggregate, and toString formats them
 * for display. For example, name "Poets" with 3 of 10 solved prints "Poets (3/10)". The
 * no-argument constructor leaves the name null and both counts zero.
 */
package com.mirivia.android.Cryptogram.stats;

/**
 * Model class for aggregate information.
 */
public class AggregateSummary {

    private long id;
    private String name;
    private long solved;
    private long total;

    public AggregateSummary() {
    }

    public AggregateSummary(long id, String name, long solved, long total) {
        this.id = id;
        this.name = name;
        this.solved = solved;
        this.total = total;
    }

    public long getId() {
        return id;
    }

    public long getSolved() {
        return solved;
    }

    public long getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return String.format("%s (%d/%d)", name, solved, total);
    }

}
