/*
 * Draws camera frames into a hardware H.264 encoder on a private HandlerThread. startRecording
 * creates the thread and posts a task that builds the EGLEncodeVideo and an EGL window surface on
 * its input surface. frameAvailable and bgFrameAvailable each post one draw-and-swap task per
 * frame, and stopRecording posts a final drain and release, then quits the thread. Every EGL and
 * GL field is touched only by tasks on that thread, while the volatile fields are written by
 * callers on other threads. startRecording must come before any frame, and setBackGround(true)
 * before bgFrameAvailable, so that the filler frames have a time base.
 */
package com.galmeto.engine.push;

import android.annotation.SuppressLint;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.galmeto.engine.live.EffectParam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Encoder of push mode 2. The preview renderer hands it its camera texture (an external OES
 * texture and the SurfaceTexture transform); on its own thread, with an EGL context shared with
 * the renderer, it draws that texture into the input surface of an EGLEncodeVideo, which sends the
 * H.264 output to the engine.
 */
@SuppressLint("NewApi")
public class TextureEncoder {
    private static final String TAG = "PushEngine";

    /**
     * The config must be recordable for its window surface to feed a MediaCodec input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /** Also KKImage's: both draw the camera texture on a full-screen quad. */
    public static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";

    // uBright lifts every channel; it is 0 unless an effect with a beauty value is set.
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform float uBright;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(sTexture, vTexCoord);\n" +
            "    gl_FragColor = vec4(clamp(c.rgb + uBright, 0.0, 1.0), c.a);\n" +
            "}\n";

    /**
     * Two triangles drawn as a four-vertex strip cover clip space from -1 to 1. QUAD_TEX maps the
     * same corners to texture coordinates 0 to 1, before uTexMatrix is applied.
     */
    private static final float[] QUAD = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
    private static final float[] QUAD_TEX = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };

    private HandlerThread thread;
    /**
     * Each caller reads it once into a local, because stopRecording sets it to null from another
     * thread.
     */
    private volatile Handler handler;

    /**
     * Created and released only on the encoder thread; null when its creation failed.
     */
    private EGLEncodeVideo videoEncoder;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    /**
     * EGL_NO_SURFACE whenever setup failed or has been released. Every posted task checks it and
     * returns, so frames after a failure are dropped.
     */
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Set from PushParam in startRecording; used as both the encoder size and the GL viewport.
     */
    private int width;
    private int height;

    /**
     * The program and its attribute and uniform locations, filled by setUpEgl; a program of 0
     * means none.
     */
    private int program;
    private int aPosition;
    private int aTexCoord;
    private int uTexMatrix;
    private int uBright;
    private FloatBuffer quad;
    private FloatBuffer quadTex;

    /**
     * Written by caller threads and read by the encoder thread, hence volatile.
     */
    private volatile boolean backGround = false;
    private volatile float beauty = 0f;
    private volatile int effectType = 0;
    private volatile boolean recording = false;
    // presentation time of the last drawn frame, the base of the background frames
    private long lastFrameNs = 0;
    /**
     * Time base of the background frames, taken when setBackGround switches to true.
     */
    private long bgBaseNs = 0;

    public TextureEncoder() {
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts the encoder thread for the engine's video size and bitrate. sharedContext is the
     * renderer's current EGL context, whose textures frameAvailable then names.
     */
    public synchronized void startRecording(final BaseEngine engine, final EGLContext sharedContext) {
        // A second call while recording is ignored, so the running thread and encoder are kept.
        if (recording) {
            return;
        }
        // stopRecording has already quit the previous thread. Joining waits until its release task
        // has run, so the old encoder and EGL objects are gone before new ones are made.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        final PushParam param = engine.getPushParam();
        width = param.getVideoWidth();
        height = param.getVideoHeight();
        // Set before the thread exists. Frames that arrive before setup finishes are posted, then
        // dropped by the EGL_NO_SURFACE check.
        recording = true;
        thread = new HandlerThread("TextureEncoder");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Created on the encoder thread, which then owns the encoder and its input
                    // surface.
                    videoEncoder = new EGLEncodeVideo(width, height, param.getVideoBitRate(), engine);
                } catch (Exception e) {
                    Log.e(TAG, "TextureEncoder: cannot create the video encoder", e);
                    videoEncoder = null;
                }
                // If any step fails, everything made so far is released. recording stays true, and
                // each later frame task returns at once.
                if (videoEncoder == null || videoEncoder.getInputSurface() == null
                        || !setUpEgl(sharedContext)) {
                    Log.e(TAG, "TextureEncoder: no encoder surface, frames are dropped");
                    releaseOnThread();
                }
            }
        });
    }

    /**
     * Encodes one camera frame. timestampNs is the SurfaceTexture timestamp. Ignored while in the
     * background or not recording.
     */
    public void frameAvailable(final int textureId, float[] texMatrix, final long timestampNs) {
        Handler h = handler;
        if (!recording || backGround || h == null) {
            return;
        }
        // Copied because the caller may reuse the array before the task runs on the encoder
        // thread.
        final float[] matrix = texMatrix.clone();
        h.post(new Runnable() {
            @Override
            public void run() {
                if (eglSurface == EGL14.EGL_NO_SURFACE) {
                    return;
                }
                // Binds this surface and context before any GL call. drainEncoder(false) then
                // drains pending output without ending the stream.
                makeCurrent();
                videoEncoder.drainEncoder(false);
                draw(textureId, matrix);
                lastFrameNs = timestampNs;
                // The presentation time must be set before eglSwapBuffers, which hands the frame
                // to the encoder with this timestamp in nanoseconds.
                EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timestampNs);
                EGL14.eglSwapBuffers(eglDisplay, eglSurface);
            }
        });
    }

    /**
     * Background filler: encodes a black frame at index * baseTime ms after the last camera frame.
     */
    public void bgFrameAvailable(final int index, final int baseTime) {
        Handler h = handler;
        if (!recording || h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                if (eglSurface == EGL14.EGL_NO_SURFACE) {
                    return;
                }
                makeCurrent();
                videoEncoder.drainEncoder(false);
                // Clears the frame to opaque black instead of drawing the camera texture.
                GLES20.glViewport(0, 0, width, height);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                // Example: index 3 with baseTime 50 gives bgBaseNs + 150,000,000 ns, which is 150
                // ms. The cast to long comes first so that index * baseTime * 1000000 cannot
                // overflow; in int arithmetic, any product past about 2147 ms would wrap.
                long pts = bgBaseNs + (long) index * baseTime * 1000000L;
                // Updated here so that a later switch into background continues from the last
                // filler frame.
                lastFrameNs = pts;
                EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, pts);
                EGL14.eglSwapBuffers(eglDisplay, eglSurface);
            }
        });
    }

    public void setBackGround(boolean isBackGround) {
        // Only the switch into background takes a new base: the time of the last drawn frame, or
        // System.nanoTime() if no frame has been drawn yet. Repeated true calls keep the existing
        // base.
        if (isBackGround && !backGround) {
            bgBaseNs = lastFrameNs != 0 ? lastFrameNs : System.nanoTime();
        }
        backGround = isBackGround;
    }

    /**
     * Brightness lift of the encoded picture, 0 for none.
     */
    public void setBeauty(float beauty) {
        this.beauty = beauty;
    }

    /**
     * Posted so that the bitrate change runs on the encoder thread. Before startRecording or after
     * stopRecording, the call is dropped.
     */
    public void setBitrateOnFly(final int bitRate) {
        Handler h = handler;
        if (h == null) {
            return;
        }
        h.post(new Runnable() {
            @Override
            public void run() {
                if (videoEncoder != null) {
                    videoEncoder.SetBitrateOnFly(bitRate);
                }
            }
        });
    }

    /**
     * Sets the effect drawn into the encoder. Type 0 draws the texture as it is; any other type
     * applies the brightness of a BeautyParam (its bright value) or of setBeauty. The size is the
     * engine's video size, which startRecording already uses.
     */
    public void setEffectProgram(int type, int width, int height, EffectParam param) {
        // Only a BeautyParam changes the brightness; any other param leaves the last beauty value
        // in place.
        effectType = type;
        if (param instanceof EffectParam.BeautyParam) {
            beauty = ((EffectParam.BeautyParam) param).bright;
        }
    }

    /**
     * Ends the stream: sends end-of-stream to the encoder, drains it, and releases the encoder,
     * the EGL objects and the thread.
     */
    public synchronized void stopRecording() {
        // Nothing to stop if recording was never started or has already stopped.
        if (!recording || handler == null) {
            return;
        }
        // Cleared first, so new frame calls return at once.
        recording = false;
        // This task runs after the frames already queued. It drains with end of stream only if
        // setup succeeded, then releases everything.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoEncoder != null && eglSurface != EGL14.EGL_NO_SURFACE) {
                    makeCurrent();
                    videoEncoder.drainEncoder(true);
                }
                releaseOnThread();
            }
        });
        // quitSafely lets the queued tasks, including this final one, run before the looper ends.
        // The next startRecording joins this thread.
        thread.quitSafely();
        handler = null;
    }

    private boolean setUpEgl(EGLContext sharedContext) {
        // Each failure returns false and leaves the handles made so far for releaseOnThread to
        // free.
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            return false;
        }
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for one config with 8-bit RGB, GLES 2 and the recordable flag; finding none counts
        // as failure.
        if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] == 0) {
            return false;
        }
        int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
        // Sharing the renderer's context lets this context sample the texture ids that the
        // renderer passes to frameAvailable.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0],
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
            eglContext = EGL14.EGL_NO_CONTEXT;
            return false;
        }
        int[] surfaceAttribs = { EGL14.EGL_NONE };
        // The window surface wraps the encoder's input surface, so each swap hands one frame to
        // the encoder.
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0],
                videoEncoder.getInputSurface(), surfaceAttribs, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            eglSurface = EGL14.EGL_NO_SURFACE;
            return false;
        }
        // Shaders can only be compiled and linked while a context is current.
        makeCurrent();
        program = buildProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (program == 0) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
            return false;
        }
        aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
        uBright = GLES20.glGetUniformLocation(program, "uBright");
        quad = floatBuffer(QUAD);
        quadTex = floatBuffer(QUAD_TEX);
        return true;
    }

    private void makeCurrent() {
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    private void draw(int textureId, float[] texMatrix) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
        // When an effect is set, the lift is beauty / 10. For example, beauty 2 adds 0.2 to each
        // RGB channel, and the shader clamps the result to 1.0. Effect type 0 adds nothing.
        GLES20.glUniform1f(uBright, effectType != 0 ? beauty * 0.1f : 0f);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, quadTex);
        // Four vertices drawn as a strip cover the whole viewport. The texture is unbound
        // afterwards.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    private void releaseOnThread() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Deleting the program needs the context to be current, and making it current needs a
            // valid surface.
            if (program != 0 && eglSurface != EGL14.EGL_NO_SURFACE) {
                makeCurrent();
                GLES20.glDeleteProgram(program);
            }
            // Unbound before the surface and context are destroyed, so that neither is current on
            // this thread.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
        }
        // The handles are reset so that later tasks see EGL_NO_SURFACE and return. This also works
        // after a partial setup, because each handle is checked before it is destroyed.
        eglSurface = EGL14.EGL_NO_SURFACE;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        program = 0;
        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
    }

    /** Compiles and links a GL program from the two shaders; 0 when either fails (logged). */
    public static int buildProgram(String vertexShader, String fragmentShader) {
        int vs = compile(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (vs == 0 || fs == 0) {
            return 0;
        }
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        // The shaders are deleted after linking; GL keeps them until the program itself is
        // deleted.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            Log.e(TAG, "TextureEncoder: link failed: " + GLES20.glGetProgramInfoLog(p));
            GLES20.glDeleteProgram(p);
            return 0;
        }
        return p;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // Returns 0 on failure, which makes buildProgram return 0 as well.
        if (compiled[0] == 0) {
            Log.e(TAG, "TextureEncoder: shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** A direct float buffer holding the values, for GL vertex attributes. */
    public static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, in native byte order as GL reads it. The position is reset to 0 so
        // that GL starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
