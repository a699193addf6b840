/*
 * Checks DownloadManager against a local StandInServer in Robolectric. Each test resets the
 * manager singleton and registers a DownloadService binder for bindService. Requests are then
 * queued before the service is bound, and the test binds by hand with the intent the manager
 * started. The tests wait for the files, or the installer activity, to appear.
 */
package com.obbenix.library.download;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import net.obbenix.www.remote.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private StandInServer server;
    private Application app;
    private DownloadService service;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Clears the singleton, so the manager is built again inside this test's application and
        // binds to this test's service.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        // the system creates the service once and hands its binder to the connection
        service = Robolectric.buildService(DownloadService.class).create().get();
        // Robolectric delivers this binder to any bindService call for DownloadService, so the
        // manager's connection gets the same service the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Cleared again, so a manager still holding this test's service does not leak into the
        // next test.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        server.stop();
    }

    /** Asks for the stand-in's file of that name, to be saved at target. */
    private void download(String name, File target) {
        // The url points at the local server's /files/ path, and the file is saved to the path
        // given.
        DownloadManager.getInstance(app).startDownload(server.getUrl() + "/files/" + name, target.getPath());
    }

    @Test
    public void downloadsAskedForWhileBindingAllArrive() throws Exception {
        final File forest = new File(app.getCacheDir(), "theme.fly.forest");
        final File sunset = new File(app.getCacheDir(), "theme.fly.sunset");
        // Both requests are made before the service is bound, so both must be kept until the
        // connection arrives.
        download("theme.fly.forest", forest);
        download("theme.fly.sunset", sunset);
        // the system calls onBind once, with the first request
        service.onBind(shadowOf(app).getNextStartedService());
        StandIn.waitFor(() -> forest.exists() && sunset.exists());
        assertTrue(sunset.exists());
    }

    @Test
    public void theInstallerOpensTheApkWhereItWasSaved() throws Exception {
        File apk = new File(app.getCacheDir(), "LAUNCHER_UPDATE.apk");
        download("LAUNCHER_UPDATE.apk", apk);
        service.onBind(shadowOf(app).getNextStartedService());
        // Waits until the finished apk has started an activity, which is taken to be the
        // installer.
        StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("file://" + apk.getPath()), shadowOf(app).getNextStartedActivity().getData());
    }
}
