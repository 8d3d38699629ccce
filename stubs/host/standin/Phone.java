/*
 * The phone around the app under Robolectric, for the start and the tests: it starts the
 * activities the app asks for and closes the ones it finishes, as Android's activity manager
 * would, and lets a user look at the top window and touch it.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For an activity started for a result: who asked, and with which request code. */
    private final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<>();
    /** The app's services that are running, by class. */
    public final java.util.Map<Class<?>, android.app.Service> services = new java.util.HashMap<>();
    /** Intents the app sent outside itself (dialer, settings, share), in order. */
    public final List<Intent> outside = new ArrayList<>();
    /** The activity waiting for another app's answer, and its request code. */
    private Object[] waiting;

    /** Installs the host and starts the app from its launcher activity. */
    public static Phone start(Class<? extends Activity> launcher) {
        return start(new Intent(RuntimeEnvironment.getApplication(), launcher));
    }

    /** Installs the host and starts the app with intent. */
    public static Phone start(Intent intent) {
        Host.install();
        Phone phone = new Phone();
        phone.launch(intent);
        return phone;
    }

    public void launch(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        settle();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top, or null once the app has finished all of them. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for ms, then starts and closes what the app asked for meanwhile. */
    public Phone wait(int ms) {
        for (int left = ms; left > 0; left -= 100) Host.idle(Math.min(100, left));
        settle();
        return this;
    }

    /** Waits, running the app, until what the user waits for shows; at most ten seconds. */
    public Phone waitFor(java.util.function.BooleanSupplier shown) {
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            wait(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    /** Starts every activity the app asked for and drops the finished ones. */
    public Phone settle() {
        // Requests in flight and frames the hearing aid is still reading count as work to wait for.
        okhttp3.Dispatcher calls = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        boolean changed = true;
        while (changed) {
            changed = false;
            // A frame's time, so views lay out and lists bind their rows.
            Host.idle(20);
            for (int i = 0; i < 500 && (calls.runningCallsCount() + calls.queuedCallsCount() > 0
                    || HearingAid.current() != null && HearingAid.current().busy()); i++) {
                Host.idle(10);
                changed = true;
            }
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                        for (ActivityController<? extends Activity> c : stack) c.get().finish();
                    }
                    Activity caller = top();
                    org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                            caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
                    if (caller != null) stack.get(stack.size() - 1).pause().stop();
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) classOf(next);
                    ActivityController<? extends Activity> started = Robolectric.buildActivity(type, next);
                    if (forResult != null && forResult.requestCode >= 0) {
                        callers.put(started.get(), new Object[]{caller, forResult.requestCode});
                    }
                    stack.add(started.setup());
                } else {
                    outside.add(next);
                    Activity caller = top();
                    org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                            caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
                    if (forResult != null && forResult.requestCode >= 0) {
                        waiting = new Object[]{caller, forResult.requestCode};
                    }
                }
                changed = true;
            }
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<?> type = classOf(service);
                if (!android.app.Service.class.isAssignableFrom(type) || type.getName().startsWith("com.beldero")) continue;
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> serviceType = (Class<? extends android.app.Service>) type;
                android.app.Service running = services.get(type);
                if (running == null) {
                    running = Robolectric.buildService(serviceType, service).create().get();
                    services.put(type, running);
                }
                running.onStartCommand(service, 0, services.size());
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    Object[] caller = callers.remove(c.get());
                    if (caller != null) result(caller, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    c.pause().stop().destroy();
                    if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    changed = true;
                }
            }
        }
        return this;
    }

    /** The root view of the window on top of the top activity: its latest popup or dialog, or itself. */
    public View window() {
        Activity top = top();
        if (top == null) return null;
        List<View> roots = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE && ownedByTop(root.getContext())) return root;
        }
        return top.getWindow().getDecorView();
    }

    private boolean ownedByTop(android.content.Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context == top();
    }

    /** The texts shown in the top window, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(window(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = v instanceof EditText && ((EditText) v).getText().length() == 0 ? ((EditText) v).getHint() : ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The text of the latest toast, or null. */
    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible view in the top window whose text, hint or id name is key. */
    public View find(String key) {
        return findAll(key).get(0);
    }

    private List<View> findAll(String key) {
        List<View> found = new ArrayList<>();
        find(window(), key, found);
        if (found.isEmpty()) throw new IllegalArgumentException("nothing shows " + key + " in " + texts());
        return found;
    }

    private static void find(View v, String key, List<View> found) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v.getId() != View.NO_ID && v.getResources() != null) {
            try {
                if (key.equals(v.getResources().getResourceEntryName(v.getId()))) found.add(v);
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (v instanceof TextView && !found.contains(v)) {
            TextView t = (TextView) v;
            if (key.equals(String.valueOf(t.getText()).trim()) || (t.getHint() != null && key.equals(t.getHint().toString()))) found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), key, found);
        }
    }

    /**
     * Clicks the view showing key, or the nearest clickable view around it, as a finger would: of
     * several views showing key, the first that a tap acts on (a title is passed over for a button).
     */
    public Phone click(String key) {
        for (View v : findAll(key)) {
            while (!v.isClickable() && v.getParent() instanceof View) {
                if (v.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                    int at = list.getPositionForView(v);
                    list.performItemClick(v, at, list.getItemIdAtPosition(at));
                    settle();
                    return this;
                }
                v = (View) v.getParent();
            }
            if (!v.isClickable()) continue;
            // A tap on a disabled view does nothing.
            if (v.isEnabled()) v.performClick();
            break;
        }
        settle();
        return this;
    }

    /** Taps into the field showing key and types text in place of what it held. */
    public Phone type(String key, String text) {
        EditText field = (EditText) find(key);
        field.requestFocus();
        field.setText(text);
        settle();
        return this;
    }

    /** Another app (gallery, camera) answers the activity that asked it for a result. */
    public Phone answer(int resultCode, Intent data) {
        Object[] caller = waiting;
        waiting = null;
        result(caller, resultCode, data);
        settle();
        return this;
    }

    private static void result(Object[] caller, int resultCode, Intent data) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, caller[0], "onActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, caller[1]),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    /** Drags a finger dy pixels down over the view showing key and lets go. */
    public Phone swipe(String key, float dy) {
        View v = find(key);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 100, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, 100 + dy, 0));
        settle();
        return this;
    }

    /** Drags the seek bar showing key to progress and lets go. */
    public Phone drag(String key, int progress) {
        android.widget.SeekBar bar = (android.widget.SeekBar) find(key);
        android.widget.SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        if (l != null) l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        if (l != null) l.onStopTrackingTouch(bar);
        settle();
        return this;
    }

    /** Presses the back key; the window in front (a dialog, or else the activity) gets it. */
    public Phone back() {
        View front = window();
        if (front != null) {
            front.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            front.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        }
        settle();
        return this;
    }

    /** Draws the top window into a PNG file. */
    public void png(String path) throws IOException {
        View root = window();
        if (root == null || root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
