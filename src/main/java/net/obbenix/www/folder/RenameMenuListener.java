package net.obbenix.www.folder;

/**
 * 文件夹重命名菜单点击接口
 */
public interface RenameMenuListener {
	 /**
	  * 重命名菜单项点击回调事件
	  * @param index 被点击的菜单项
	  */
	 void onClickReNameMenu(int index);
}
