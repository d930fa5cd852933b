package hr.selsano.post.client;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidBuildTest {

    @Test
    public void runsOnSdk35WithTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(35, Build.VERSION.SDK_INT);
        assertEquals("POS", context.getString(R.string.app_name));
    }
}
