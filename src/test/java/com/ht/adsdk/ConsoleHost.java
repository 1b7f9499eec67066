/*
 * The main method passes the activity name through a system property and runs this class under
 * JUnit, so Robolectric builds the app before run() takes over. run() reads one command per line
 * and hands it to command(); after every command, settle() runs the main looper, launches the
 * activities that were asked for and removes the ones that finished, and show() prints the screen.
 * The stack deque is the activity stack, with the shown activity at its front, and the helpers
 * top(), roots() and find() read it. The toasts, logs and answered fields remember what was
 * printed or answered before, so each screen shows only what is new.
 */
package com.ht.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Runs the app in Robolectric for a person at a terminal (README, "Start the app"): the system's
 * part only. It starts the launcher (or the activity named as the first argument), keeps the
 * activity stack, answers permission requests as the person says, prints the screen after each
 * command and reads commands from standard input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleHost {
    static final String HELP = "commands: tap <id|text> | type <id> <text> | back | start [activity] | home | front | wait <seconds>"
            + " | allow | deny | log | png <file> | screen | quit";
    /**
     * The front is the top activity: push, peek and the loop in settle all work from the front.
     */
    private final Deque<ActivityController<Activity>> stack = new ArrayDeque<>();
    private Application app;
    /**
     * The toast count as of the last screen, so only a toast shown since then is printed.
     */
    private int toasts;
    /**
     * The index in ShadowLog.getLogs() up to which the log command has already looked.
     */
    private int logs;
    /**
     * Set by home and cleared by start and front; it changes only the header line.
     */
    private boolean background;
    /**
     * The permission request last answered, so the same request is neither printed again nor
     * answered twice.
     */
    private ShadowActivity.PermissionsRequest answered;

    public static void main(String[] args) {
        // JUnit creates the test instance itself, so the name travels in a property; an empty
        // value means the launcher.
        System.setProperty("host.activity", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(ConsoleHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exits with 0 only when the JUnit run succeeded.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        start(System.getProperty("host.activity", ""));
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        show();
        // End of input ends the run the same way quit does.
        for (String line; (line = in.readLine()) != null; ) {
            // Splits into at most three parts so the last keeps its spaces: "type name Ann Lee"
            // gives verb type, arg name and rest "Ann Lee".
            String[] word = line.trim().split("\\s+", 3);
            try {
                if (!command(word[0], word.length > 1 ? word[1] : "", word.length > 2 ? word[2] : "")) return;
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            show();
            // Ends the loop once the app has killed its own process.
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("== the app's process has ended");
                return;
            }
        }
    }

    /**
     * Returns false only for quit; every other verb, unknown ones included, keeps the loop going.
     */
    private boolean command(String verb, String arg, String rest) throws Exception {
        switch (verb) {
            case "quit":
                return false;
            case "tap":
                // Joins arg and rest again so a key with spaces matches: "tap Sign in" searches
                // for "Sign in".
                View view = find(arg + (rest.isEmpty() ? "" : " " + rest), View.class);
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
                break;
            case "type":
                find(arg, EditText.class).setText(rest);
                break;
            case "back":
                // Back goes to the latest dialog still showing, and to the activity only when no
                // dialog is showing.
                Dialog dialog = topDialog();
                if (dialog != null) dialog.onBackPressed();
                else top().onBackPressed();
                break;
            case "start":
                background = false;
                start(arg);
                break;
            case "home":
                // Called only so that an empty stack throws its message.
                top();
                stack.peek().pause().stop();
                background = true;
                break;
            case "front":
                top();
                stack.peek().restart().resume();
                background = false;
                break;
            case "wait":
                // Advances the looper clock in steps of at most 100 ms and sleeps 10 ms of real
                // time per step: "wait 0.25" runs steps of 100, 100 and 50 ms.
                for (long ms = (long) (Double.parseDouble(arg) * 1000); ms > 0; ms -= 100) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
                }
                break;
            case "allow":
            case "deny":
                answerPermissions(verb.equals("allow"));
                break;
            case "log":
                List<ShadowLog.LogItem> items = ShadowLog.getLogs();
                // Moves past every entry, printed or not, but prints only tags that start with
                // HT_AD.
                for (; logs < items.size(); logs++) {
                    if (items.get(logs).tag.startsWith("HT_AD")) System.out.println("  log " + items.get(logs).tag + ": " + items.get(logs).msg);
                }
                break;
            case "png":
                png(arg);
                break;
            case "screen":
            // An empty line only redraws the screen.
            case "":
                break;
            default:
                System.out.println(HELP);
        }
        return true;
    }

    /** Starts the named activity (simple names are looked for in com.ht.adsdk), or the launcher. */
    private void start(String name) {
        // An empty name uses the launcher intent; a name containing a dot is taken as a full class
        // name.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.contains(".") ? name : "com.ht.adsdk." + name);
        launch(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        if (intent.getComponent() == null) return; // the system's own screens, e.g. the permission request (allow | deny)
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Pauses the activity below before the new one is set up and stops it afterwards, as
            // Android does when one activity opens over another.
            ActivityController<Activity> below = stack.peek();
            if (below != null) below.pause();
            // setup() takes the new activity through create, start and resume before it is pushed.
            stack.push(((ActivityController<Activity>) Robolectric.buildActivity(type, intent)).setup());
            if (below != null) below.stop();
        } catch (ClassNotFoundException e) {
            System.out.println("! no activity " + intent.getComponent().getClassName());
        }
    }

    /** Runs what is due on the main thread, then starts what was asked and ends what finished. */
    private void settle() {
        // Repeats until a pass neither launches nor finishes anything, because a new activity can
        // start another one or finish at once.
        for (boolean changed = true; changed; ) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                launch(intent);
            }
            // Iterates over a copy, because the loop removes entries from the stack.
            for (ActivityController<Activity> c : new ArrayList<>(stack)) {
                if (!c.get().isFinishing()) continue;
                boolean wasTop = c == stack.peek();
                stack.remove(c);
                // Brings the one below back only when the finishing activity was on top; it is
                // restarted and resumed before the finished one is paused, stopped and destroyed.
                if (wasTop && !stack.isEmpty()) stack.peek().restart().resume();
                c.pause().stop().destroy();
                changed = true;
            }
        }
    }

    private Activity top() {
        // Used by commands that need an activity; the message reaches the person through run's
        // catch.
        if (stack.isEmpty()) throw new IllegalStateException("no activity: the app has closed (start it again)");
        return stack.peek().get();
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog, so the latest one still showing wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    /** The activity's window, then the dialogs' in the order they opened. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (!stack.isEmpty()) roots.add(top().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    /** A shown view of the type whose id name or text (or description) is key; dialogs first, overlays before what they
     *  cover, and within each a clickable view before a word that only labels one. */
    private <T extends View> T find(String key, Class<T> type) {
        // Tries the roots from last to first, so the latest dialog comes before the activity;
        // within each root a clickable match is looked for first, then any match.
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            T found = find(roots.get(i), key, type, true);
            if (found == null) found = find(roots.get(i), key, type, false);
            if (found != null) return found;
        }
        // The exception is printed by run, and the person is asked again.
        throw new IllegalArgumentException("nothing shown is \"" + key + "\"");
    }

    private <T extends View> T find(View view, String key, Class<T> type, boolean clickable) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from last to first, so a child drawn over its siblings is
            // found first, and a child's match beats its parent's.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                T found = find(group.getChildAt(i), key, type, clickable);
                if (found != null) return found;
            }
        }
        boolean match = key.equals(idName(view)) || key.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && key.equals(((TextView) view).getText().toString());
        return match && type.isInstance(view) && (!clickable || view.isClickable()) ? type.cast(view) : null;
    }

    private String idName(View view) {
        try {
            // getResourceEntryName throws for an id with no resource entry; such views count as
            // having no name.
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void show() {
        System.out.println(stack.isEmpty() ? "== no activity (the app has closed)" : "== " + top().getClass().getName()
                + (background ? " (in the background: front)" : ""));
        for (View root : roots()) {
            // Every root that is not the activity's window is labelled as a dialog.
            if (stack.isEmpty() || root != top().getWindow().getDecorView()) System.out.println("-- dialog");
            print(root);
        }
        // Prints only when the count grew since the last screen, and then only the latest toast's
        // text.
        if (ShadowToast.shownToastCount() > toasts) System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
        ShadowActivity.PermissionsRequest request = stack.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
        // Keeps showing the request until allow or deny answers it.
        if (request != null && request != answered) System.out.println("-- permission asked: " + String.join(", ", request.requestedPermissions) + " (allow | deny)");
        System.out.print("> ");
        System.out.flush();
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view).isEmpty() ? "" : " #" + idName(view);
        if (view instanceof EditText) {
            System.out.println("  field" + id + ": " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A TextView that is a Button, or that is clickable, is labelled button; any other
            // counts as text.
            String kind = view instanceof Button || view.isClickable() ? "button" : "text";
            // Indents continuation lines so that multi-line text stays under its label.
            System.out.println("  " + kind + id + ": " + ((TextView) view).getText().toString().replace("\n", "\n    "));
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  image" + id + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private void answerPermissions(boolean allow) {
        ShadowActivity shadow = shadowOf(top());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Refuses when there is no request or it was already answered.
        if (request == null || request == answered) throw new IllegalStateException("no permission asked");
        answered = request;
        // The array starts all zero, which is PERMISSION_GRANTED, so allowing sends it as it is
        // and denying fills it with PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        // Granting in the shadow application makes later permission checks by the app see the
        // grant too.
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Delivers the answer straight to the activity's callback with the original request code.
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The activity's window with its dialogs centred over it. */
    private void png(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        // The image has the activity window's size, so dialogs larger than that window are cut
        // off.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            canvas.save();
            // Centres each root over the window: a 1080x1920 window and an 800x600 dialog give a
            // shift of (140, 660), and the window itself shifts by (0, 0).
            canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
