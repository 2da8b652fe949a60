/*
 * Holds recognized text as a tree of nested results. Following the mappers used,
 * RecognizedText.blocks holds TextLine objects, each TextLine's elements are TextBlock objects,
 * each TextBlock's lines are TextElement objects, and each TextElement's symbols are TextSymbol
 * objects. Every node inherits from TextElementBase, which copies the bounding box and corner
 * points and maps both through an optional Matrix. A second constructor at each level takes values
 * that are already built.
 */
package textrecognition;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_text_common.zzbu;
import com.google.android.gms.internal.mlkit_vision_text_common.zzuz;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvb;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvd;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvf;
import com.google.android.gms.internal.mlkit_vision_text_common.zzvj;

import com.google.mlkit.vision.common.internal.CommonConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class RecognizedText {
	public final String text;

	/**
	 * A raw List, so its element types are not checked when compiling. When built from zzvf it
	 * holds TextLine objects.
	 */
	public final List blocks = new ArrayList<>();

	public String getText() {
		return text;
	}

	public RecognizedText(zzvf text, Matrix matrix) {
		this.text = text.zza();

		this.blocks.addAll(zzbu.zza(text.zzb(), new MatrixBlockMapper(matrix)));
	}

	public RecognizedText(String text, List blocks) {
		// Copies the caller's list contents into this object's own list, so later changes to the
		// caller's list do not show here. A null list throws NullPointerException.
		this.blocks.addAll(blocks);
		this.text = text;
	}


	public static class TextBlock extends TextElementBase {
		public final List lines;

		public final float confidence;

		public final float angle;

		public TextBlock(zzvd block, Matrix matrix, float confidence, float angle){
			super(block.zze(),block.zzc(),block.zzf(),block.zzd(),matrix);

			// The shared matrix is passed on so every nested node is mapped into the same
			// coordinate space.
			this.lines = zzbu.zza(block.zzg(), new MatrixElementMapper(matrix));
			this.confidence = confidence;
			this.angle = angle;
		}

		public TextBlock(String text, Rect boundingBox,  List cornerPoints,String language, Matrix matrix, List lines, float confidence, float angle)
		{
			super (text,boundingBox,cornerPoints,language,matrix);

			// The given list is stored by reference, so changes the caller makes to it later
			// remain visible.
			this.lines = lines;
			this.confidence = confidence;
			this.angle = angle;
		}

		/**
		 * Returns the text, or "" when it is null.
		 */
		public String getTextOrEmpty(){
			return getSafeText();
		}
	}

	public static class TextLine extends TextElementBase {
		public final List elements;


		public TextLine(zzuz block, Matrix matrix){
			super(block.zzc(),block.zza(),block.zzd(),block.zzb(),matrix);

			this.elements = zzbu.zza(block.zze(), new MatrixBlockListMapper(matrix));
		}

		public TextLine(String text, Rect boundingBox,  List cornerPoints,String language, Matrix matrix, List elements)
		{
			super (text,boundingBox,cornerPoints,language,matrix);

			this.elements = elements;
		}

		public String getTextOrEmpty(){
			return getSafeText();
		}
	}

	public static class TextElement extends TextElementBase {
		public final List symbols;

		public final float confidence;

		public final float angle;

		public TextElement(zzvb element, Matrix matrix)
		{
			super(element.zze(),element.zzc(),element.zzf(),element.zzd(),matrix);

			this.confidence = element.zzb();
			this.angle = element.zza();

			List<zzvj> symbolList = element.zzg();
			// A null symbol list is replaced with an empty one, so the element ends up with no
			// symbols and not a null field.
			if (symbolList == null) {
				symbolList = new ArrayList<>();
			}

			this.symbols = zzbu.zza(symbolList, new MatrixSymbolMapper(matrix));
		}

		public TextElement(String text, Rect boundingBox,  List cornerPoints,String language, Matrix matrix, float confidence, float angle, List symbols)
		{
			super (text,boundingBox,cornerPoints,language,matrix);

			this.confidence = confidence;
			this.angle = angle;
			this.symbols = symbols;
		}
	}

	public static class TextSymbol extends TextElementBase {
		public final float confidence;

		public final float angle;

		public TextSymbol(zzvj element, Matrix matrix)
		{
			// Symbols get an empty string as their language.
			super(element.zzd(),element.zzc(),element.zze(),"",matrix);

			this.confidence = element.zzb();
			this.angle = element.zza();
		}
	}



	public static abstract class TextElementBase {
		public final Rect boundingBox;

		public final String text;

		public final Point[] cornerPoints;

		public final String language;

		public TextElementBase(String text, Rect boundingBox, List cornerPoints, String language, Matrix matrix)
		{
			this.text = text;

			// The box is copied before transforming, so the caller's Rect is left unchanged.
			Rect newBoundingBox = new Rect(boundingBox);

			// A null matrix keeps the original coordinates.
			if (matrix != null) {
				CommonConvertUtils.transformRect(newBoundingBox, matrix);
			}

			this.boundingBox = newBoundingBox;

			// Each entry is cast to Point and copied, so the list must hold only Points or a
			// ClassCastException is thrown. An empty list gives an empty array.
			Point[] newCornerPoints = new Point[cornerPoints.size()];

			for (int i = 0; i < cornerPoints.size(); i++) {
				newCornerPoints[i] = new Point((Point) cornerPoints.get(i));
			}

			if (matrix != null) {
				// The copies are transformed with the same matrix as the bounding box, so the box
				// and the corner points stay consistent.
				CommonConvertUtils.transformPointArray(newCornerPoints, matrix);
			}

			this.cornerPoints = newCornerPoints;

			this.language = language;
		}

		public String getLanguage() {
			return language;
		}

		/**
		 * Gives callers a non-null string: null text becomes "".
		 */
		public final String getSafeText(){
			if (text != null){
				return text;
			}

			return "";
		}
	}
}
