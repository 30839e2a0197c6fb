/*
 * Stand-in for com.galmeto.engine.live.lib.KKImage, the GL camera-preview renderer of the push
 * engine, which is not available. Written from PreviewEngine's calls only. It keeps the
 * GLSurfaceView, the camera and the filter; it runs the camera preview into a SurfaceTexture and
 * draws that texture on the GLSurfaceView (rotated and flipped, without the filter's effect), and
 * hands every preview frame to the push engine: the NV21 bytes to PushEngine.pushVideoData while
 * pushing, and in push mode 2 the camera texture to the engine's TextureEncoder.
 */
package com.galmeto.engine.live.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import com.galmeto.engine.push.PushEngine;
import com.galmeto.engine.push.TextureEncoder;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class KKImage {
    private static final String TAG = "PushEngine";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    // triangle strip: bottom-left, bottom-right, top-left, top-right
    private static final float[] QUAD = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };

    private final Context context;
    private GLSurfaceView glView;
    private volatile Camera camera;
    private int cameraId;
    private int aspectRatio;
    private KKImageFilter filter = new KKImageFilter();
    private volatile PushEngine pushEngine;

    private volatile Rotation rotation = Rotation.NORMAL;
    private volatile boolean flipHorizontal = false;
    private volatile boolean flipVertical = false;

    // the camera's output before the GL surface exists (API 26+, detached from any GL context)
    private SurfaceTexture placeholder;
    private final Renderer renderer = new Renderer();

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            PushEngine engine = pushEngine;
            if (data != null && engine != null && engine.getPushStatus() == 1) {
                engine.pushVideoData(data, System.currentTimeMillis());
            }
        }
    };

    public KKImage(Context context) {
        this.context = context;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glView = view;
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Starts the preview of camera (opened by the caller) and sends its frames to the push engine.
     */
    public void setUpCamera(Camera camera, int cameraId, int aspectRatio, boolean flipHorizontal,
            boolean flipVertical, Context context) {
        this.camera = camera;
        this.cameraId = cameraId;
        this.aspectRatio = aspectRatio;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        camera.setPreviewCallback(previewCallback);
        if (glView != null && renderer.surfaceTexture != null) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.attachCamera();
                }
            });
        } else if (Build.VERSION.SDK_INT >= 26) {
            // the GL surface is not there yet: preview into a detached texture until it is
            releasePlaceholder();
            placeholder = new SurfaceTexture(false);
            try {
                camera.setPreviewTexture(placeholder);
                camera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "KKImage: cannot start the camera preview", e);
            }
        }
        // below API 26 the preview starts once the GL surface is created
    }

    public void setFilter(KKImageFilter filter) {
        this.filter = filter;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public void setPushEngine(PushEngine pushEngine) {
        this.pushEngine = pushEngine;
        if (pushEngine != null) {
            pushEngine.setVideoRotate(rotation.asInt());
        }
    }

    /**
     * Rotation of the drawn picture; it is also the rotation the engine applies to pushed frames.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        PushEngine engine = pushEngine;
        if (engine != null) {
            engine.setVideoRotate(rotation.asInt());
        }
    }

    private synchronized void releasePlaceholder() {
        if (placeholder != null) {
            placeholder.release();
            placeholder = null;
        }
    }

    /**
     * Texture coordinates of the four QUAD corners for the current rotation and flips.
     */
    private float[] texCoords() {
        float[] coords = new float[8];
        for (int i = 0; i < 4; i++) {
            float u = (QUAD[i * 2] + 1f) / 2f;
            float v = (QUAD[i * 2 + 1] + 1f) / 2f;
            if (flipHorizontal) {
                u = 1f - u;
            }
            if (flipVertical) {
                v = 1f - v;
            }
            float s;
            float t;
            switch (rotation) {
                case ROTATION_90:
                    s = 1f - v;
                    t = u;
                    break;
                case ROTATION_180:
                    s = 1f - u;
                    t = 1f - v;
                    break;
                case ROTATION_270:
                    s = v;
                    t = 1f - u;
                    break;
                default:
                    s = u;
                    t = v;
                    break;
            }
            coords[i * 2] = s;
            coords[i * 2 + 1] = t;
        }
        return coords;
    }

    private class Renderer implements GLSurfaceView.Renderer {
        private int texture;
        private volatile SurfaceTexture surfaceTexture;
        private final float[] texMatrix = new float[16];
        private int program;
        private int aPosition;
        private int aTexCoord;
        private int uTexMatrix;
        private final FloatBuffer quad = TextureEncoder.floatBuffer(QUAD);
        private final FloatBuffer quadTex = TextureEncoder.floatBuffer(new float[8]);

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            program = TextureEncoder.buildProgram(TextureEncoder.VERTEX_SHADER, FRAGMENT_SHADER);
            aPosition = GLES20.glGetAttribLocation(program, "aPosition");
            aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");

            SurfaceTexture old = surfaceTexture;
            surfaceTexture = new SurfaceTexture(texture);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture st) {
                    if (glView != null) {
                        glView.requestRender();
                    }
                }
            });
            attachCamera();
            if (old != null) {
                old.release();
            }
        }

        /**
         * Moves the camera preview onto this renderer's texture. Runs on the GL thread.
         */
        void attachCamera() {
            Camera c = camera;
            if (c == null || surfaceTexture == null) {
                return;
            }
            try {
                c.stopPreview();
                c.setPreviewTexture(surfaceTexture);
                c.setPreviewCallback(previewCallback);
                c.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "KKImage: cannot start the camera preview", e);
            }
            releasePlaceholder();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            SurfaceTexture st = surfaceTexture;
            if (st == null || program == 0) {
                return;
            }
            st.updateTexImage();
            st.getTransformMatrix(texMatrix);

            quadTex.put(texCoords()).position(0);
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
            GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
            GLES20.glEnableVertexAttribArray(aPosition);
            GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, quad);
            GLES20.glEnableVertexAttribArray(aTexCoord);
            GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, quadTex);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(aPosition);
            GLES20.glDisableVertexAttribArray(aTexCoord);

            // push mode 2: the engine encodes the camera texture itself
            PushEngine engine = pushEngine;
            TextureEncoder encoder = engine != null ? engine.getTextureEncoder() : null;
            if (encoder != null && engine.getPushStatus() == 1) {
                if (!encoder.isRecording()) {
                    encoder.startRecording(engine, EGL14.eglGetCurrentContext());
                }
                encoder.frameAvailable(texture, texMatrix, st.getTimestamp());
            }
        }
    }
}
