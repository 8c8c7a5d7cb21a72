/*
 * Public-field holder for one character entry; inside this package the simple name Character
 * resolves to this class, not java.lang.Character.
 */
package com.elbelor.basic.model;

/**
 * One row of t_character.
 */
public class Character {
	public int character_id;
	public String character_zh;
	public String character_en;
	public String create_time;
	public String edit_time;
}
