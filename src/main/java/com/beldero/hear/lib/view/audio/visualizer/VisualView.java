/*
 * Shows the renderer's spectrum on a SurfaceView from a dedicated worker thread. A producer hands
 * in frames through apply, and start launches the loop. pause, resume and stop steer the loop
 * through the volatile state field, while the worker sleeps on signal whenever it is paused or the
 * surface is missing. The surface callbacks and each control call notify it. stop joins the
 * thread, and recycle stops it before releasing the renderer.
 */
package com.beldero.hear.lib.view.audio.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beldero.hear.lib.plan.IRecycle;

public final class VisualView extends SurfaceView implements IRecycle {
    private Rect surfaceRect = null;
    private Paint paint = null;
    private VisualRender renderer = null;
    private SurfaceHolder surfaceHolder = null;
    private SurfaceHolder.Callback surfaceCallback = null;
    private Thread workerThread = null;

    private final Object signal = new Object();
    /**
     * Requested mode, written by the control methods and read by the worker: Running, Pause or
     * Destroy.
     */
    private volatile int state = StateRunning;
    /**
     * What the worker is actually doing, set only on the worker thread; isAlive and start read it.
     */
    private int threadState = StateDestroy;
    private byte[] waveform = null;
    /**
     * True while apply swaps in new data, and the worker skips drawing meanwhile. It starts true,
     * so nothing is drawn before the first apply.
     */
    private boolean applying = true;
    private boolean surfaceReady = false;
    private boolean recycled = false;

    public VisualView(Context context) {
        super(context);

        initialize();
    }

    public VisualView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public VisualView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    private void initialize() {
        if (isInEditMode()) {
            return;
        }

        surfaceRect = new Rect();
        renderer = new VisualRender();
        paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                logMessage("format=" + format + ", width=" + width + ", height=" + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Waking the worker lets it leave its wait once the surface exists, or re-check
                // its state after the surface is gone.
                surfaceReady = true;

                notifyWorker();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;

                notifyWorker();
            }
        };

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(surfaceCallback);
    }

    private void clearCanvas(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        paint.setColor(Color.argb(0xFF, 00, 00, 00));
        canvas.drawPaint(paint);
    }

    private void logMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.d("VisualView", message);
        }
    }

    /**
     * Runs on the worker until it sees StateDestroy. Each pass shuts down, sleeps, skips, or locks
     * one canvas and draws a frame, with no delay between frames. While applying is true it loops
     * again at once without sleeping. Exceptions are printed and the loop continues.
     */
    private void renderLoop() {
        Canvas canvas;

        while (true) {
            canvas = null;

            try {
                if (state == StateDestroy) {
                    // The stop request is consumed by setting state back to Running before
                    // leaving, so a later start begins from a clean value. The renderer's levels
                    // are then cleared and the surface is filled black.
                    state = StateRunning;
                    logMessage("Get stop");

                    canvas = surfaceHolder.lockCanvas();
                    if (renderer != null) {
                        renderer.clearAll();
                    }
                    clearCanvas(canvas);

                    break;
                } else if (state == StatePause || !surfaceReady) {
                    // Thread wait
                    waitForSignal();

                    continue;
                } else if (applying) {
                    continue;
                }

                canvas = surfaceHolder.lockCanvas();
                drawFrame(canvas);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Any locked canvas is posted here, including when drawing threw, so the surface
                // lock is released.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);

                    canvas = null;
                }
            }
        }
    }

    /**
     * Skips the frame when there is no data yet, during shutdown, or while the view has zero size;
     * otherwise draws across the whole view.
     */
    private void drawFrame(Canvas canvas) {
        if (canvas == null) {
            // No canvas
            return;
        }

        if (waveform == null) {
            // No data
            return;
        }

        if (state == StateDestroy) {
            // Stopping
            return;
        }

        int width = getWidth();
        int height = getHeight();
        if (width >= 1 && height >= 1) {
            surfaceRect.set(0, 0, width, height);

            renderer.draw(canvas, surfaceRect, waveform);
        }
    }

    /**
     * state is checked under the lock so a stop that has already arrived is not waited on. While
     * waiting, threadState reads as sleeping, which isAlive still counts as alive.
     */
    private void waitForSignal() {
        synchronized (signal) {
            try {
                logMessage("sleep begin");
                if (state != StateDestroy) {
                    threadState = StateSleep;
                    logMessage("_signal.wait begin");
                    signal.wait();
                    logMessage("_signal.wait end");
                    threadState = StateRunning;
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } finally {
                logMessage("sleep end");
            }
        }
    }

    private void notifyWorker() {
        synchronized (signal) {
            signal.notify();
        }
    }

    /**
     * The array is stored by reference, so later changes the caller makes to it appear in the next
     * frame drawn.
     */
    public void apply(byte[] wave, int sampleRate) {
        applying = true;
        VisualRender renderer = this.renderer;
        if (renderer != null) {
            renderer.setSampleRate(sampleRate);
        }
        waveform = wave;
        applying = false;
    }

    public boolean isAlive() {
        return threadState != StateDestroy;
    }

    public void pause() {
        logMessage("pause begin");

        state = StatePause;

        notifyWorker();

        logMessage("pause end");
    }

    @Override
    public void recycle() {
        if (recycled) {
            return;
        }
        recycled = true;

        logMessage("recycle begin");

        stop();

        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        if (renderer != null) {
            renderer.recycle();
        }
        if (paint != null) {
            paint.reset();
        }
        paint = null;
        renderer = null;
        surfaceHolder = null;
        surfaceCallback = null;
        waveform = null;
        surfaceRect = null;
        workerThread = null;

        logMessage("recycle end");
    }

    public void resume() {
        logMessage("resume begin");

        state = StateRunning;

        notifyWorker();

        logMessage("resume end");
    }

    public void setCaptureSize(int size) {
        VisualRender renderer = this.renderer;
        if (renderer != null) {
            renderer.setCaptureSize(size);
        }
    }

    /**
     * A worker that is already running is left alone; otherwise any earlier worker is stopped and
     * joined first. threadState is set inside the new thread, so it reads Destroy until that
     * thread starts.
     */
    public void start() {
        logMessage("start begin");

        if (threadState == StateRunning) {
            logMessage("start end");

            return;
        }

        stop();

        state = StateRunning;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                logMessage("loop begin");

                threadState = StateRunning;
                renderLoop();
                threadState = StateDestroy;

                logMessage("loop end");
            }
        }, "VisualView-Thread");

        workerThread.start();

        logMessage("start end");
    }

    /**
     * Blocks the caller until the worker leaves its loop; the worker itself resets state to
     * Running as it exits.
     */
    public void stop() {
        logMessage("stop begin");

        state = StateDestroy;

        notifyWorker();

        try {
            if (workerThread != null) {
                logMessage("_worker.join begin");
                workerThread.join();
                logMessage("_worker.join end");
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } finally {
            workerThread = null;

            logMessage("stop end");
        }
    }

    private static final int StateRunning = 1;
    private static final int StateDestroy = 2;
    private static final int StatePause = 3;
    private static final int StateSleep = 3;
}
