/*
 * Plays a bundled splash video on a TextureView, then hands off to MainActivity. Once the surface
 * exists, a MediaPlayer is built, prepared asynchronously, fitted to the view and started.
 * Completion, a playback error, a setup exception, a tap on the content view and an 11-second
 * timer all call goToMain, and the handedOff flag lets only the first of those calls launch
 * MainActivity. The player is released on hand-off, when the surface is destroyed and in
 * onDestroy.
 */
package ro.valtaria.app;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {

    private MediaPlayer player;
    private TextureView textureView;
    private boolean handedOff = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        textureView = findViewById(R.id.splash_video);
        textureView.setSurfaceTextureListener(this);

        // Tap anywhere to skip
        findViewById(android.R.id.content).setOnClickListener(v -> goToMain());

        // Safety net: never stay on the splash for more than 11s even if the video fails
        handler.postDelayed(this::goToMain, 11_000);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            Surface s = new Surface(surface);
            player = new MediaPlayer();
            // Points at the raw video by its numeric resource id, using the android.resource URI
            // scheme under this app's package.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash);
            player.setDataSource(this, uri);
            player.setSurface(s);
            s.release();
            player.setOnVideoSizeChangedListener((mp, w, h) -> updateTransform(w, h));
            player.setOnPreparedListener(mp -> {
                updateTransform(mp.getVideoWidth(), mp.getVideoHeight());
                mp.start();
            });
            player.setOnCompletionListener(mp -> goToMain());
            player.setOnErrorListener((mp, what, extra) -> {
                goToMain(); // don't hang on splash if playback fails
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            goToMain();
        }
    }

    /** Keep the video correctly sized (no stretch) and centered. */
    private void updateTransform(int videoW, int videoH) {
        // Returns early while the video size is still unknown. The prepared and size-changed
        // callbacks call in again later.
        if (videoW <= 0 || videoH <= 0 || textureView == null) return;
        int viewW = textureView.getWidth();
        int viewH = textureView.getHeight();
        if (viewW == 0 || viewH == 0) return;

        // TextureView stretches content to fill the view, so the matrix scales relative to the
        // view size. For example, a 1080x1920 view and 1920x1080 video give scale 0.5625 and a
        // scaled size of 1080x607.5. That makes the matrix scale (1, 0.316), shifted down by
        // 656.25.
        float scale = Math.min((float) viewW / videoW, (float) viewH / videoH);
        float scaledW = videoW * scale;
        float scaledH = videoH * scale;
        Matrix m = new Matrix();
        m.setScale(scaledW / viewW, scaledH / viewH);
        m.postTranslate((viewW - scaledW) / 2f, (viewH - scaledH) / 2f);
        textureView.setTransform(m);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (player != null) updateTransform(player.getVideoWidth(), player.getVideoHeight());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) { releasePlayer(); return true; }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }

    private synchronized void goToMain() {
        // Several triggers can fire, so this flag makes the hand-off happen once.
        if (handedOff) return;
        handedOff = true;
        releasePlayer();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(0, 0); // instant handoff, no transition animation
        finish();
    }

    private void releasePlayer() {
        try {
            if (player != null) {
                // Nulling the field afterwards makes the repeat calls from hand-off, surface
                // teardown and onDestroy do nothing.
                player.release();
                player = null;
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending 11-second timer so it cannot fire after destruction.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
    }
}
