/*
 * Turns an event number into a start request for TaskService, storing the same number under
 * "TaskEvent" so the service's switch picks the matching job. It uses the running Launcher as
 * context and does nothing when no Launcher exists or the event is not 2, 5 or 6.
 */
package net.obbenix.www.service;

import android.content.Intent;

import net.obbenix.www.Launcher;

public class TaskLauncher {

    public static void dispatch(int event, Object... args) {
        final Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }

        switch (event) {
            case 2:

                final Intent loadCountryIntent = new Intent(launcher, TaskService.class);
                loadCountryIntent.putExtra("TaskEvent", 2);
                launcher.startService(loadCountryIntent);

                break;

            case 5:

                final Intent checkUpIntent = new Intent(launcher, TaskService.class);
                checkUpIntent.putExtra("TaskEvent", 5);
                // Event 5 needs args[0] to be a String: with no arguments this throws
                // ArrayIndexOutOfBoundsException, and with another type it throws
                // ClassCastException.
                checkUpIntent.putExtra("ids", (String) args[0]);
                launcher.startService(checkUpIntent);

                break;

            case 6:

                final Intent removeIntent = new Intent(launcher, TaskService.class);
                removeIntent.putExtra("TaskEvent", 6);
                launcher.startService(removeIntent);

                break;
        }
    }
}
