/*
 * Supplies a zztr built from two settings fixed at construction. The isThick flag chooses
 * zzot.TYPE_THICK or TYPE_THIN, and modelType is passed through a zzru builder. Both are set on a
 * zzow, which is handed to zzuf.zzf.
 */
package app.ocr;

import com.google.android.gms.internal.mlkit_vision_text_common.zzot;
import com.google.android.gms.internal.mlkit_vision_text_common.zzou;
import com.google.android.gms.internal.mlkit_vision_text_common.zzow;
import com.google.android.gms.internal.mlkit_vision_text_common.zzru;
import com.google.android.gms.internal.mlkit_vision_text_common.zztr;
import com.google.android.gms.internal.mlkit_vision_text_common.zzub;
import com.google.android.gms.internal.mlkit_vision_text_common.zzuf;

public final class StrokeOptionsProvider implements zzub {
  public final boolean isThick;
  public final zzou modelType;

  public StrokeOptionsProvider(boolean isThick, zzou modelType) {
    this.isThick = isThick;
    this.modelType = modelType;
  }

  @Override
  public final zztr zza() {
    zzow m = new zzow();
    zzot t = isThick ? zzot.TYPE_THICK : zzot.TYPE_THIN;

    zzou s = modelType;
    m.zze(t);
    zzru builder = new zzru();
    builder.zzb(s);
    m.zzg(builder.zzc());
    return zzuf.zzf(m);
  }
}
