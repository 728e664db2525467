package com.cydazo.leveldblib;

/**
 * Holds a block id and damage value. No range is checked, so any int is stored.
 */
public class Block {
	
	private int blockId;
	private int damage;
	
	/**
	 * Constructor
	 * @param id - the block id
	 * @param damage - the block damage value
	 */
	public Block(int id, int damage) {
		blockId = id;
		this.damage = damage;
	}

	/**
	 * set the block id value
	 * @param blockId - the block id
	 */
	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	/**
	 * get the block id value
	 * @return block id
	 */
	public int getBlockId() {
		return blockId;
	}

	/**
	 * set the damage value
	 * @param damage - the damage value
	 */
	public void setDamage(int damage) {
		this.damage = damage;
	}

	/**
	 * get the damage value
	 * @return damage
	 */
	public int getDamage() {
		return damage;
	}

}
