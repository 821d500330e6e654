package com.jalvonex.quickwork.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴翻转卡牌的动画，每帧把进度回调给InterpolatedTimeListener
 */
public class RotateAnimation extends Animation {
	private static final long DURATION = 800;

	private final float centerX;
	private final float centerY;
	private final boolean reverse; // true时反向翻转
	private final Camera camera = new Camera();
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean reverse) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float degree = 180 * interpolatedTime;
		// after the half turn the card goes on from -90 to 0, so its new face is not mirrored
		if (interpolatedTime > 0.5f) {
			degree -= 180;
		}
		if (reverse) {
			degree = -degree;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degree);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}
}
