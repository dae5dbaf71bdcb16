package kr.elbeza.minime.view;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Layer under the GL view that the camera preview is drawn on; AvatarActivity puts it at the
 * bottom of its layers, hidden until the camera is used.
 */
public class CameraLayer extends SurfaceView {

	public CameraLayer(Context context) {
		super(context);
	}
}
