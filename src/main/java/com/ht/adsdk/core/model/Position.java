package com.ht.adsdk.core.model;

/**
 * Where a patch ad goes: pos and align are PositionOptions names; margins in dp before halving.
 */
public class Position {
    public String pos;
    public String align;
    public Integer marginTop;
    public Integer marginLeft;

    public Position(String pos, String align, Integer marginTop, Integer marginLeft) {
        this.pos = pos;
        this.align = align;
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
    }
}
