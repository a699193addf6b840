package net.obbenix.www.contans.bean;

import java.util.List;

public class CleanResult {
	
	/**
	 * The constructor's arguments overwrite the field initializers of 0, which run first. The list
	 * reference is stored as given, so later changes to the caller's list show through
	 * getmAppProcessInfos.
	 */
	public CleanResult(int mAppCount, long mCleanSize,List<AppProcessInfo> mAppProcessInfos) {
		super();
		this.mAppCount = mAppCount;
		this.mCleanSize = mCleanSize;
		this.mAppProcessInfos = mAppProcessInfos;
	}

	// 清理的进程个数
	private int mAppCount = 0;
	// 清理的内存大小
	private long mCleanSize = 0;
	
	private List<AppProcessInfo> mAppProcessInfos;

	public int getmAppCount() {
		return mAppCount;
	}

	public void setmAppCount(int mAppCount) {
		this.mAppCount = mAppCount;
	}

	public List<AppProcessInfo> getmAppProcessInfos() {
		return mAppProcessInfos;
	}

	public void setmAppProcessInfos(List<AppProcessInfo> mAppProcessInfos) {
		this.mAppProcessInfos = mAppProcessInfos;
	}

	public long getmCleanSize() {
		return mCleanSize;
	}

	public void setmCleanSize(long mCleanSize) {
		this.mCleanSize = mCleanSize;
	}
	
	

}
