/*
 * Receives the outcome of one feedback submission.
 */
package net.obbenix.www.feedback.send;

public interface FeedBackCallback {
    public void onSubmitSuccess();
    public void onSubmitFailure();
}
