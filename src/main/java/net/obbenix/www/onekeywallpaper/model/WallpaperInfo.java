package net.obbenix.www.onekeywallpaper.model;

/**
 * Holds one online wallpaper entry: a name, URLs at three sizes, a key and an int portrait flag.
 * Only the source URL has a getter, and the shuffler downloads from it. Fields stay null or 0
 * until their setters are called.
 */
public class WallpaperInfo {

	private String name = null;
	private String srcUrl = null;
	private String midUrl = null;
	private String smallUrl = null;
	private String key = null;
	private int isPortrait = 0;
	
	public WallpaperInfo(){
		
	}
	
	public void setmName(String mName) {
		this.name = mName;
	}
	public String getSrcUrl() {
		return srcUrl;
	}
	public void setmSrcUrl(String mSrcUrl) {
		this.srcUrl = mSrcUrl;
	}
	public void setmMidUrl(String mMidUrl) {
		this.midUrl = mMidUrl;
	}
	public void setmSmallUrl(String mSmallUrl) {
		this.smallUrl = mSmallUrl;
	}
	public void setmKey(String mKey) {
		this.key = mKey;
	}
	public void setmIsPortrait(int mIsPortrait) {
		this.isPortrait = mIsPortrait;
	}
	
    
}
