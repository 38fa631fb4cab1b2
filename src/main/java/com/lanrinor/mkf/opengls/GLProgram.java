package com.lanrinor.mkf.opengls;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES2 program that draws one I420 frame: the Y, U and V planes are uploaded as three luminance
 * textures and turned into RGB in the fragment shader. buildProgram, buildTextures and drawFrame
 * run on the GL thread; setVertices makes no GL call, so any thread may use it.
 */
public class GLProgram {

    /**
     * The program id and its built flag are static: releaseGL deletes the program and clears both,
     * and the next onSurfaceCreated builds a new one.
     */
    public static int _program;
    public static boolean isProgBuilt = false;

    /**
     * Triangle strip over the whole surface: bottom-left, bottom-right, top-left, top-right.
     */
    public static float[] FULL_SCREEN_VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    /**
     * Texture coordinates in the same corner order. Row 0 of a plane is the top of the picture.
     */
    private static final float[] COORD_VERTICES = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n"
                    + "attribute vec2 a_texCoord;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  gl_Position = vPosition;\n"
                    + "  tc = a_texCoord;\n"
                    + "}\n";

    // BT.601 YUV to RGB.
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D tex_y;\n"
                    + "uniform sampler2D tex_u;\n"
                    + "uniform sampler2D tex_v;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  float y = texture2D(tex_y, tc).r;\n"
                    + "  float u = texture2D(tex_u, tc).r - 0.5;\n"
                    + "  float v = texture2D(tex_v, tc).r - 0.5;\n"
                    + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
                    + "}\n";

    private int _positionHandle = -1, _coordHandle = -1;
    private int _yhandle = -1, _uhandle = -1, _vhandle = -1;
    private int _ytid = -1, _utid = -1, _vtid = -1;
    private int _video_width = -1, _video_height = -1;

    private volatile FloatBuffer _vertice_buffer;
    private final FloatBuffer _coord_buffer;

    /**
     * @param position place of the picture on the surface; 0, the only one used, is the whole
     *                 surface
     */
    public GLProgram(int position) {
        setVertices(FULL_SCREEN_VERTICES);
        _coord_buffer = toFloatBuffer(COORD_VERTICES);
    }

    public boolean isProgramBuilt() {
        return isProgBuilt;
    }

    /**
     * Compiles and links the shaders in the current GL context. Textures of an earlier context are
     * forgotten, so buildTextures makes new ones.
     */
    public void buildProgram() {
        _program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        _positionHandle = GLES20.glGetAttribLocation(_program, "vPosition");
        _coordHandle = GLES20.glGetAttribLocation(_program, "a_texCoord");
        _yhandle = GLES20.glGetUniformLocation(_program, "tex_y");
        _uhandle = GLES20.glGetUniformLocation(_program, "tex_u");
        _vhandle = GLES20.glGetUniformLocation(_program, "tex_v");
        _ytid = _utid = _vtid = -1;
        _video_width = _video_height = -1;
        isProgBuilt = true;
    }

    /**
     * Uploads the planes of a width x height I420 frame: y is width x height, u and v are
     * width/2 x height/2. The textures are (re)made when the size changes.
     */
    public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        boolean videoSizeChanged = (width != _video_width || height != _video_height);
        if (videoSizeChanged) {
            _video_width = width;
            _video_height = height;
        }
        if (_ytid < 0 || videoSizeChanged) {
            if (_ytid >= 0) {
                GLES20.glDeleteTextures(3, new int[]{_ytid, _utid, _vtid}, 0);
            }
            int[] textures = new int[3];
            GLES20.glGenTextures(3, textures, 0);
            _ytid = textures[0];
            _utid = textures[1];
            _vtid = textures[2];
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        uploadPlane(_ytid, y, _video_width, _video_height);
        uploadPlane(_utid, u, _video_width / 2, _video_height / 2);
        uploadPlane(_vtid, v, _video_width / 2, _video_height / 2);
    }

    public void drawFrame() {
        GLES20.glUseProgram(_program);
        FloatBuffer vertices = _vertice_buffer;
        GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(_positionHandle);
        GLES20.glVertexAttribPointer(_coordHandle, 2, GLES20.GL_FLOAT, false, 8, _coord_buffer);
        GLES20.glEnableVertexAttribArray(_coordHandle);

        bindPlane(GLES20.GL_TEXTURE0, _ytid, _yhandle, 0);
        bindPlane(GLES20.GL_TEXTURE1, _utid, _uhandle, 1);
        bindPlane(GLES20.GL_TEXTURE2, _vtid, _vhandle, 2);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_coordHandle);
    }

    /**
     * Sets the 4 corners (x,y pairs, strip order as FULL_SCREEN_VERTICES) used by the next draw.
     */
    public void setVertices(float[] vertices) {
        _vertice_buffer = toFloatBuffer(vertices);
    }

    private void bindPlane(int unit, int texture, int sampler, int index) {
        GLES20.glActiveTexture(unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(sampler, index);
    }

    private void uploadPlane(int texture, ByteBuffer data, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Utils.LOGD("Could not link program: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Utils.LOGD("Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
