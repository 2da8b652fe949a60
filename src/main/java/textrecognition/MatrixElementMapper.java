/*
 * A zzu function that TextBlock passes to zzbu.zza with block.zzg(). It casts each item to zzvb
 * and wraps it as a TextElement under the same matrix.
 */
package textrecognition;

import android.graphics.Matrix;

import com.google.android.gms.internal.mlkit_vision_text_common.zzu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvb;

public final class MatrixElementMapper implements zzu {
	public final Matrix matrix;

	public MatrixElementMapper(Matrix matrix) {
		this.matrix = matrix;
	}

	@Override
	public final Object zza(Object obj) {
		zzvb element = (zzvb) obj;
		return new RecognizedText.TextElement(element, this.matrix);
	}
}
