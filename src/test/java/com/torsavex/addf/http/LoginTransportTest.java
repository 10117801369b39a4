package com.torsavex.addf.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torsavex.addf.AppTestBase;
import com.torsavex.addf.manager.UserManager;
import com.tool.common.callback.TaggedJsonCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Login goes through EncryptedRequest, the native packer and the replacement server. */
public class LoginTransportTest extends AppTestBase {

    @Test
    public void loginStoresSessionAndUser() throws Exception {
        loginAs("alice@example.com", "alice123");
        UserManager users = UserManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(users.isLoggedIn());
        assertEquals(1, users.user.userId);
        assertEquals("Alice", users.user.name);
    }

    @Test
    public void wrongPasswordBringsServerMessageBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final String[] message = new String[1];
        AppApi.getInstance(context).login("alice@example.com", "wrong", new TaggedJsonCallback() {
            @Override public void onSuccess(JSONObject response) { message[0] = "success"; }
            @Override public void onSuccessWithTag(JSONObject response, String tag) { message[0] = tag; }
            @Override public void onError(Exception e) { message[0] = "error " + e; }
        });
        waitFor(() -> message[0] != null);
        assertFalse(message[0].isEmpty());
        assertFalse(UserManager.getInstance(context).isLoggedIn());
        assertTrue(message[0], message[0].toLowerCase().contains("password"));
    }
}
