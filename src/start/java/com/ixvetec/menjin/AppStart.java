/*
 * Keeps ActivityControllers as the back stack, the last entry on screen and the only resumed one,
 * and sends each input line through command. After an action, settle advances the main looper and
 * real time together in 100 ms steps, pushes activities the app started and destroys those that
 * finished; show then prints the top activity's visible views, any dialog over it and the newest
 * toast. Commands other than launch, boot, wait and show need an activity on the stack, because
 * they act on top().
 */
package com.ixvetec.menjin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for trying the app here (see README, "Start"): Robolectric plays the Android
 * device. It grants the runtime permissions a user would, starts the launcher activity the manifest
 * names, then reads one command a line from standard input, runs it as a user's touch, key or wait,
 * starts and finishes activities as the system would, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Back stack in start order; launch pushes, while settle, launch's singleTask case and the end
     * of run pop.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Toasts already reported, compared with Robolectric's running count so each toast prints at
     * most once.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // the device's audio: every sound the app plays lasts 1.5 s and is ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        command(new String[]{"launch"});
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // At most three words, so typed text keeps its spaces: 'type number 12 03' gives the
            // id number and the text '12 03'.
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words[0].equals("quit")) {
                break;
            }
            // Unknown ids, bad casts, missing arguments and key positions not laid out all surface
            // as RuntimeExceptions, printed with '!' so the session goes on.
            try {
                command(words);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        System.out.println("stopped");
    }

    private void command(String[] words) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // With an empty stack top() would fail, so only commands that need no screen pass.
        if (stack.isEmpty() && !words[0].matches("launch|boot|wait|show")) {
            System.out.println("(the device shows its home screen: 'launch' opens the app, 'boot' boots the device)");
            return;
        }
        switch (words[0]) {
            case "launch":
                launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "show":
                show();
                return;
            case "type":
                ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "tap":
                find(words[1]).performClick();
                break;
            case "key":
                RecyclerView keys = (RecyclerView) find("recycler_view");
                // Only laid-out keys have a holder; any other position yields null and the read
                // loop reports the failure.
                keys.findViewHolderForAdapterPosition(Integer.parseInt(words[1])).itemView.performClick();
                break;
            case "back":
                Dialog dialog = dialog();
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                // A shown dialog takes the back key before the activity; both down and up are
                // sent, since a screen may react to either.
                if (dialog != null) {
                    dialog.dispatchKeyEvent(down);
                    dialog.dispatchKeyEvent(up);
                } else {
                    top().dispatchKeyEvent(down);
                    top().dispatchKeyEvent(up);
                }
                break;
            case "boot":
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                break;
            case "wait":
                // Seconds become milliseconds: 'wait 1.5' gives 1500, run as sixteen 100 ms steps
                // because the loop includes its end.
                settle((long) (Double.parseDouble(words[1]) * 1000));
                show();
                return;
            default:
                System.out.println("commands: launch | show | type <id> <text> | tap <id> | key <position> | back | boot | wait <seconds> | quit");
                return;
        }
        // Half a second, six steps by the same count, lets posted work, new screens and finishes
        // land before printing.
        settle(500);
        show();
    }

    /** Lets time pass on the device clock and the real one, running what the main thread is given. */
    private void settle(long millis) throws InterruptedException {
        // Sleeping lets other threads such as java.util.Timer tasks progress in real time, while
        // idleFor runs main-looper work due within the same 100 ms of device time.
        for (long passed = 0; passed <= millis; passed += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            // Drains every start recorded during this step, so activities started during another's
            // setup are pushed in order too.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                launch(next);
            }
            // Walks from the top down so remove(i) never shifts an index still to visit; when the
            // removed one was on top, the exposed activity is restarted and resumed.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i).pause().stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        Class<? extends Activity> type;
        try {
            // An intent without a component fails here with NullPointerException, a class outside
            // the app with ClassNotFoundException; both are reported as handled by the system.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("(the system opens " + intent + ")");
            return;
        }
        int launchMode;
        try {
            launchMode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // A component the package manager does not know is treated as standard mode.
            launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        }
        // Only singleTask reuses an instance: everything above it is destroyed and it gets the
        // intent through onNewIntent before resuming; other modes push a new instance.
        if (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == type) {
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    stack.get(i).newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            // The old top is stopped before the new one is created, keeping one resumed activity.
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The dialog showing over the top activity, if any. */
    private Dialog dialog() {
        // Dialogs of every activity are scanned newest first; each context is unwrapped along its
        // ContextWrapper chain until it is the top activity or no wrapper is left, and dismissed
        // dialogs fail isShowing.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && context != top()) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == top() && dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View find(String idName) {
        // The name is looked up in the app package; the dialog is searched first, so an id present
        // in both resolves to the dialog's view.
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        Dialog dialog = dialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on this screen");
        }
        return view;
    }

    private void show() {
        if (stack.isEmpty()) {
            System.out.println("[no screen]");
            return;
        }
        System.out.println("[" + top().getClass().getSimpleName() + "]");
        print(top().getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  [dialog " + dialog.getClass().getSimpleName() + "]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        // Only the latest text is available, so several toasts between two shows print as the last
        // one.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void print(View view, String indent) {
        // A hidden or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's resource package, top byte 0x7f, get a name; framework and
        // generated ids print empty.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        // A key pad prints as one line of position='label' pairs, naming any background other than
        // key_bg, such as 13='label'(key_call); keys without a laid-out holder show '?', and
        // children are not walked.
        if (view instanceof RecyclerView) {
            RecyclerView keys = (RecyclerView) view;
            StringBuilder labels = new StringBuilder();
            for (int i = 0; i < keys.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = keys.findViewHolderForAdapterPosition(i);
                labels.append(' ').append(i).append('=').append(holder == null ? "?" : "'" + ((TextView) holder.itemView).getText() + "'");
                int face = holder == null ? 0 : shadowOf(holder.itemView.getBackground()).getCreatedFromResId();
                if (face > 0 && face != R.drawable.key_bg) {
                    labels.append('(').append(view.getResources().getResourceEntryName(face)).append(')');
                }
            }
            System.out.println(indent + id + " keys:" + labels);
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // An empty field also shows its hint in parentheses.
            System.out.println(indent + id + " edit: \"" + edit.getText() + "\"" + (edit.getText().length() == 0 && edit.getHint() != null ? " (" + edit.getHint() + ")" : ""));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (id.isEmpty() ? "" : id + ": ") + "\"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + id + " image" + (((ImageView) view).getDrawable() != null || view.getBackground() != null ? "" : " (empty)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
