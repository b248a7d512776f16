package ralnedor.Infobunda.support.MediaFile;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/*
 * The live picture of the camera, for taking a photo in the Gallery dialog.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	public Camera camera = null;

	public CameraPreview(Context context) {
		super(context);

		// Opening can fail when the camera is busy or absent. camera then stays null, and
		// surfaceCreated tries again.
		try {
			this.camera = Camera.open();
		} catch(Exception e) { }
		this.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if(this.camera == null) this.camera = Camera.open();
			this.camera.setPreviewDisplay(holder);
			this.camera.startPreview();
		} catch(Exception e) { }
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			// The preview is stopped before it is given the changed surface. Exceptions, including
			// those with no camera, are swallowed.
			this.camera.stopPreview();
			this.camera.setPreviewDisplay(holder);
			this.camera.startPreview();
		} catch(Exception e) { }
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(this.camera != null) {
			// Releasing frees the camera for others. Setting it to null lets a new surface open it
			// again.
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}
}
