/*
 * A zzu function that TextElement passes to zzbu.zza with its symbol list. It casts each item to
 * zzvj and wraps it as a TextSymbol under the same matrix.
 */
package textrecognition;

import android.graphics.Matrix;

import com.google.android.gms.internal.mlkit_vision_text_common.zzu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvj;

public final class MatrixSymbolMapper implements zzu {
	public final Matrix matrix;

	public MatrixSymbolMapper(Matrix matrix) {
		this.matrix = matrix;
	}

	@Override
	public final Object zza(Object obj) {
		zzvj symbol = (zzvj) obj;
		return new RecognizedText.TextSymbol(symbol, this.matrix);
	}
}
