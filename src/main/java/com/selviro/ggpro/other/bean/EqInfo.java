/*
 * Holds one equalizer entry: band gain values and frequencies, a name, the owning device tag, and
 * whether it is a user-defined entry along with its position. EqInfoDao fills it through the
 * seven-argument constructor or the setters and reads it back through the getters. The selection
 * flag exists only in memory.
 */
package com.selviro.ggpro.other.bean;

import java.io.Serializable;
import java.util.List;

public class EqInfo implements Serializable {
    private static final long serialVersionUID = -8399386408843736731L;

    private Long id;
    private String name;
    private boolean isCustom;
    /**
     * Not a table column, so entities read from the database start with this false.
     */
    private boolean isSelect;
    private int customIndex;

    private String deviceTag;

    /**
     * The constructor and setter keep the given list object without copying it. The DAO saves it
     * as JSON text in the VALUE column.
     */
    private List<Float> value;

    private List<Integer> freq;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public EqInfo() {

    }

    public EqInfo(Long id, String deviceTag, String name, boolean isCustom, int customIndex,
            List<Float> value, List<Integer> freq) {
        this.id = id;
        this.deviceTag = deviceTag;
        this.name = name;
        this.isCustom = isCustom;
        this.customIndex = customIndex;
        this.value = value;
        this.freq = freq;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Float> getValue() {
        return value;
    }

    public void setValue(List<Float> value) {
        this.value = value;
    }

    public List<Integer> getFreq() {
        return freq;
    }

    public void setFreq(List<Integer> freq) {
        this.freq = freq;
    }

    /**
     * Same field as isCustom()/setCustom(); EqInfoDao uses this pair when binding and reading.
     */
    public boolean getIsCustom() {
        return this.isCustom;
    }

    public void setIsCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public int getCustomIndex() {
        return this.customIndex;
    }

    public void setCustomIndex(int customIndex) {
        this.customIndex = customIndex;
    }

    public String getDeviceTag() {
        return this.deviceTag;
    }

    public void setDeviceTag(String deviceTag) {
        this.deviceTag = deviceTag;
    }
}
