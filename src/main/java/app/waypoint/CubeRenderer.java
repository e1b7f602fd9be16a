/*
 * Renders a cube with fixed-function OpenGL ES: setup enables depth testing and lighting, resizing
 * sets a perspective projection, and each frame rotates the model view by the three angle fields
 * and draws six faces. model.target must hold a FloatBuffer of at least 24 vertices of three
 * floats, four per face, drawn as triangle strips with one normal per face.
 */
package app.waypoint;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.mapview.MultiHandler;

public final class CubeRenderer implements GLSurfaceView.Renderer {
	public MultiHandler model;
	public float angleX;
	public float angleY;
	public float angleZ;

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(16640);
		gl.glMatrixMode(5888);
		gl.glLoadIdentity();
		gl.glTranslatef(0.0f, 0.0f, -3.0f);
		// angleX turns about the negative Y axis, angleY about negative Z and angleZ about
		// negative X.
		gl.glRotatef(angleX, 0.0f, -1.0f, 0.0f);
		gl.glRotatef(angleY, 0.0f, 0.0f, -1.0f);
		gl.glRotatef(angleZ, -1.0f, 0.0f, 0.0f);
		MultiHandler model = this.model;
		gl.glEnableClientState(32884);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, (FloatBuffer) model.target);
		gl.glNormal3f(0.0f, 0.0f, 1.0f);
		gl.glColor4f(1.0f, 0.0f, 0.0f, 0.0f);
		gl.glDrawArrays(5, 0, 4);
		gl.glNormal3f(0.0f, 0.0f, -1.0f);
		gl.glDrawArrays(5, 4, 4);
		gl.glNormal3f(-1.0f, 0.0f, 0.0f);
		gl.glDrawArrays(5, 8, 4);
		gl.glNormal3f(1.0f, 0.0f, 0.0f);
		gl.glDrawArrays(5, 12, 4);
		gl.glNormal3f(0.0f, 1.0f, 0.0f);
		gl.glDrawArrays(5, 16, 4);
		gl.glNormal3f(0.0f, -1.0f, 0.0f);
		gl.glDrawArrays(5, 20, 4);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(5889);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 30.0f, (float) w / (float)h, 0.6f, 50.0f);
		gl.glClearColor(0.1882353f, 0.1882353f, 0.1882353f, 0.0f);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glEnable(2929);
		gl.glDepthFunc(515);
		gl.glEnable(2896);
		gl.glEnable(16384);
	}
}
