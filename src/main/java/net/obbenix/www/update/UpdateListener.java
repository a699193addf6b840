/*
 * Callbacks an update run reports to: check start, the fetched result, download percentage and
 * completion.
 */
package net.obbenix.www.update;

import net.obbenix.www.contans.bean.UpdateInfo;

public interface UpdateListener {
    /**开始检测*/
    void onCheckStart();
    /**取回网络数据，并处理结果*/
    void onFinishCheck(UpdateInfo info);
    /**下载进度回调*/
    void onDownloading(int progress);
    /**下载完成回调及 apk 校验，如果下载到相同的 apk 并未经过再次下载*/
    void onDownloadComplete();
}
