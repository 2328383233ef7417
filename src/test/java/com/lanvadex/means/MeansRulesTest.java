/*
 * Checks helpers from the means package on Robolectric contexts: SPUtils' remembered-account list
 * and its typed preference round trips, the shape of the accounts and passwords OutilTool
 * generates, and OutilTool.encryptByPublic producing Base64 text that SdkRoutes can decrypt. The
 * encryption test registers a top activity before encrypting, since encryptByPublic is given only
 * the text.
 */
package com.lanvadex.means;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.lanvadex.msdk.api.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Rules the SDK's helpers rest on: remembered accounts, generated accounts, stored login, top activity. */
@RunWith(RobolectricTestRunner.class)
public class MeansRulesTest {

    @Test
    public void rememberedAccountsNewestFirstWithoutDuplicates() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        assertTrue(SPUtils.getUserList(context).isEmpty());
        SPUtils.putUserToList(context, "alpha01", "pwd111", false);
        // The clock is moved on between saves so each entry gets a later time; the list must come
        // back newest first, and saving alpha01 again must move it to the front with its new
        // password instead of adding a second row.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        SPUtils.putUserToList(context, "beta002", "pwd222", true);
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        SPUtils.putUserToList(context, "alpha01", "newpwd", false);

        List<UserInfoBean> users = SPUtils.getUserList(context);
        assertEquals(2, users.size());
        assertEquals("alpha01", users.get(0).getAccount());
        assertEquals("newpwd", users.get(0).getUpwd());
        assertEquals("beta002", users.get(1).getAccount());
        // The temp flag passed as true for beta002 is kept through alpha01's re-save.
        assertTrue(users.get(1).isIstemp());

        // SPUtils.get returns the default while the key is absent and afterwards the stored value,
        // in the type of the default (Boolean here, Integer below).
        assertEquals(true, SPUtils.get(context, "isFristRyUser", true));
        SPUtils.put(context, "isFristRyUser", false);
        assertEquals(false, SPUtils.get(context, "isFristRyUser", true));
        SPUtils.put(context, "count", 3);
        assertEquals(3, SPUtils.get(context, "count", 0));
    }

    @Test
    public void generatedAccountsFitTheRegistrationRules() {
        String previous = "";
        // 500 draws check the 6 to 16 length range for both values, that an account is never
        // exactly 11 digits, and that two consecutive accounts differ.
        for (int i = 0; i < 500; i++) {
            String account = OutilTool.getSystemAccount();
            String pwd = OutilTool.getSystemPwd();
            assertTrue(account, account.length() >= 6 && account.length() <= 16);
            assertFalse(account, account.matches("[0-9]{11}"));
            assertTrue(pwd, pwd.length() >= 6 && pwd.length() <= 16);
            assertNotEquals(previous, account);
            previous = account;
        }
    }

    @Test
    public void passwordIsEncryptedWithTheConfigKey() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OutilTool.setTopActivity(activity);
        String first = OutilTool.encryptByPublic("secret1");
        // The output must decode as Base64 to exactly 256 bytes and hold no line breaks, so it is
        // one unwrapped line.
        assertEquals(256, Base64.decode(first, Base64.NO_WRAP).length);
        assertFalse(first.contains("\n"));
        // Encrypting the same text twice must give different output, so the encryption is
        // randomised; the first result still has to decrypt back to the plaintext.
        assertNotEquals(first, OutilTool.encryptByPublic("secret1"));
        // the backend stand-in decrypts it with its private key
        Method decrypt = Class.forName("backend.SdkRoutes").getDeclaredMethod("decrypt", String.class);
        decrypt.setAccessible(true);
        assertEquals("secret1", decrypt.invoke(null, first));
    }
}
