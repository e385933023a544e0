/*
 * Checks, against the same StubServer that Start uses, that the manifest's application starts. It
 * checks the application type, package name, delegate, main handler and log service registration.
 * After the strategy config arrives, it checks billing state, report rate and one ad item.
 */
package com.bralerix.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bralerix.config.ConfigManager;
import com.bralerix.inputmethod.keyboard.service.LogService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Its own sandbox (native graphics, as the start command uses) makes this a fresh process: the
 * app's singletons, such as ConfigManager's fetch interval, outlive an application within one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void serve() throws Exception {
        // Start's static server field is shared, so Start.close in the hook below closes the very
        // server started here.
        Start.serve();
    }

    @AfterClass
    public static void close() {
        Start.close();
    }

    @Test
    public void appStartsFromTheManifest() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IMEApplication);
        // the application's id, while R stays com.qisiemoji.inputmethod.R
        assertEquals("com.leagoo.qisiemoji.inputmethod", RuntimeEnvironment.getApplication().getPackageName());
        IMEApplicationLike appLike = IMEApplicationLike.getInstance();
        assertNotNull(appLike);
        assertNotNull(appLike.getMainHandler());
        assertTrue(ServiceManager.getService(ServiceCreator.SERVICE_LOG) instanceof LogService);

        // Without this wait the config getters could still return null and the assertions below
        // would fail.
        Start.awaitStrategyConfig();
        assertTrue(appLike.isIabHelperSuccess());
        // 50 is the report rate in the strategy config that the test server's resources provide.
        assertEquals(50, ConfigManager.getInstance().getReportConfig().frequency);
        assertTrue(ConfigManager.getInstance().getAdItemMap().containsKey("22588"));
    }
}
