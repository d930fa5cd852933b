/*
 * Robolectric shadows that declare no methods, so the real Android code of TabHost, TabSpec and
 * TabActivity runs in their place, plus one shadow that answers the SDK sandbox check with false.
 */
package hr.selsano.post.client.ui.order;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabActivity shadows keep tabs in a list and start no tab
 * activity. These empty shadows take their place (robolectric.properties), so Android's own
 * TabHost builds its tab widget and starts each tab's activity in the LocalActivityManager; the
 * SDK-sandbox check that this launch path makes needs a context Robolectric leaves unset.
 */
public final class RealTabs {

    private RealTabs() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivity {
    }

    @Implements(SdkSandboxActivityAuthority.class)
    public static class Sandbox {
        /**
         * Always answering false treats every launch as an ordinary activity intent, so the tab
         * activities start without the sandbox context.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
