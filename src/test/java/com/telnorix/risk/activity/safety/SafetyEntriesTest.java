package com.telnorix.risk.activity.safety;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.telnorix.risk.AppTestCase;
import com.telnorix.risk.R;
import com.telnorix.risk.activity.MainActivity;
import com.telnorix.risk.activity.hiddendanger.DangerFindActivity;
import com.telnorix.risk.activity.hiddendanger.NewfindingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;

import cn.jpush.android.api.JPushInterface;

/** The other ways into the hazard screens: the home page's bridge and an opened hazard push. */
public class SafetyEntriesTest extends AppTestCase {

    @Test
    public void theHomePageBridgeAndAHazardPushOpenTheHazardScreens() throws Exception {
        logInAs("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        Object bridge = Shadows.shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("gotohiddendanger");
        Method go = bridge.getClass().getMethod("gotoHiddenDanger");
        go.setAccessible(true);
        go.invoke(bridge);
        assertEquals(DangerFindActivity.class.getName(), waitForStarted(main).getComponent().getClassName());

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MSG_ID, "9001")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"13\"}"));
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(NewfindingActivity.class.getName(), opened[0].getComponent().getClassName());
        NewfindingActivity tabs = start(NewfindingActivity.class, opened[0]);
        ListView list = tabs.findViewById(R.id.hidden_lv_context);
        waitFor(() -> list.getAdapter().getCount() > 0);
    }
}
