/*
 * A zzu function that RecognizedText's first constructor passes to zzbu.zza. It casts each item to
 * zzuz and builds a TextLine under the shared matrix.
 */
package textrecognition;

import android.graphics.Matrix;

import com.google.android.gms.internal.mlkit_vision_text_common.zzu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzuz;

public final class MatrixBlockMapper implements zzu {
	public final Matrix matrix;

	public MatrixBlockMapper(Matrix matrix) {
		this.matrix = matrix;
	}

	@Override
	public final Object zza(Object obj) {
		zzuz block = (zzuz) obj;
		return new RecognizedText.TextLine(block, this.matrix);
	}
}
