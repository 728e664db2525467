/*
 * Holds one group of block ids with its clockwise and counterclockwise data tables, stored by
 * reference exactly as passed in. Each Damage getter reads the same array as the Data getter for
 * the same direction. The 180 methods apply the clockwise table twice, and contains scans the ids
 * linearly.
 */
package com.lormebex.creationdata;

public class RotationBlock
{
    private int[] blockIds, damagesCW, damagesCCW;
    
    public RotationBlock(int[] blockIds, int[] damagesCW, int[] damagesCCW)
    {
        this.blockIds = blockIds;
        this.damagesCW = damagesCW;
        this.damagesCCW = damagesCCW;
    }
    
    public boolean contains(int id) {
        for(int i = 0; i < blockIds.length; i++) {
            if(blockIds[i] == id) {
                return true;
            }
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
    public int getDamage180(int data)
    {
        // data must be a valid index. With the first group in Items, 0 goes to 3 and then to 1.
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
        return getDataCW()[getDataCW()[data]];
    }
}
