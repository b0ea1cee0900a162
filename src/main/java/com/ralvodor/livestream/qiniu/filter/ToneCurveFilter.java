/*
 * Applies per-channel tone curves, read from a binary curve stream, to an external texture. The
 * constructor reads four curves (combined, red, green, blue) and turns each into a 256-entry table
 * of offsets from the identity using a natural cubic spline. It also creates a 2D texture for
 * these tables. Each draw rebuilds a 256 by 1 RGBA lookup texture from the tables and binds it on
 * unit 1 for the toneCurveTexture sampler, while the base class binds the frame on unit 0.
 */
package com.ralvodor.livestream.qiniu.filter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.ralvodor.livestream.R;
import com.ralvodor.livestream.qiniu.gl.GlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ToneCurveFilter extends PassThroughFilter {
	private final int textureId;
	/**
	 * Assigned in onInit during the superclass constructor, so it carries no initializer.
	 */
	protected int toneCurveHandle;

	private PointF[] rgbCurve;
	private PointF[] redCurve;
	private PointF[] greenCurve;
	private PointF[] blueCurve;

	private ArrayList<Float> rgbLut;
	private ArrayList<Float> redLut;
	private ArrayList<Float> greenLut;
	private ArrayList<Float> blueLut;

	public ToneCurveFilter(Context context, InputStream curveFile) {
		super(context);

		// Curves must be read before the setters, which build each lookup table from the curve
		// fields just filled.
		readCurves(curveFile);

		setRgbCurve(rgbCurve);
		setRedCurve(redCurve);
		setGreenCurve(greenCurve);
		setBlueCurve(blueCurve);

		textureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D);
	}

	@Override
	protected int createProgram(Context context) {
		return GlUtil.createProgram(context, R.raw.vertex_shader, R.raw.fragment_shader_ext_tone_curve);
	}

	@Override
	protected void onInit() {
		super.onInit();
		toneCurveHandle = GLES20.glGetUniformLocation(program, "toneCurveTexture");
	}

	@Override
	protected void onBindTexture(int textureId) {
		super.onBindTexture(textureId);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
		GLES20.glUniform1i(toneCurveHandle, 1);
		// The lookup texture is rebuilt and uploaded on every draw, and only once all four tables
		// cover the 256 input levels; otherwise nothing is uploaded.
		if (redLut.size() >= 256 && greenLut.size() >= 256 && blueLut.size() >= 256 && rgbLut.size() >= 256) {

			byte[] pixels = new byte[256 * 4];

			for (int i = 0, n = 256; i < n; ++i) {
				// Each channel's output is the input level plus its own offset plus the combined
				// offset, clamped to 0..255: with level 100, red offset 20 and combined offset 10,
				// the red byte is 130.
				pixels[i * 4 + 0] = (byte) ((int) Math.min(Math.max(i + redLut.get(i) + rgbLut.get(i), 0.0f), 255.0f) & 0xFF);
				pixels[i * 4 + 1] = (byte) ((int) Math.min(Math.max(i + greenLut.get(i) + rgbLut.get(i), 0.0f), 255.0f) & 0xFF);
				pixels[i * 4 + 2] = (byte) ((int) Math.min(Math.max(i + blueLut.get(i) + rgbLut.get(i), 0.0f), 255.0f) & 0xFF);
				pixels[i * 4 + 3] = (byte) 255;
			}
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
					ByteBuffer.wrap(pixels));
		}
	}

	@Override
	protected void setVertexAttributes(float[] mvpMatrix, FloatBuffer posCoordBuffer, int posCoordCount, int posCoordStride,
									   FloatBuffer texCoordBuffer, int texCoordStride) {
		super.setVertexAttributes(mvpMatrix, posCoordBuffer, posCoordCount, posCoordStride, texCoordBuffer, texCoordStride);
	}

	@Override
	protected void disableAttributes() {
		super.disableAttributes();
	}

	@Override
	protected void unbindTexture() {
		super.unbindTexture();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	private short readShort(InputStream stream) throws IOException {
		// Combines two bytes high byte first, so bytes 0x01 0x02 give 258.
		return (short) (stream.read() << 8 | stream.read());
	}

	private void readCurves(InputStream curveFile) {
		try {
			readShort(curveFile); // first value is not used
			short totalCurves = readShort(curveFile);

			ArrayList<PointF[]> curves = new ArrayList<PointF[]>(totalCurves);

			for (int i = 0; i < totalCurves; ++i) {
				// Each curve is stored as a point count followed by that many (y, x) pairs of
				// shorts, each divided by 255 to give 0..1 coordinates.
				short pointCount = readShort(curveFile); // Number of points in this curve
				PointF[] points = new PointF[pointCount];

				for (int j = 0; j < pointCount; ++j) {
					short y = readShort(curveFile);
					short x = readShort(curveFile);

					points[j] = new PointF(x * (1.0f / 255.0f), y * (1.0f / 255.0f));
				}

				curves.add(points);
			}
			// The stream is closed only on success; on an IOException the curve fields keep their
			// earlier values.
			curveFile.close();

			// The first four curves map to the combined, red, green and blue channels in that
			// order; with fewer than four, get throws IndexOutOfBoundsException.
			rgbCurve = curves.get(0);
			redCurve = curves.get(1);
			greenCurve = curves.get(2);
			blueCurve = curves.get(3);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setRgbCurve(PointF[] rgbCurve) {
		this.rgbCurve = rgbCurve;
		rgbLut = buildLut(this.rgbCurve);
	}

	public void setRedCurve(PointF[] redCurve) {
		this.redCurve = redCurve;
		redLut = buildLut(this.redCurve);
	}

	public void setGreenCurve(PointF[] greenCurve) {
		this.greenCurve = greenCurve;
		greenLut = buildLut(this.greenCurve);
	}

	public void setBlueCurve(PointF[] blueCurve) {
		this.blueCurve = blueCurve;
		blueLut = buildLut(this.blueCurve);
	}

	private ArrayList<Float> buildLut(PointF[] curve) {
		if (curve == null || curve.length <= 0) {
			return null;
		}
		// Sorting a clone keeps the caller's array order intact while the spline gets control
		// points in ascending x.
		PointF[] curveCopy = curve.clone();
		Arrays.sort(curveCopy, new Comparator<PointF>() {
			@Override
			public int compare(PointF left, PointF right) {
				return left.x < right.x ? -1 : left.x > right.x ? 1 : 0;
			}
		});

		Point[] points = new Point[curveCopy.length];

		for (int i = 0; i < curve.length; ++i) {
			PointF f = curveCopy[i];
			points[i] = new Point((int) (f.x * 255), (int) (f.y * 255));
		}

		ArrayList<Point> curvePoints = interpolateCurve(points);

		// Levels below the first control x are mapped to 0 and levels after the last computed x to
		// 255, so the table spans all 256 levels.
		Point first = curvePoints.get(0);
		if (first.x > 0) {
			for (int i = first.x - 1; i >= 0; --i) {
				curvePoints.add(0, new Point(i, 0));
			}
		}

		Point last = curvePoints.get(curvePoints.size() - 1);
		if (last.x < 255) {
			for (int i = last.x + 1; i <= 255; ++i) {
				curvePoints.add(new Point(i, 255));
			}
		}

		ArrayList<Float> preparedLut = new ArrayList<Float>(curvePoints.size());
		for (Point point : curvePoints) {

			Point origPoint = new Point(point.x, point.x);

			// The distance between (x, x) and (x, y) is |y - x|, negated when y is below x, so
			// each entry is simply y - x: a point (100, 120) stores 20.
			float distance = (float) Math
					.sqrt(Math.pow(origPoint.x - point.x, 2.0) + Math.pow(origPoint.y - point.y, 2.0));
			if (origPoint.y > point.y) {
				distance = -distance;
			}

			preparedLut.add(distance);
		}

		return preparedLut;
	}

	private ArrayList<Point> interpolateCurve(Point[] points) {
		ArrayList<Double> derSecond = solveSplineDerivatives(points);

		int n = derSecond.size(); // One second derivative per control point
		if (n < 1) {
			return null;
		}
		double[] y2 = new double[n];
		for (int i = 0; i < n; ++i) {
			y2[i] = derSecond.get(i);
		}

		ArrayList<Point> curve = new ArrayList<Point>(n + 1);

		for (int i = 0; i < (n - 1); ++i) {
			Point cur = points[i];
			Point next = points[i + 1];

			for (int x = cur.x; x < next.x; ++x) {
				double t = (double) (x - cur.x) / (next.x - cur.x);

				double a = 1.0 - t;
				double b = t;
				double h = next.x - cur.x;

				// Cubic spline evaluation from the two end values and their second derivatives;
				// with straight-line control points such as (0, 0) and (255, 255), both
				// derivatives are 0 and y equals x.
				double y = a * cur.y + b * next.y + (h * h / 6.0) * ((a * a * a - a) * y2[i] + (b * b * b - b) * y2[i + 1]);

				if (y > 255.0) {
					y = 255.0;
				} else if (y < 0.0) {
					y = 0.0;
				}

				curve.add(new Point(x, (int) Math.round(y)));
			}
		}

		// If the last point is (255, 255) it doesn't get added
		if (curve.size() == 255) {
			curve.add(points[points.length - 1]);
		}
		return curve;
	}

	private ArrayList<Double> solveSplineDerivatives(Point[] points) {
		int n = points.length;
		if (n <= 1) {
			return null;
		}
		double[][] matrix = new double[n][3];
		double[] result = new double[n];
		// The first and last rows pin the second derivative to 0 at both ends, giving a natural
		// spline.
		matrix[0][1] = 1;
		matrix[0][0] = 0;
		matrix[0][2] = 0;

		for (int i = 1; i < n - 1; ++i) {
			Point p1 = points[i - 1];
			Point p2 = points[i];
			Point p3 = points[i + 1];

			// Row i of the tridiagonal system relates the second derivatives at points i-1, i and
			// i+1 to the change in slope across point i; column 0 is below the diagonal, column 1
			// the diagonal and column 2 above it.
			matrix[i][0] = (double) (p2.x - p1.x) / 6.0;
			matrix[i][1] = (double) (p3.x - p1.x) / 3.0;
			matrix[i][2] = (double) (p3.x - p2.x) / 6.0;
			// Control points need distinct x values, because each slope divides by the x gap
			// between neighbours.
			result[i] = (double) (p3.y - p2.y) / (p3.x - p2.x) - (double) (p2.y - p1.y) / (p2.x - p1.x);
		}

		result[0] = 0.0;
		result[n - 1] = 0.0;

		matrix[n - 1][1] = 1;
		matrix[n - 1][0] = 0;
		matrix[n - 1][2] = 0;

		// solving pass1 (up->down)
		for (int i = 1; i < n; ++i) {
			// Forward elimination clears the below-diagonal entries row by row, carrying each
			// multiple into the diagonal and the right-hand side.
			double k = matrix[i][0] / matrix[i - 1][1];
			matrix[i][1] -= k * matrix[i - 1][2];
			matrix[i][0] = 0;
			result[i] -= k * result[i - 1];
		}
		// solving pass2 (down->up)
		for (int i = n - 2; i >= 0; --i) {
			// Backward elimination clears the above-diagonal entries, leaving a diagonal system
			// whose solution is each result divided by its diagonal.
			double k = matrix[i][2] / matrix[i + 1][1];
			matrix[i][1] -= k * matrix[i + 1][0];
			matrix[i][2] = 0;
			result[i] -= k * result[i + 1];
		}

		ArrayList<Double> arrayList = new ArrayList<Double>(result.length);
		for (int i = 0; i < result.length; ++i) {
			double a = result[i] / matrix[i][1];
			arrayList.add(a);

		}
		return arrayList;
	}
}
