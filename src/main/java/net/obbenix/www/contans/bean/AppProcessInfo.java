/*
 * Describes one stopped process: its ids, name, whether it is a system process, its label and
 * icon, and its memory.
 */
package net.obbenix.www.contans.bean;

import android.graphics.drawable.Drawable;

/**
 * One process stopped by a cleanup run, as CleanTask reports it.
 */
public class AppProcessInfo {
	public int uid;
	public int pid;
	public String processName;
	public boolean isSystem;
	public Drawable icon;
	public String appName;
	// 进程占用的内存（字节）
	public long memory;
}
