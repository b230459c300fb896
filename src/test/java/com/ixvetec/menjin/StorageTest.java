/*
 * Robolectric tests of storage. HCFPreference is checked for its defaults, for string values that
 * are stored scrambled but read back intact, and for saving and loading whole objects. UserManager
 * must reload a saved user through a fresh singleton until the user is cleared. FileUtil must
 * create, copy, list and delete files inside a temporary folder.
 */
package com.ixvetec.menjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.ixvetec.menjin.bean.LoginData;
import com.ixvetec.menjin.preferences.HCFPreference;
import com.ixvetec.menjin.util.ConstantApi;
import com.ixvetec.menjin.util.FileUtil;
import com.ixvetec.menjin.util.MusicUtils;
import com.ixvetec.menjin.util.UserInfo;
import com.ixvetec.menjin.util.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceScramblesStringsAndKeepsObjects() {
        HCFPreference pref = HCFPreference.getInstance();
        // With nothing stored, the token reads "0" and sbbianhao reads "30".
        assertEquals("0", pref.getToken(app));
        assertEquals("30", pref.getSbbianhao(app));
        pref.setToken(app, "tok123");
        // The raw stored value has the same six characters' length as "tok123" but does not
        // contain "tok", while getToken still returns the original.
        String raw = app.getSharedPreferences("szhcf_preferences", Context.MODE_PRIVATE).getString("token", "");
        assertEquals(6, raw.length());
        assertFalse(raw.contains("tok"));
        assertEquals("tok123", pref.getToken(app));
        // The object is saved under the name "cache" and the key "login" and read back as
        // LoginData; an unknown key gives null.
        HCFPreference.save(app, "cache", "login", JSON.parseObject("{\"login_kaydoo\":{\"dltoke\":\"t9\"}}", LoginData.class));
        assertEquals("t9", ((LoginData) HCFPreference.get(app, "cache", "login")).getLogin_kaydoo().getDltoke());
        assertNull(HCFPreference.get(app, "cache", "none"));
    }

    @Test
    public void savedUserIsReloadedUntilCleared() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserId("u9");
        user.setToken("t9");
        freshUserManager().setUserInfo(user);
        // A second fresh instance still sees the user, so the user was persisted rather than kept
        // only in the first instance.
        UserManager manager = freshUserManager();
        assertEquals("u9", manager.getUserId());
        assertEquals("t9", manager.getToken());
        // The music path is BASE_FILE_PATH followed by the user id and "music/".
        assertEquals(ConstantApi.BASE_FILE_PATH + "u9/music/", MusicUtils.getMusicFileName());
        manager.clearUserInfo();
        // After clearUserInfo, a new instance reads an empty user id.
        assertEquals("", freshUserManager().getUserId());
    }

    /**
     * Nulls the static userManager field so that getInstance must build a new instance, which then
     * has to load any user from storage.
     */
    private static UserManager freshUserManager() throws Exception {
        Field field = UserManager.class.getDeclaredField("userManager");
        field.setAccessible(true);
        field.set(null, null);
        return UserManager.getInstance();
    }

    @Test
    public void fileUtilMakesCopiesListsAndDeletesFolders() throws Exception {
        File root = new File(tmp.getRoot(), "a");
        File copy = new File(root, "b/c/y.mp3");
        // createFilePath makes the nested b/c folders before the copy is written into them.
        FileUtil.createFilePath(copy.getParent());
        File src = new File(root, "x.mp3");
        Files.write(src.toPath(), "door".getBytes());
        // copyFile returns true, writes the same bytes, and sends a broadcast whose data is the
        // copy's file Uri.
        assertTrue(FileUtil.copyFile(app, src.getPath(), copy.getPath()));
        assertEquals("door", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(Uri.fromFile(copy), shadowOf(app).getBroadcastIntents().get(0).getData());
        // A missing source file makes copyFile return false.
        assertFalse(FileUtil.copyFile(app, root + "/none", root + "/z"));
        // Only x.mp3 is listed; y.mp3 in the b/c subfolders is not, so the listing does not
        // include files in subfolders.
        assertEquals(Collections.singletonList(src.getAbsolutePath()), FileUtil.getAllFiles(root.getPath()));
        // A folder that does not exist gives null rather than an empty list.
        assertNull(FileUtil.getAllFiles(root + "/none"));
        // DeleteFolder removes the root together with its nested folders and files.
        assertTrue(FileUtil.DeleteFolder(root.getPath()));
        assertFalse(root.exists());
    }
}
