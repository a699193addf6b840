/*
 * Submits a feedback bean; detach drops the result callback.
 */
package net.obbenix.www.feedback.send;

import net.obbenix.www.contans.bean.FeedBackBean;

public interface FeedBackSender {
    public void sendFeedBack(FeedBackBean feedBack);
    public void detach();
}
