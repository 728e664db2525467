/*
 * Builds a 256-slot table from block id to the index of the RotationBlock listing that id. It then
 * uses the table to map a block's data value through a given number of quarter turns. Ids with no
 * entry keep their data.
 */
package com.cydazo.leveldblib;

public class Rotator
{
    private RotationBlock[] rotBlocks;
    private int[] rotBlockIds;

    public Rotator(RotationBlock[] rotBlocks)
    {
        this.rotBlocks = rotBlocks;
        // Every slot starts at -1, meaning no rotation entry; ids outside 0..255 are skipped
        // below.
        this.rotBlockIds = new int[256];
        for (int i = 0; i < rotBlockIds.length; i++)
        {
            rotBlockIds[i] = -1;
        }
        for (int i = 0; i < this.rotBlocks.length; i++)
        {
            RotationBlock rotBlock = this.rotBlocks[i];
            int[] blockIds = rotBlock.getBlockIds();
            for (int ii = 0; ii < blockIds.length; ii++)
            {
                int id = blockIds[ii];
                if ((id >= 0) && (id < rotBlockIds.length))
                {
                    // If an id appears in more than one RotationBlock, the later one in the array
                    // wins.
                    rotBlockIds[id] = i;
                }
            }
        }
    }

    public byte getRotatedData(byte byteId, byte data, int rot)
    {
        if (rot == 0) return data;
        // Masking turns the signed byte into 0..255, so byte -1 becomes id 255 and the range check
        // below always passes.
        int id = byteId & 0xFF;
        if ((id < 0) || (id >= rotBlockIds.length)) return data;
        int rotBlockId = rotBlockIds[id];
        if ((rotBlockId < 0) || (rotBlockId >= rotBlocks.length)) return data;
        RotationBlock rotBlock = rotBlocks[rotBlockId];
        byte newData = data;
        // rot 1 uses the counter-clockwise table, 3 the clockwise one and 2 applies clockwise
        // twice; any other rot returns data unchanged.
        switch (rot)
        {
            case 0:
                newData = data;
                break;
            case 1:
                newData = (byte) rotBlock.getDamageCCW(data);
                break;
            case 2:
                newData = (byte) rotBlock.getDamage180(data);
                break;
            case 3:
                newData = (byte) rotBlock.getDamageCW(data);
        }
        return newData;
    }
}
