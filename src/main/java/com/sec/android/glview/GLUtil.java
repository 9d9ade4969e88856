package com.sec.android.glview;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Orientation and event helpers of the GL toolkit, and the draw routines its views share: a
 * textured or coloured quad, and coloured lines or polygons, through GLProgramStorage's programs.
 */
public class GLUtil {

	private static final float[] QUAD = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };
	private static final FloatBuffer QUAD_BUFFER = toBuffer(QUAD);

	private GLUtil() {
	}

	/**
	 * The largest power of two by which the source side can be divided and still be at least the
	 * target side. Example: 3464 against 1247 gives 2 (1732 still fits, 866 does not).
	 */
	public static int calculateSampleSize(int sourceSize, int targetSize) {
		int sampleSize = 1;
		if (sourceSize <= 0 || targetSize <= 0) {
			return sampleSize;
		}
		while (sourceSize / (sampleSize * 2) >= targetSize) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * GL orientation (0..3, quarter turns clockwise of the landscape layout) for a display
	 * rotation (Surface.ROTATION_*, or degrees). ROTATION_90, the landscape the screen is laid out
	 * in, gives 0; ROTATION_0 gives 3, ROTATION_180 1, ROTATION_270 2.
	 */
	public static int getGLOrientationByDisplayOrientation(int displayOrientation) {
		int rotation = displayOrientation > 3 ? Math.round(displayOrientation / 90f) % 4 : displayOrientation;
		return (rotation + 3) % 4;
	}

	/**
	 * GL orientation for a device orientation in degrees (OrientationEventListener): 270, the
	 * landscape the screen is laid out in, gives 0; 0 gives 3, 180 gives 1, 90 gives 2.
	 */
	public static int getGLOrientationBySystemOrientation(int degree) {
		int rotation = Math.round(((degree % 360 + 360) % 360) / 90f) % 4;
		return (7 - rotation) % 4;
	}

	/**
	 * A copy of the event with its point moved into the landscape layout of the GL screen. In
	 * landscape (90, 270) the window has that layout already; in portrait it is turned a quarter
	 * against it.
	 */
	public static MotionEvent getTransformedEventByScreenOrientation(MotionEvent event, int orientation,
			int screenWidth, int screenHeight) {
		if (event == null) {
			return null;
		}
		MotionEvent transformed = MotionEvent.obtain(event);
		float x = event.getX();
		float y = event.getY();
		switch (orientation) {
		case 0:
			transformed.setLocation(y, screenHeight - x);
			break;
		case 180:
			transformed.setLocation(screenWidth - y, x);
			break;
		default:
			break;
		}
		return transformed;
	}

	/* ---------------------------------------------------------------- drawing */

	static FloatBuffer toBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	private static void setColorUniforms(int program, int color, float alpha) {
		GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "u_color"), Color.red(color) / 255f,
				Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_alpha"), alpha);
	}

	/**
	 * Draws the rectangle (x, y, width, height) of a view's space, given the view's matrix, with
	 * one of GLProgramStorage's programs: textured with texture (and texture2 for NV21) or filled
	 * with color (ARGB), times alpha.
	 */
	public static void drawQuad(GLContext glContext, int programId, float[] matrix, float x, float y, float width,
			float height, int texture, int texture2, int color, float alpha) {
		GLProgramStorage storage = glContext.getProgramStorage();
		if (storage == null) {
			return;
		}
		int program = storage.getProgram(programId);
		float[] model = new float[16];
		Matrix.setIdentityM(model, 0);
		Matrix.translateM(model, 0, x, y, 0f);
		Matrix.scaleM(model, 0, width, height, 1f);
		float[] mv = new float[16];
		Matrix.multiplyMM(mv, 0, matrix, 0, model, 0);
		float[] mvp = new float[16];
		Matrix.multiplyMM(mvp, 0, glContext.getProjMatrix(), 0, mv, 0);

		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_mvpMatrix"), 1, false, mvp, 0);
		setColorUniforms(program, color, alpha);
		if (texture != 0) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(programId == GLProgramStorage.PROGRAM_EXTERNAL_TEXTURE
					? GLContext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, texture);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_texture"), 0);
		}
		if (texture2 != 0) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_texture2"), 1);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		}
		int position = GLES20.glGetAttribLocation(program, "a_position");
		int texCoord = GLES20.glGetAttribLocation(program, "a_texCoord");
		QUAD_BUFFER.position(0);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD_BUFFER);
		GLES20.glEnableVertexAttribArray(position);
		QUAD_BUFFER.position(0);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, QUAD_BUFFER);
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(texCoord);
	}

	/**
	 * Draws points (x0, y0, x1, y1, ...) of a view's space in a flat colour: mode is
	 * GL_LINES, GL_LINE_LOOP, GL_LINE_STRIP or GL_TRIANGLE_FAN/STRIP.
	 */
	public static void drawShape(GLContext glContext, float[] matrix, float[] points, int mode, int color,
			float alpha, float lineWidth) {
		GLProgramStorage storage = glContext.getProgramStorage();
		if (storage == null || points == null || points.length < 4) {
			return;
		}
		int program = storage.getProgram(GLProgramStorage.PROGRAM_COLOR);
		float[] mvp = new float[16];
		Matrix.multiplyMM(mvp, 0, glContext.getProjMatrix(), 0, matrix, 0);
		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_mvpMatrix"), 1, false, mvp, 0);
		setColorUniforms(program, color, alpha);
		if (lineWidth > 0f) {
			GLES20.glLineWidth(lineWidth);
		}
		int position = GLES20.glGetAttribLocation(program, "a_position");
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, toBuffer(points));
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glDrawArrays(mode, 0, points.length / 2);
		GLES20.glDisableVertexAttribArray(position);
	}
}
