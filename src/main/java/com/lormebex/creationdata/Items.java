/*
 * Builds the twelve rotation groups in rotationBlocks once, when the class loads. Each group pairs
 * some block ids with two 16-entry tables that map a data value to its value after a clockwise or
 * a counterclockwise quarter turn. Every table starts as sixteen zeros and is then filled by
 * index, so an index the code skips maps to 0. In every group the counterclockwise table undoes
 * the clockwise one. tools is a separate fixed list of item ids.
 */
package com.lormebex.creationdata;

public class Items
{
    
    public static final RotationBlock[] rotationBlocks;
    static
    {
        int[] blockIds;
        int[] dataCW;
        int[] dataCCW;
        // Sized to exactly the number of groups built below. Adding a group without growing it
        // makes blocks[index++] throw during class initialization, and Items then fails to load.
        RotationBlock[] blocks = new RotationBlock[12];
        // Next free slot; it reaches 12 after the last group.
        int index = 0;
        
        // In the clockwise table the low two bits follow the cycle 0, 3, 1, 2 and, with 4 added,
        // 4, 7, 5, 6, while 8 to 15 stay. Index 2 is never set, so 2 maps to 0. Turning twice, as
        // getDamage180 does, swaps 0 with 1 and 2 with 3.
        blockIds = new int[] { 53, 67, 108, 109, 114, 128, 134, 135, 136, 156, 163, 164 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[0]  = 3;
        dataCW[1]  = 2;
        dataCW[3]  = 1;
        dataCW[4]  = 7;
        dataCW[5]  = 6;
        dataCW[6]  = 4;
        dataCW[7]  = 5;
        dataCW[8]  = 8;
        dataCW[9]  = 9;
        dataCW[10] = 10;
        dataCW[11] = 11;
        dataCW[12] = 12;
        dataCW[13] = 13;
        dataCW[14] = 14;
        dataCW[15] = 15;
        // Index 3 is left at 0. The table inverts the one above: clockwise takes 1 to 2, and this
        // takes 2 back to 1.
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[0]  = 2;
        dataCCW[1]  = 3;
        dataCCW[2]  = 1;
        dataCCW[4]  = 6;
        dataCCW[5]  = 7;
        dataCCW[6]  = 5;
        dataCCW[7]  = 4;
        dataCCW[8]  = 8;
        dataCCW[9]  = 9;
        dataCCW[10] = 10;
        dataCCW[11] = 11;
        dataCCW[12] = 12;
        dataCCW[13] = 13;
        dataCCW[14] = 14;
        dataCCW[15] = 15;
        // RotationBlock keeps these array references, which is why each group allocates fresh
        // arrays instead of reusing the previous ones.
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        
        // Clockwise lowers the low two bits by one with wrap-around, so 1 gives the unset 0, 0
        // gives 3, 5 gives 4 and 4 gives 7. Counterclockwise raises them by one, and 8 to 15 never
        // change.
        blockIds = new int[] { 64, 71 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[0]  = 3;
        dataCW[2]  = 1;
        dataCW[3]  = 2;
        dataCW[4]  = 7;
        dataCW[5]  = 4;
        dataCW[6]  = 5;
        dataCW[7]  = 6;
        dataCW[8]  = 8;
        dataCW[9]  = 9;
        dataCW[10] = 10;
        dataCW[11] = 11;
        dataCW[12] = 12;
        dataCW[13] = 13;
        dataCW[14] = 14;
        dataCW[15] = 15;
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[0]  = 1;
        dataCCW[1]  = 2;
        dataCCW[2]  = 3;
        dataCCW[4]  = 5;
        dataCCW[5]  = 6;
        dataCCW[6]  = 7;
        dataCCW[7]  = 4;
        dataCCW[8]  = 8;
        dataCCW[9]  = 9;
        dataCCW[10] = 10;
        dataCCW[11] = 11;
        dataCCW[12] = 12;
        dataCCW[13] = 13;
        dataCCW[14] = 14;
        dataCCW[15] = 15;
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        
        // Only 2 to 5 move: clockwise follows the cycle 2, 4, 3, 5 and counterclockwise the cycle
        // 2, 5, 3, 4. Index 0 is set in neither table, so 0 stays 0, as do 1 and 6 to 15.
        blockIds = new int[] { 54, 61, 62, 65, 68 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[1]  = 1;
        dataCW[2]  = 4;
        dataCW[3]  = 5;
        dataCW[4]  = 3;
        dataCW[5]  = 2;
        dataCW[6]  = 6;
        dataCW[7]  = 7;
        dataCW[8]  = 8;
        dataCW[9]  = 9;
        dataCW[10] = 10;
        dataCW[11] = 11;
        dataCW[12] = 12;
        dataCW[13] = 13;
        dataCW[14] = 14;
        dataCW[15] = 15;
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[1]  = 1;
        dataCCW[2]  = 5;
        dataCCW[3]  = 4;
        dataCCW[4]  = 2;
        dataCCW[5]  = 3;
        dataCCW[6]  = 6;
        dataCCW[7]  = 7;
        dataCCW[8]  = 8;
        dataCCW[9]  = 9;
        dataCCW[10] = 10;
        dataCCW[11] = 11;
        dataCCW[12] = 12;
        dataCCW[13] = 13;
        dataCCW[14] = 14;
        dataCCW[15] = 15;
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        
        // 0 and 1 swap in both directions (index 1 is left at 0), and 2 to 5 move as in the group
        // above. 6 to 9 cycle 6, 9, 8, 7 clockwise and 6, 7, 8, 9 counterclockwise, while 10 to 15
        // stay.
        blockIds = new int[] { 27, 66 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[0]  = 1;
        dataCW[2]  = 4;
        dataCW[3]  = 5;
        dataCW[4]  = 3;
        dataCW[5]  = 2;
        dataCW[6]  = 9;
        dataCW[7]  = 6;
        dataCW[8]  = 7;
        dataCW[9]  = 8;
        dataCW[10] = 10;
        dataCW[11] = 11;
        dataCW[12] = 12;
        dataCW[13] = 13;
        dataCW[14] = 14;
        dataCW[15] = 15;
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[0]  = 1;
        dataCCW[2]  = 5;
        dataCCW[3]  = 4;
        dataCCW[4]  = 2;
        dataCCW[5]  = 3;
        dataCCW[6]  = 7;
        dataCCW[7]  = 8;
        dataCCW[8]  = 9;
        dataCCW[9]  = 6;
        dataCCW[10] = 10;
        dataCCW[11] = 11;
        dataCCW[12] = 12;
        dataCCW[13] = 13;
        dataCCW[14] = 14;
        dataCCW[15] = 15;
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        
        // All sixteen values move. Clockwise subtracts 4 modulo 16, so 5 gives 1 and 4 gives the
        // unset 0. Counterclockwise adds 4, so 13 gives 1 and 12 gives the unset 0. A 180 turn
        // shifts by 8, so 5 gives 13.
        blockIds = new int[] { 63 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[0]  = 12;
        dataCW[1]  = 13;
        dataCW[2]  = 14;
        dataCW[3]  = 15;
        dataCW[5]  = 1;
        dataCW[6]  = 2;
        dataCW[7]  = 3;
        dataCW[8]  = 4;
        dataCW[9]  = 5;
        dataCW[10] = 6;
        dataCW[11] = 7;
        dataCW[12] = 8;
        dataCW[13] = 9;
        dataCW[14] = 10;
        dataCW[15] = 11;
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[0]  = 4;
        dataCCW[1]  = 5;
        dataCCW[2]  = 6;
        dataCCW[3]  = 7;
        dataCCW[4]  = 8;
        dataCCW[5]  = 9;
        dataCCW[6]  = 10;
        dataCCW[7]  = 11;
        dataCCW[8]  = 12;
        dataCCW[9]  = 13;
        dataCCW[10] = 14;
        dataCCW[11] = 15;
        dataCCW[13] = 1;
        dataCCW[14] = 2;
        dataCCW[15] = 3;
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        
        // Every value moves. Within each run of four (0 to 3, 4 to 7, 8 to 11, 12 to 15),
        // clockwise lowers the low two bits by one with wrap-around, so 8 gives 11 and 9 gives 8,
        // and counterclockwise raises them; the bits worth 4 and 8 are kept.
        blockIds = new int[] { 26 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[0]  = 3;
        dataCW[2]  = 1;
        dataCW[3]  = 2;
        dataCW[4]  = 7;
        dataCW[5]  = 4;
        dataCW[6]  = 5;
        dataCW[7]  = 6;
        dataCW[8]  = 11;
        dataCW[9]  = 8;
        dataCW[10] = 9;
        dataCW[11] = 10;
        dataCW[12] = 15;
        dataCW[13] = 12;
        dataCW[14] = 13;
        dataCW[15] = 14;
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[0]  = 1;
        dataCCW[1]  = 2;
        dataCCW[2]  = 3;
        dataCCW[4]  = 5;
        dataCCW[5]  = 6;
        dataCCW[6]  = 7;
        dataCCW[7]  = 4;
        dataCCW[8]  = 9;
        dataCCW[9]  = 10;
        dataCCW[10] = 11;
        dataCCW[11] = 8;
        dataCCW[12] = 13;
        dataCCW[13] = 14;
        dataCCW[14] = 15;
        dataCCW[15] = 12;
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        
        // 4 to 7 swap with 8 to 11 in pairs (4 with 8, 7 with 11), and both tables are identical.
        // A quarter turn either way gives the same result, and a 180 turn returns the starting
        // value. 0 to 3 and 12 to 15 stay.
        blockIds = new int[] { 17, 162 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[1]  = 1;
        dataCW[2]  = 2;
        dataCW[3]  = 3;
        dataCW[4]  = 8;
        dataCW[5]  = 9;
        dataCW[6]  = 10;
        dataCW[7]  = 11;
        dataCW[8]  = 4;
        dataCW[9]  = 5;
        dataCW[10] = 6;
        dataCW[11] = 7;
        dataCW[12] = 12;
        dataCW[13] = 13;
        dataCW[14] = 14;
        dataCW[15] = 15;
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[1]  = 1;
        dataCCW[2]  = 2;
        dataCCW[3]  = 3;
        dataCCW[4]  = 8;
        dataCCW[5]  = 9;
        dataCCW[6]  = 10;
        dataCCW[7]  = 11;
        dataCCW[8]  = 4;
        dataCCW[9]  = 5;
        dataCCW[10] = 6;
        dataCCW[11] = 7;
        dataCCW[12] = 12;
        dataCCW[13] = 13;
        dataCCW[14] = 14;
        dataCCW[15] = 15;
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        
        // Only 0 to 3 move. They step down by one clockwise, so 1 gives the unset 0 and 0 gives 3,
        // and up by one counterclockwise; 4 to 15 stay.
        blockIds = new int[] { 86, 91 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[0]  = 3;
        dataCW[2]  = 1;
        dataCW[3]  = 2;
        dataCW[4]  = 4;
        dataCW[5]  = 5;
        dataCW[6]  = 6;
        dataCW[7]  = 7;
        dataCW[8]  = 8;
        dataCW[9]  = 9;
        dataCW[10] = 10;
        dataCW[11] = 11;
        dataCW[12] = 12;
        dataCW[13] = 13;
        dataCW[14] = 14;
        dataCW[15] = 15;
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[0]  = 1;
        dataCCW[1]  = 2;
        dataCCW[2]  = 3;
        dataCCW[4]  = 4;
        dataCCW[5]  = 5;
        dataCCW[6]  = 6;
        dataCCW[7]  = 7;
        dataCCW[8]  = 8;
        dataCCW[9]  = 9;
        dataCCW[10] = 10;
        dataCCW[11] = 11;
        dataCCW[12] = 12;
        dataCCW[13] = 13;
        dataCCW[14] = 14;
        dataCCW[15] = 15;
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        
        // These are the first group's two tables, swapped: clockwise here follows the cycles 0, 2,
        // 1, 3 and 4, 6, 5, 7, the same as counterclockwise there. Index 3 of the clockwise table
        // and index 2 of the counterclockwise one are unset and give 0.
        blockIds = new int[] { 96, 167 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[0]  = 2;
        dataCW[1]  = 3;
        dataCW[2]  = 1;
        dataCW[4]  = 6;
        dataCW[5]  = 7;
        dataCW[6]  = 5;
        dataCW[7]  = 4;
        dataCW[8]  = 8;
        dataCW[9]  = 9;
        dataCW[10] = 10;
        dataCW[11] = 11;
        dataCW[12] = 12;
        dataCW[13] = 13;
        dataCW[14] = 14;
        dataCW[15] = 15;
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[0]  = 3;
        dataCCW[1]  = 2;
        dataCCW[3]  = 1;
        dataCCW[4]  = 7;
        dataCCW[5]  = 6;
        dataCCW[6]  = 4;
        dataCCW[7]  = 5;
        dataCCW[8]  = 8;
        dataCCW[9]  = 9;
        dataCCW[10] = 10;
        dataCCW[11] = 11;
        dataCCW[12] = 12;
        dataCCW[13] = 13;
        dataCCW[14] = 14;
        dataCCW[15] = 15;
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        
        // Only 1, 2, 4 and 8 move: clockwise follows the cycle 1, 8, 4, 2 and counterclockwise the
        // cycle 1, 2, 4, 8. Every other value stays, including sums such as 3 or 9 and the unset
        // 0.
        blockIds = new int[] { 106 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[1]  = 8;
        dataCW[2]  = 1;
        dataCW[3]  = 3;
        dataCW[4]  = 2;
        dataCW[5]  = 5;
        dataCW[6]  = 6;
        dataCW[7]  = 7;
        dataCW[8]  = 4;
        dataCW[9]  = 9;
        dataCW[10] = 10;
        dataCW[11] = 11;
        dataCW[12] = 12;
        dataCW[13] = 13;
        dataCW[14] = 14;
        dataCW[15] = 15;
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[1]  = 2;
        dataCCW[2]  = 4;
        dataCCW[3]  = 3;
        dataCCW[4]  = 8;
        dataCCW[5]  = 5;
        dataCCW[6]  = 6;
        dataCCW[7]  = 7;
        dataCCW[8]  = 1;
        dataCCW[9]  = 9;
        dataCCW[10] = 10;
        dataCCW[11] = 11;
        dataCCW[12] = 12;
        dataCCW[13] = 13;
        dataCCW[14] = 14;
        dataCCW[15] = 15;
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        
        // Holds the same values as the group for ids 64 and 71: for 0 to 7 the low two bits step
        // down clockwise and up counterclockwise, and 8 to 15 stay.
        blockIds = new int[] { 107 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[0]  = 3;
        dataCW[2]  = 1;
        dataCW[3]  = 2;
        dataCW[4]  = 7;
        dataCW[5]  = 4;
        dataCW[6]  = 5;
        dataCW[7]  = 6;
        dataCW[8]  = 8;
        dataCW[9]  = 9;
        dataCW[10] = 10;
        dataCW[11] = 11;
        dataCW[12] = 12;
        dataCW[13] = 13;
        dataCW[14] = 14;
        dataCW[15] = 15;
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[0]  = 1;
        dataCCW[1]  = 2;
        dataCCW[2]  = 3;
        dataCCW[4]  = 5;
        dataCCW[5]  = 6;
        dataCCW[6]  = 7;
        dataCCW[7]  = 4;
        dataCCW[8]  = 8;
        dataCCW[9]  = 9;
        dataCCW[10] = 10;
        dataCCW[11] = 11;
        dataCCW[12] = 12;
        dataCCW[13] = 13;
        dataCCW[14] = 14;
        dataCCW[15] = 15;
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        
        // Only 1 to 4 move: clockwise follows the cycle 1, 4, 2, 3 and counterclockwise the cycle
        // 1, 3, 2, 4. 0 is never set and stays 0, as do 5 to 15.
        blockIds = new int[] { 50 };
        dataCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCW[1]  = 4;
        dataCW[2]  = 3;
        dataCW[3]  = 1;
        dataCW[4]  = 2;
        dataCW[5]  = 5;
        dataCW[6]  = 6;
        dataCW[7]  = 7;
        dataCW[8]  = 8;
        dataCW[9]  = 9;
        dataCW[10] = 10;
        dataCW[11] = 11;
        dataCW[12] = 12;
        dataCW[13] = 13;
        dataCW[14] = 14;
        dataCW[15] = 15;
        dataCCW = new int[] { 0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0 };
        dataCCW[1]  = 3;
        dataCCW[2]  = 4;
        dataCCW[3]  = 2;
        dataCCW[4]  = 1;
        dataCCW[5]  = 5;
        dataCCW[6]  = 6;
        dataCCW[7]  = 7;
        dataCCW[8]  = 8;
        dataCCW[9]  = 9;
        dataCCW[10] = 10;
        dataCCW[11] = 11;
        dataCCW[12] = 12;
        dataCCW[13] = 13;
        dataCCW[14] = 14;
        dataCCW[15] = 15;
        blocks[index++] = new RotationBlock(blockIds, dataCW, dataCCW);
        
        // The final field is assigned exactly once, after all twelve slots are filled.
        rotationBlocks = blocks;
    }
    
    
    /**
     * Ids are in ascending order with gaps: 260, 262 to 266, 280 to 282, 287 to 297 and 318 to 358
     * are absent. Membership must therefore be tested entry by entry, not by range.
     */
    public static final int[] tools = {
        256, // -----Iron Shovel
        257, // -----Iron Pickaxe
        258, // -----Iron Axe
        259, // -----Flint and Steel

        261, // ----------------------Bow
        267, // -----Iron Sword
        268, // -----Wooden Sword
        269, // -----Wooden Shovel
        270, // -----Wooden Pickaxe
        271, // -----Wooden Axe
        272, // -----Stone Sword
        273, // -----Stone Shovel
        274, // -----Stone Pickaxe
        275, // -----Stone Axe
        276, // -----Diamond Sword
        277, // -----Diamond Shovel
        278, // -----Diamond Pickaxe
        279, // -----Diamond Axe

        283, // -----Gold Sword
        284, // -----Gold Shovel
        285, // -----Gold Pickaxe
        286, // -----Gold Axe

        298, // -----Leather Cap
        299, // -----Leather Tunic
        300, // -----Leather Pants
        301, // -----Leather Boots

        302, // -----Chainmail Helmet
        303, // -----Chainmail Chestplate
        304, // -----Chainmail Leggings
        305, // -----Chainmail Boots

        306, // -----Iron Helmet
        307, // -----Iron Chestplate
        308, // -----Iron Leggings
        309, // -----Iron Boots

        310, // -----Diamond Helmet
        311, // -----Diamond Chestplate
        312, // -----Diamond Leggings
        313, // -----Diamond Boots

        314, // -----Gold Helmet
        315, // -----Gold Chestplate
        316, // -----Gold Leggings
        317, // -----Gold Boots

        359 // Shears
    };
}
