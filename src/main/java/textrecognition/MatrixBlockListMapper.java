/*
 * A zzu function that TextLine passes to zzbu.zza with its zze() list. It casts each item to zzvd
 * and builds a TextBlock with zzb() as confidence and zza() as angle.
 */
package textrecognition;

import android.graphics.Matrix;

import com.google.android.gms.internal.mlkit_vision_text_common.zzu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvd;

public final class MatrixBlockListMapper implements zzu {
	public final Matrix matrix;

	public MatrixBlockListMapper(Matrix matrix) {
		this.matrix = matrix;
	}

	@Override
	public final Object zza(Object obj) {
		zzvd block = (zzvd) obj;
		float zzb = block.zzb();
		float zza = block.zza();
		return new RecognizedText.TextBlock(block, this.matrix, zzb, zza);
	}
}
