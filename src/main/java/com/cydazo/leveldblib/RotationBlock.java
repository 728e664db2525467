/*
 * Groups block ids that share two lookup tables, each mapping a data value to its value after a
 * clockwise or counter-clockwise quarter turn. Every getter indexes those tables directly, so data
 * must be a valid index; the tables in Items have 16 entries.
 */
package com.cydazo.leveldblib;

public class RotationBlock
{
    private int[] blockIds;
    private int[] damagesCW;
    private int[] damagesCCW;

    public RotationBlock(int[] blockIds, int[] damagesCW, int[] damagesCCW)
    {
        this.blockIds = blockIds;
        this.damagesCW = damagesCW;
        this.damagesCCW = damagesCCW;
    }

    /**
     * Linear scan; returns true as soon as id matches any entry.
     */
    public boolean contains(int id)
    {
        for (int i = 0; i < blockIds.length; i++)
        {
            if (blockIds[i] == id) return true;
        }
        return false;
    }

    public int[] getBlockIds()
    {
        return blockIds;
    }

    public int[] getDamagesCW()
    {
        return damagesCW;
    }

    public int[] getDamagesCCW()
    {
        return damagesCCW;
    }

    /**
     * Returns the same arrays as the Damage getters; the two names are aliases.
     */
    public int[] getDataCW()
    {
        return damagesCW;
    }

    public int[] getDataCCW()
    {
        return damagesCCW;
    }

    public int getDamageCW(int data)
    {
        return getDamagesCW()[data];
    }

    public int getDamageCCW(int data)
    {
        return getDamagesCCW()[data];
    }

    /**
     * Applies the clockwise table twice; with the first table in Items, data 0 maps to 3, then 3
     * maps to 1.
     */
    public int getDamage180(int data)
    {
        return getDamagesCW()[getDamagesCW()[data]];
    }

    public int getData(int data)
    {
        return getDataCW()[data];
    }

    public int getDataCCW(int data)
    {
        return getDataCCW()[data];
    }

    public int getData180(int data)
    {
        return getDataCW()[getDamagesCW()[data]];
    }
}
