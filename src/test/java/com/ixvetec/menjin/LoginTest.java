package com.ixvetec.menjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.ui.activity.LoginActivity;
import com.ixvetec.menjin.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginStoresSessionAndOpensHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MockWebServer server = Device.server("{\"index_putinet\":{\"status\":\"1\"},\"login_kaydoo\":{\"dltoke\":\"tok\",\"wuyeid\":\"W01\",\"u_id\":\"7\",\"sbbianhao\":\"30\",\"doorbianhao\":\"D01\"}}");
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_uername)).setText("demo");
        ((EditText) activity.findViewById(R.id.et_password)).setText("123456");
        activity.findViewById(R.id.tv_login).performClick();
        Device.until(() -> activity.isFinishing());

        RecordedRequest request = server.takeRequest();
        assertEquals("/putinetjson/apphu/kaydoo_hu_login.php", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("pwdapp=e10adc3949ba59abbe56e057f20f883e"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tok", ((LoginData) next.getSerializableExtra("data")).getLogin_kaydoo().getDltoke());
        assertEquals("tok", HCFPreference.getInstance().getToken(activity));
        assertEquals("W01", HCFPreference.getInstance().getWuyeid(activity));
        server.shutdown();
    }
}
