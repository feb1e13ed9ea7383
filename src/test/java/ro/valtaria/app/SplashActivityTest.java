/*
 * Robolectric tests that launch the app's splash screen through the package's launch intent and
 * check when it hands off to MainActivity. Each test may give the video view a surface and a clip
 * of a chosen length, then advance the main looper's clock. It then checks that exactly one
 * activity was started and the splash is finishing. The MediaPlayer the splash creates is captured
 * so tests can fire its size and error callbacks and confirm it ended in the released state.
 * Timing checks depend on idle advancing the paused clock, so a hand-off due at a given
 * millisecond must not appear one millisecond earlier.
 */
package ro.valtaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ActivityController<? extends Activity> controller;
    private Activity splash;
    private TextureView video;
    private MediaPlayer player;
    private long launchedAt;

    /** Starts the app as a launcher does. */
    @Before
    public void launch() throws Exception {
        // Registered before launch so the player created by the splash lands in the field for
        // later callbacks and release checks.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // Taken before setup so the eleven-second test can subtract launch time; if setup took 40
        // ms it idles 10 959 ms first.
        launchedAt = SystemClock.uptimeMillis();
        controller = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ro.valtaria.app"));
        splash = controller.get();
        video = splash.findViewById(R.id.splash_video);
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // Follows whatever class the intent names, so the same helper starts both the launcher
        // target and the hand-off target.
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup();
    }

    /** Hands the view its surface, as the view system does. */
    private void play(int clipMillis) {
        // Zero registers no media info for the clip's URI, leaving the source unplayable; a
        // positive value becomes the clip's duration.
        if (clipMillis > 0) {
            Uri uri = Uri.parse("android.resource://ro.valtaria.app/" + R.raw.splash);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(splash, uri),
                    new ShadowMediaPlayer.MediaInfo(clipMillis, 0));
        }
        // Calls the installed listener directly because no real surface appears under Robolectric;
        // idle(0) then runs posted work without moving the clock.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        idle(0);
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task due by then; zero runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tap() {
        // Down then up through the decor view, so the tap reaches whichever view handles touches
        // anywhere on screen.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            splash.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 50, 0));
        }
        idle(0);
    }

    private Intent handoff() {
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Each read consumes the started intent, so the final null proves only one activity was
     * started.
     */
    private void assertHandedOffOnce() {
        assertEquals(MainActivity.class.getName(), handoff().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(handoff());
    }

    private void assertReleased() {
        // END is the shadow state after release, so this shows the player was released, not merely
        // stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void launcherOpensFullScreenSplashWithVideoFillingIt() {
        assertNull(((AppCompatActivity) splash).getSupportActionBar());
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View screen = splash.getWindow().getDecorView();
        // Equal areas show the video view covers the whole decor view.
        assertEquals(screen.getWidth() * screen.getHeight(), video.getWidth() * video.getHeight());
    }

    @Test
    public void videoPlaysFittedAndCentredThenHandsOffWhenItEnds() {
        play(1500);
        // Read from the player's field because the test needs to fire size changes itself.
        MediaPlayer.OnVideoSizeChangedListener sizes =
                ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
        sizes.onVideoSizeChanged(player, 1920, 1080);
        assertFitted(1920, 1080);
        sizes.onVideoSizeChanged(player, 1080, 1920);
        assertFitted(1080, 1920);
        // With a 1500 ms clip nothing may start at 1499 ms; completion at 1500 ms brings the
        // hand-off.
        idle(1499);
        assertNull(handoff());
        idle(1);
        assertHandedOffOnce();
        assertReleased();
    }

    /**
     * The view's bounds are mapped through its transform. The shown rectangle must keep the
     * video's aspect, fill one axis exactly, and sit centred. For example, 1920x1080 in a 480x800
     * view shows as 480x270 centred at (240,400).
     */
    private void assertFitted(float videoW, float videoH) {
        float w = video.getWidth(), h = video.getHeight();
        RectF shown = new RectF(0, 0, w, h);
        video.getTransform(null).mapRect(shown);
        assertEquals(videoW / videoH, shown.width() / shown.height(), 0.01f);
        assertEquals(1f, Math.max(shown.width() / w, shown.height() / h), 0.001f);
        assertEquals(w / 2, shown.centerX(), 0.01f);
        assertEquals(h / 2, shown.centerY(), 0.01f);
    }

    @Test
    public void tapAnywhereSkips() {
        tap();
        assertHandedOffOnce();
    }

    @Test
    public void withoutTapOrVideoMainOpensAtElevenSeconds() {
        // Idles up to 10 999 ms after launch, measured from launchedAt rather than from the end of
        // setup.
        idle(launchedAt + 10_999 - SystemClock.uptimeMillis());
        assertNull(handoff());
        idle(1);
        assertHandedOffOnce();
    }

    @Test
    public void unplayableSourceHandsOffAtOnce() {
        play(0);
        assertHandedOffOnce();
    }

    @Test
    public void afterPlaybackErrorNothingMoreHandsOff() {
        play(1500);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertHandedOffOnce();
        assertReleased();
        // Neither a tap nor a full eleven seconds may start a second activity after the error
        // hand-off.
        tap();
        idle(11_000);
        assertNull(handoff());
    }

    @Test
    public void backReleasesThePlayerAndOpensNothingLater() {
        play(1500);
        splash.onBackPressed();
        // Runs the rest of the lifecycle, so release must have happened by destroy.
        controller.pause().stop().destroy();
        assertReleased();
        idle(11_000);
        assertNull(handoff());
    }

    @Test
    public void splashRunsThroughToMainScreenWithItsTitle() throws Exception {
        play(1500);
        idle(1500);
        // Launches the splash's own hand-off intent. The resulting screen must have an action bar
        // titled title_activity_main and laid-out content.
        AppCompatActivity main = (AppCompatActivity) start(handoff()).get();
        assertEquals(main.getString(R.string.title_activity_main), main.getSupportActionBar().getTitle());
        assertTrue(main.findViewById(android.R.id.content).getHeight() > 0);
    }
}
