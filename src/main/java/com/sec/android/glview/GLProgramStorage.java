package com.sec.android.glview;

import android.opengl.GLES20;
import android.util.Log;
import android.util.SparseIntArray;

/**
 * The shader programs of the GL toolkit, compiled once per GL context and shared by id.
 * GLContext adds 1001 to 1008 when the surface is created; getProgram compiles a missing one on
 * demand. All programs take the same attribute and uniform names (a_position, a_texCoord,
 * u_mvpMatrix, u_texture, u_color, u_alpha), so one draw routine serves them all (GLUtil).
 */
public class GLProgramStorage {
	private static final String TAG = "GLProgramStorage";

	/** A texture, scaled by alpha. */
	public static final int PROGRAM_TEXTURE = 1001;
	/** A flat colour, scaled by alpha. */
	public static final int PROGRAM_COLOR = 1002;
	/** A texture whose colour is replaced by u_color, keeping the texture's alpha (tint). */
	public static final int PROGRAM_TINT = 1003;
	/** An external (camera) texture. */
	public static final int PROGRAM_EXTERNAL_TEXTURE = 1004;
	/** A texture drawn in grey, for dimmed content. */
	public static final int PROGRAM_GRAY_TEXTURE = 1005;
	/** An NV21 frame from two textures: Y (luminance) in u_texture, VU in u_texture2. */
	public static final int PROGRAM_NV21 = 1006;
	/** A flat colour cut to the ellipse inscribed in the quad (ripples, round markers). */
	public static final int PROGRAM_CIRCLE_COLOR = 1007;
	/** A texture cut to the ellipse inscribed in the quad (round thumbnails). */
	public static final int PROGRAM_CIRCLE_TEXTURE = 1008;

	private static GLProgramStorage sInstance = null;

	private final SparseIntArray mPrograms = new SparseIntArray();

	private static final String VERTEX_SHADER =
			"uniform mat4 u_mvpMatrix;\n"
			+ "attribute vec4 a_position;\n"
			+ "attribute vec2 a_texCoord;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = u_mvpMatrix * a_position;\n"
			+ "  v_texCoord = a_texCoord;\n"
			+ "}\n";

	private static final String FRAGMENT_HEADER =
			"precision mediump float;\n"
			+ "varying vec2 v_texCoord;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform sampler2D u_texture2;\n"
			+ "uniform vec4 u_color;\n"
			+ "uniform float u_alpha;\n";

	private static final String CIRCLE_TEST =
			"  vec2 d = v_texCoord - vec2(0.5, 0.5);\n"
			+ "  if (dot(d, d) > 0.25) discard;\n";

	private GLProgramStorage() {
	}

	public static synchronized GLProgramStorage getInstance() {
		if (sInstance == null) {
			sInstance = new GLProgramStorage();
		}
		return sInstance;
	}

	/**
	 * Forgets the programs (the GL context that held them is gone); the next getInstance starts
	 * afresh.
	 */
	public static synchronized void releaseInstance(GLProgramStorage storage) {
		if (storage != null) {
			storage.mPrograms.clear();
		}
		if (sInstance == storage) {
			sInstance = null;
		}
	}

	/** Compiles and links the program with the given id, unless it is there already. */
	public synchronized void addProgram(int id) {
		if (mPrograms.indexOfKey(id) >= 0) {
			return;
		}
		String fragment = getFragmentShader(id);
		if (fragment == null) {
			Log.e(TAG, "addProgram: unknown program id " + id);
			return;
		}
		mPrograms.put(id, createProgram(VERTEX_SHADER, fragment));
	}

	/** The GL name of a program (0 if it failed to build). */
	public synchronized int getProgram(int id) {
		if (mPrograms.indexOfKey(id) < 0) {
			addProgram(id);
		}
		return mPrograms.get(id, 0);
	}

	private static String getFragmentShader(int id) {
		switch (id) {
		case PROGRAM_TEXTURE:
			return FRAGMENT_HEADER
					+ "void main() {\n"
					+ "  gl_FragColor = texture2D(u_texture, v_texCoord) * u_alpha;\n"
					+ "}\n";
		case PROGRAM_COLOR:
			return FRAGMENT_HEADER
					+ "void main() {\n"
					+ "  gl_FragColor = vec4(u_color.rgb * u_color.a, u_color.a) * u_alpha;\n"
					+ "}\n";
		case PROGRAM_TINT:
			return FRAGMENT_HEADER
					+ "void main() {\n"
					+ "  float a = texture2D(u_texture, v_texCoord).a * u_color.a;\n"
					+ "  gl_FragColor = vec4(u_color.rgb * a, a) * u_alpha;\n"
					+ "}\n";
		case PROGRAM_EXTERNAL_TEXTURE:
			return "#extension GL_OES_EGL_image_external : require\n"
					+ "precision mediump float;\n"
					+ "varying vec2 v_texCoord;\n"
					+ "uniform samplerExternalOES u_texture;\n"
					+ "uniform float u_alpha;\n"
					+ "void main() {\n"
					+ "  gl_FragColor = texture2D(u_texture, v_texCoord) * u_alpha;\n"
					+ "}\n";
		case PROGRAM_GRAY_TEXTURE:
			return FRAGMENT_HEADER
					+ "void main() {\n"
					+ "  vec4 c = texture2D(u_texture, v_texCoord);\n"
					+ "  float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
					+ "  gl_FragColor = vec4(g, g, g, c.a) * u_alpha;\n"
					+ "}\n";
		case PROGRAM_NV21:
			return FRAGMENT_HEADER
					+ "void main() {\n"
					+ "  float y = texture2D(u_texture, v_texCoord).r;\n"
					+ "  vec4 vu = texture2D(u_texture2, v_texCoord);\n"
					+ "  float v = vu.r - 0.5;\n"
					+ "  float u = vu.a - 0.5;\n"
					+ "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0) * u_alpha;\n"
					+ "}\n";
		case PROGRAM_CIRCLE_COLOR:
			return FRAGMENT_HEADER
					+ "void main() {\n"
					+ CIRCLE_TEST
					+ "  gl_FragColor = vec4(u_color.rgb * u_color.a, u_color.a) * u_alpha;\n"
					+ "}\n";
		case PROGRAM_CIRCLE_TEXTURE:
			return FRAGMENT_HEADER
					+ "void main() {\n"
					+ CIRCLE_TEST
					+ "  gl_FragColor = texture2D(u_texture, v_texCoord) * u_alpha;\n"
					+ "}\n";
		default:
			return null;
		}
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		if (shader == 0) {
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (vertexShader == 0 || fragmentShader == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		if (program == 0) {
			return 0;
		}
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		if (linked[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}
}
