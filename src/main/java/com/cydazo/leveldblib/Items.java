package com.cydazo.leveldblib;

@SuppressWarnings("SpellCheckingInspection")
public class Items
{
    /**
     * Each entry lists the block ids that share one rotation, then a clockwise and a
     * counter-clockwise table. Each table has 16 entries, indexed by data value 0-15, giving the
     * data value after a quarter turn. Each counter-clockwise table is the inverse of its
     * clockwise one: in the first entry CW[0] is 3 and CCW[3] is 0. Keep both tables permutations
     * of 0-15 so a rotated value can be rotated again. An id should appear in only one entry,
     * because Rotator keeps the last entry listing it and ignores ids outside 0-255.
     */
    public static final RotationBlock[] rotationBlocks = new RotationBlock[]{
            new RotationBlock(new int[]{53, 67, 108, 109, 114, 128, 134, 135, 136, 156, 163, 164}, new int[]{3, 2, 0, 1, 7, 6, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15}, new int[]{2, 3, 1, 0, 6, 7, 5, 4, 8, 9, 10, 11, 12, 13, 14, 15}),
            new RotationBlock(new int[]{64, 71}, new int[]{3, 0, 1, 2, 7, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15}, new int[]{1, 2, 3, 0, 5, 6, 7, 4, 8, 9, 10, 11, 12, 13, 14, 15}),
            new RotationBlock(new int[]{54, 61, 62, 65, 68}, new int[]{0, 1, 4, 5, 3, 2, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, new int[]{0, 1, 5, 4, 2, 3, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}),
            new RotationBlock(new int[]{27, 66}, new int[]{1, 0, 4, 5, 3, 2, 9, 6, 7, 8, 10, 11, 12, 13, 14, 15}, new int[]{1, 0, 5, 4, 2, 3, 7, 8, 9, 6, 10, 11, 12, 13, 14, 15}),
            new RotationBlock(new int[]{63}, new int[]{12, 13, 14, 15, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, new int[]{4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0, 1, 2, 3}),
            new RotationBlock(new int[]{26}, new int[]{3, 0, 1, 2, 7, 4, 5, 6, 11, 8, 9, 10, 15, 12, 13, 14}, new int[]{1, 2, 3, 0, 5, 6, 7, 4, 9, 10, 11, 8, 13, 14, 15, 12}),
            new RotationBlock(new int[]{17, 162}, new int[]{0, 1, 2, 3, 8, 9, 10, 11, 4, 5, 6, 7, 12, 13, 14, 15}, new int[]{0, 1, 2, 3, 8, 9, 10, 11, 4, 5, 6, 7, 12, 13, 14, 15}),
            new RotationBlock(new int[]{86, 91}, new int[]{3, 0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, new int[]{1, 2, 3, 0, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}),
            new RotationBlock(new int[]{96, 167}, new int[]{2, 3, 1, 0, 6, 7, 5, 4, 8, 9, 10, 11, 12, 13, 14, 15}, new int[]{3, 2, 0, 1, 7, 6, 4, 5, 8, 9, 10, 11, 12, 13, 14, 15}),
            new RotationBlock(new int[]{106}, new int[]{0, 8, 1, 3, 2, 5, 6, 7, 4, 9, 10, 11, 12, 13, 14, 15}, new int[]{0, 2, 4, 3, 8, 5, 6, 7, 1, 9, 10, 11, 12, 13, 14, 15}),
            new RotationBlock(new int[]{107}, new int[]{3, 0, 1, 2, 7, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15}, new int[]{1, 2, 3, 0, 5, 6, 7, 4, 8, 9, 10, 11, 12, 13, 14, 15}),
            new RotationBlock(new int[]{50}, new int[]{0, 4, 3, 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, new int[]{0, 3, 4, 2, 1, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15})
    };

    /**
     * Item ids, each followed by its item name. All of them are above 255, outside the 0-255 block
     * range that Rotator indexes, and they are listed in ascending order.
     */
    public static final int[] tools = new int[]{
            256, //Iron Shovel
            257, //Iron Pickaxe
            258, //Iron Axe
            259, //Flint and Steel
            261, //Bow
            267, //Iron Sword
            268, //Wooden Sword
            269, //Wooden Shovel
            270, //Wooden Pickaxe
            271, //Wooden Axe
            272, //Stone Sword
            273, //Stone Shovel
            274, //Stone Pickaxe
            275, //Stone Axe
            276, //Diamond Sword
            277, //Diamond Shovel
            278, //Diamond Pickaxe
            279, //Diamond Axe
            283, //Golden Sword
            284, //Golden Shovel
            285, //Golden Pickaxe
            286, //Golden Axe
            298, //Leather Cap
            299, //Leather Tunic
            300, //Leather Pants
            301, //Leather Boots
            302, //Chain Helmet
            303, //Chain Chestplate
            304, //Chain Leggings
            305, //Chain Boots
            306, //Iron Helmet
            307, //Iron Chestplate
            308, //Iron Leggings
            309, //Iron Boots
            310, //Diamond Helmet
            311, //Diamond Chestplate
            312, //Diamond Leggings
            313, //Diamond Boots
            314, //Gold Helmet
            315, //Gold Chestplate
            316, //Gold Leggings
            317, //Gold Boots
            359, //Shears
    };
}
