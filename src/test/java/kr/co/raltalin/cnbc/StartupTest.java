package kr.co.raltalin.cnbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.introserver.IntroServer;
import app.nav.UrlRouter;
import kr.co.raltalin.cnbc.app.MainWebActivity;
import kr.co.raltalin.cnbc.app.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    IntroServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void plainStartOpensMainScreen() throws Exception {
        server = TestSupport.serve(TestSupport.sampleConfig());
        TestSupport.skipFirstRun();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(103, splash.get().lastStatus);
        assertNotNull(UrlRouter.introModel);
        MainWebActivity main = Robolectric.buildActivity(MainWebActivity.class, next).setup().get();
        assertEquals("https://portal.example/", shadowOf(main.getWebView()).getLastLoadedUrl());
        assertEquals(1, main.mainMenuBar.getSelectedTabPosition());
    }
}
