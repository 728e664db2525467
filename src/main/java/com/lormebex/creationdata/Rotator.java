/*
 * Maps a block's data value to its value after a turn, using the RotationBlock groups it is built
 * with. The constructor fills a 256-entry table from block id to group index, with -1 for ids in
 * no group. getRotatedData masks the id to 0..255, finds the group and applies its
 * counterclockwise, 180 or clockwise table.
 */
package com.lormebex.creationdata;

public class Rotator
{
    private RotationBlock[] rotBlocks;
    private int[] rotBlockIds;
    
    public Rotator(RotationBlock[] rotBlocks) {
        this.rotBlocks = rotBlocks;
        
        rotBlockIds = new int[256];
        
        for(int i = 0; i < rotBlockIds.length; i++) {
            rotBlockIds[i] = -1;
        }
        
        for(int i = 0; i < this.rotBlocks.length; i++) {
            RotationBlock rotBlock = this.rotBlocks[i];
            
            int[] blockIds = rotBlock.getBlockIds();
            for(int ii = 0; ii < blockIds.length; ii++) {
                int id = blockIds[ii];
                
                // Ids outside 0..255 are skipped. An id listed in two groups maps to the later
                // one.
                if(id >= 0 && id < rotBlockIds.length) {
                    rotBlockIds[id] = i;
                }
            }
        }
    }
    
    /**
     * 
     * @param byteId (byte)
     * @param data (byte)
     * @param rot 0 = No Rotation, 1 = CCW, 2 = 180deg, 3 = CW
     * 
     * @return (byte)
     */
    public byte getRotatedData(byte byteId, byte data, int rot) {
        if(rot != 0) {
            int id = byteId & 0xFF;
            if(id >= 0 && id < rotBlockIds.length) {
                int rotBlockId = rotBlockIds[id];
                if(rotBlockId >= 0 && rotBlockId < rotBlocks.length) {
                    RotationBlock rotBlock = rotBlocks[rotBlockId];
                    // Other nonzero rot values match no case and return data unchanged. data is
                    // used as a table index as it is, so for the Items tables it must be 0 to 15.
                    switch(rot) {
                        case 1:
                            data = (byte) rotBlock.getDamageCCW(data);
                            break;
                        case 2:
                            data = (byte) rotBlock.getDamage180(data);
                            break;
                        case 3:
                            data = (byte) rotBlock.getDamageCW(data);
                            break;
                    }
                }
            }
        }
        return data;
    }
}
