package net.obbenix.www.contans;

/**
 * Event type ids; a new event needs a value not already used here.
 */
public class EventCantans {

	// 添加EVENT TYPE EN:Add EVENT TYPE
	/**
	 * launcher 初始化是否完成
	 */
	public static final int EVENT_LAUNCHER_INIT_COMPILE = 0;

}
