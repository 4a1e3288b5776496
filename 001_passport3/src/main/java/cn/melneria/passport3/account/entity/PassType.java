/*
 * Enumerates pass types, each with a fixed integer code.
 */
package cn.melneria.passport3.account.entity;

public enum PassType {
	name(0),
	email(1),
	mobile(2),
	batch(9),
	sina_baby(10),
	qzone_baby(11),
	qqweibo_baby(12),
	sina_lady(13),
	qzone_lady(14),
	qqweibo_lady(15),
	sina_online(16),
	qzone_online(17),
	qqweibo_online(18),
	sina_house(19),
	qzone_house(20),
	qqweibo_house(21),
	sina_games(22),
	qzone_games(23),
	qqweibo_games(24),
	sina_auto(25),
	qzone_auto(26),
	qqweibo_auto(27);
	
	
    /**
     * Codes jump from 2 to 9 and then run from 10 to 27, so ordinal() matches value() only for
     * name, email and mobile; persist value(), not the ordinal.
     */
    private final int value;
    
    PassType(int value) {
        this.value = value;
    }
    
    public int value() {
        return value;
    }

}
