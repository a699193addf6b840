/*
 * Mutable holder for one integer event code, which is -1 unless the constructor or setter supplies
 * another.
 */
package net.obbenix.www.service.event;

public class TaskEvent {

    private int event = -1;

    public TaskEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }
}
