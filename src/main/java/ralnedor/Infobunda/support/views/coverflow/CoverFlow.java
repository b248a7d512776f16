/*
 * Turns and pushes back each Gallery child by its distance from the strip's middle. Enabling
 * static transformations makes Gallery ask getChildStaticTransformation for each child when
 * drawing. One shared Camera builds every matrix between save and restore.
 */
package ralnedor.Infobunda.support.views.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

/*
 * A strip of covers: the one in the middle faces the viewer, the others turn away and recede.
 */
public class CoverFlow extends CoverAdapterView<CoverFlowAdapter> {
	private static final int MAX_ROTATION = 60;
	private static final int MAX_ZOOM = -120;
	private Camera camera = new Camera();

	public CoverFlow(Context context) {
		super(context);

		this.setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = this.getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		// Offset is in child widths, clamped to -1..1. A 100-pixel child centred at 250 in a
		// 400-pixel strip gives (200-250)/100 = -0.5, so it turns -30 degrees and sits 60 units
		// deeper.
		float offset = child.getWidth() == 0 ? 0 : Math.max(-1f, Math.min(1f, (float)(center - childCenter) / child.getWidth()));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		Matrix matrix = t.getMatrix();
		this.camera.save();
		this.camera.translate(0, 0, -MAX_ZOOM * Math.abs(offset));
		this.camera.rotateY(MAX_ROTATION * offset);
		this.camera.getMatrix(matrix);
		this.camera.restore();
		// Shifting by half the child's size before and after makes the turn pivot on the child's
		// centre instead of its top-left corner.
		matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
