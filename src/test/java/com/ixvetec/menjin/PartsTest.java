/*
 * Robolectric tests of single components. OpenDialog's text, colour and image for each door result
 * code are checked, along with its close callback. The tests also check that CustomViewGroup keeps
 * touches from its children, that the AudioPlayer singleton pauses on a noisy-audio broadcast, and
 * that both MD5 helpers give the same hex.
 */
package com.ixvetec.menjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvetec.menjin.dialog.OpenDialog;
import com.ixvetec.menjin.ui.activity.CustomViewGroup;
import com.ixvetec.menjin.ui.activity.LoginActivity;
import com.ixvetec.menjin.util.AudioPlayer;
import com.ixvetec.menjin.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    @Test
    public void openDialogShowsEachDoorResultAndCloseCallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The counter is a one-element array so that the close lambda can increment it.
        int[] closed = {0};
        // Each row holds a result code, the expected status text, a colour resource and a drawable
        // resource. Code 1 shows the blue success image, while codes 0 and 2 both show the red
        // fail image.
        Object[][] cases = {{1, "開門成功", R.color.colorBlue, R.drawable.open_success},
                {0, "拒絕開門", R.color.colorRed, R.drawable.open_fail},
                {2, "對方未接聽", R.color.colorRed, R.drawable.open_fail}};
        for (Object[] c : cases) {
            // The lambda is the close callback, and the integer is the door result the dialog
            // displays.
            OpenDialog dialog = new OpenDialog(activity).createDialog(() -> closed[0]++, (Integer) c[0]);
            dialog.show();
            TextView status = dialog.findViewById(R.id.tv_status);
            assertEquals(c[1], status.getText().toString());
            assertEquals(activity.getColor((Integer) c[2]), status.getCurrentTextColor());
            // The shadow records which drawable resource the background was created from.
            assertEquals(c[3], shadowOf(dialog.findViewById(R.id.iv_img).getBackground()).getCreatedFromResId());
            // Closing each of the three dialogs calls back once, so the counter ends at 3.
            dialog.findViewById(R.id.iv_colse).performClick();
        }
        assertEquals(3, closed[0]);
    }

    @Test
    public void customViewGroupKeepsTouchesFromChildren() {
        CustomViewGroup group = new CustomViewGroup(RuntimeEnvironment.getApplication());
        View child = new View(group.getContext());
        boolean[] touched = {false};
        child.setOnTouchListener((v, e) -> touched[0] = true);
        group.addView(child);
        // The child covers the point (10,10), yet the ACTION_DOWN dispatched there never reaches
        // its touch listener.
        child.layout(0, 0, 50, 50);
        group.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(touched[0]);
    }

    @Test
    public void noisyBroadcastPausesPlayer() throws Exception {
        // Reflection reads the private mediaPlayer of the AudioPlayer singleton; setState STARTED
        // then makes it count as playing without any data source.
        Field field = AudioPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(AudioPlayer.get());
        shadowOf(player).setState(ShadowMediaPlayer.State.STARTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        // After the ACTION_AUDIO_BECOMING_NOISY broadcast has been handled, the player is no
        // longer playing.
        assertFalse(player.isPlaying());
    }

    @Test
    public void md5HelpersGiveStandardHex() {
        // Both helpers must return the same lowercase 32-digit hex for "123456", the value
        // LoginTest expects in pwdapp.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getMd5Value("123456"));
        assertEquals("e10adc3949ba59abbe56e057f20f883e", LoginActivity.getMD5String("123456"));
    }
}
