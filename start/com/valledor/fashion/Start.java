/*
 * Walks the app as a user who never touches the screen would see it, in a loop that polls the app
 * until nothing new has been printed for QUIET_MS. On each pass the main looper runs once, then
 * follow picks up started intents, turns in-app ones into new Screen entries and prints the ones
 * that leave the app. It also prints changed screen and dialog text and new toasts, and closes
 * finishing screens, passing their result to the parent Screen. Every printed line goes through
 * changed, which resets the quiet timer, so the run ends only after 3 s without output or after a
 * 120 s cap.
 */
package com.valledor.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;
import standin.StandIns;

/**
 * The start: launches the app under Robolectric as a phone's launcher would, with the stand-ins of
 * stubs/ running and bound, and follows it until it rests. Every activity that the app starts is
 * created, and its result goes back to the activity that asked for it; each screen, dialog, toast
 * and intent that leaves the app is printed as it comes, then what the stand-in servers were asked.
 * It clicks nothing: the app's own code does everything that happens.
 * Run: mvn -q test-compile exec:exec (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The run stops once this many milliseconds pass without a printed change.
     */
    private static final long QUIET_MS = 3000;

    /**
     * One opened activity: parent is the activity that asked for it (null for the launcher),
     * intent is handed back with the result, and shown is the last printed text, used to print
     * only changes.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity parent;
        Intent intent;
        String shown = "";
    }

    private final List<Screen> screens = new ArrayList<>();
    /**
     * The dialogs seen showing on the last pass, so that a close is printed once, when a dialog
     * leaves this set.
     */
    private final Set<Dialog> dialogs = new HashSet<>();
    private final Map<Dialog, String> dialogTexts = new HashMap<>();
    /**
     * How many toasts have been printed so far, so each pass prints only the new ones.
     */
    private int toasts;
    private long lastChange;

    @Test
    public void launch() throws Exception {
        StandIns.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher activity from the manifest and uses the first match; get(0) throws
        // if the app declares none.
        launcher.setClassName(app, app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        System.out.println("== Launcher: " + launcher.getComponent().getClassName());
        open(launcher, null);
        lastChange = System.currentTimeMillis();
        // A hard cap of 120 s, in case the app keeps printing changes and never goes quiet.
        long end = lastChange + 120000;
        while (System.currentTimeMillis() - lastChange < QUIET_MS && System.currentTimeMillis() < end) {
            // With a condition that is always true, idleUntil runs the main looper exactly once
            // and returns.
            StandIns.idleUntil(() -> true);
            follow();
            // The short sleep gives the app's background threads time between passes.
            Thread.sleep(20);
        }
        System.out.println("== The app rests. The stand-in servers were asked:");
        for (StandInServers.Request request : StandInServers.requests()) {
            System.out.println("   " + (request.secure ? "https://" : "http://") + request.host + request.path + describe(request.params)
                    + (request.answer.length() <= 100 ? " -> " + request.answer : ""));
        }
    }

    /**
     * Prints only these keys, in this fixed order; params {Event=A, value=B} give " (Event=A,
     * value=B)", and params with none of the keys give "".
     */
    private static String describe(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"action", "Event", "value", "msisdn", "MSISDN", "IDService", "RelatedTo"}) {
            if (params.containsKey(key)) {
                text.append(text.length() == 0 ? " (" : ", ").append(key).append('=').append(params.get(key));
            }
        }
        return text.length() == 0 ? "" : text.append(')').toString();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Activity parent) throws ClassNotFoundException {
        Screen screen = new Screen();
        screen.intent = intent;
        screen.parent = parent;
        // The class is loaded by the component's name, so any in-app activity can be built without
        // a compile-time reference.
        screen.controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        screens.add(screen);
        // Printed before setup, so the "opens" line comes before anything the activity shows or
        // starts while it is created.
        changed("== Screen: " + intent.getComponent().getShortClassName() + " opens" + extras(intent));
        screen.controller.setup();
    }

    private static String extras(Intent intent) {
        return intent.getExtras() == null || intent.getExtras().isEmpty() ? "" : " " + intent.getExtras();
    }

    private void changed(String line) {
        System.out.println(line);
        lastChange = System.currentTimeMillis();
    }

    private void follow() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult started;
        // Started intents are read through the shadow of the oldest screen still in the list,
        // until its queue is empty.
        while (!screens.isEmpty()
                && (started = shadowOf(screens.get(0).controller.get()).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            // Only an explicit component in the app's own package is opened as a screen; implicit
            // or outside intents are reported as leaving the app.
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                open(intent, top());
            } else {
                changed("== Leaves the app: " + intent.getAction() + " " + intent.getData()
                        + (intent.getPackage() == null ? "" : " (" + intent.getPackage() + ")"));
            }
        }
        // Iterates over a copy because finished screens are removed from the list inside the loop.
        for (Screen screen : new ArrayList<>(screens)) {
            Activity activity = screen.controller.get();
            String shown = text(activity.getWindow().getDecorView());
            if (!shown.equals(screen.shown)) {
                screen.shown = shown;
                changed("-- " + activity.getClass().getSimpleName() + " shows:" + shown);
            }
            if (activity.isFinishing()) {
                ShadowActivity shadow = shadowOf(activity);
                changed("== Screen: " + activity.getClass().getSimpleName() + " closes, result " + shadow.getResultCode());
                screens.remove(screen);
                // Takes the finished activity through pause, stop and destroy, as the system
                // would.
                screen.controller.pause().stop().destroy();
                // The result goes back with the original intent, so the parent's request-code
                // matching works; it is dropped if the parent is already finishing.
                if (screen.parent != null && !screen.parent.isFinishing()) {
                    shadowOf(screen.parent).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
            }
        }
        // The shadow keeps every dialog ever shown, so a hidden dialog is printed as closing only
        // if the last pass saw it showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            String shown = dialog.isShowing() ? text(dialog.getWindow().getDecorView()) : "";
            if (dialog.isShowing() && !shown.equals(dialogTexts.get(dialog))) {
                changed("-- Dialog shows:" + shown);
            } else if (!dialog.isShowing() && dialogs.contains(dialog)) {
                changed("-- Dialog closes");
            }
            // Stores "" for hidden dialogs, so a dialog that shows again with the same text is
            // printed again.
            dialogTexts.put(dialog, shown);
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            } else {
                dialogs.remove(dialog);
            }
        }
        List<Toast> shownToasts = shadowOf(app).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            changed("-- Toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The most recently opened screen that is not finishing, or null when all of them are closing.
     */
    private Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).controller.get().isFinishing()) {
                return screens.get(i).controller.get();
            }
        }
        return null;
    }

    /** The visible texts, hints, buttons and page addresses of a view tree, one a line. */
    private static String text(View view) {
        // An invisible or gone view hides its whole subtree, so none of its text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // WebView is tested before ViewGroup, which it extends, so its internal children are never
        // walked; the last URL is printed, or the last loaded data if no URL was loaded.
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            String data = shadowOf((WebView) view).getLastLoadData() == null ? null
                    : shadowOf((WebView) view).getLastLoadData().data;
            text.append("\n   [page] ").append(url != null ? url : data);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // EditText and Button both extend TextView, so they are tested first; any other
            // clickable TextView also counts as a button.
            String kind = view instanceof EditText ? "field" : view instanceof android.widget.Button || view.isClickable()
                    ? "button" : "text";
            if (textView.getText().length() > 0) {
                text.append("\n   [").append(kind).append("] ").append(textView.getText());
            } else if (textView.getHint() != null) {
                text.append("\n   [").append(kind).append(", hint] ").append(textView.getHint());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(text(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
