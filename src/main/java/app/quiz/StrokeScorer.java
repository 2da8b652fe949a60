package app.quiz;

/**
 * Scores a character drawn as strokeCount strokes. Each stroke starts worth an equal share of 100
 * points.
 */
public final class StrokeScorer {

    public enum StrokeOutcome {
        ACCEPTED,
        FIRST_ERROR,
        FINAL_ERROR,
        IGNORED_ALREADY_SCORED
    }

    public static final class StrokeResult {
        public final int strokeIndex;
        public final boolean validated;
        public final StrokeOutcome outcome;
        public final double awardedPoints;

        public StrokeResult(int strokeIndex, boolean validated, StrokeOutcome outcome, double awardedPoints) {
            this.strokeIndex = strokeIndex;
            this.validated = validated;
            this.outcome = outcome;
            this.awardedPoints = awardedPoints;
        }
    }

    public static final class Stroke {
        public double weight;
        public double awarded;
        public int errors = 0;
        public boolean validated = false;

        public Stroke(double weight) {
            this.weight = weight;
            this.awarded = 0.0;
        }
    }

    public final double unit;
    public final Stroke[] strokes;
    public final int nStrokes;

    public double score;
    public int correctCount;
    public int incorrectCount;

    public StrokeScorer(int strokeCount) {
        if (strokeCount <= 0) throw new IllegalArgumentException("totalStrokes must be > 0");

        nStrokes = strokeCount;
        // For example, 4 strokes give a unit of 25. A full score is reached only when every stroke
        // is accepted at the top accuracy band.
        unit = 100.0 / strokeCount;
        score = 0.0;

        strokes = new Stroke[nStrokes];
        for (int i = 0; i < strokeCount; ++i) {
            strokes[i] = new Stroke(unit);
        }

        correctCount = 0;
        incorrectCount = 0;
    }

    /**
     * Clamp 0..100 + regra >= 90 => 100
     *
     * @param value score in range 0 to 100
     *
     * @return int clamped value
     */
    public static int clampScore(int value) {
        if (value < 0) value = 0;
        if (value > 100) value = 100;
        return (value >= 90) ? 100 : value;
    }

    /**
     * Recalcula o score final com a penalização:
     *  errCount = (strokes sem nenhuma tentativa) + (índices de stroke inválidos)
     *  f = min(0.3 * errCount, 0.50)
     *  result = score * (1 - f)
     * Também limita o resultado a 0..100.
     */
    public int computeScore() {
        double result = score;

        int errCount = 0;

        // Contagem de strokes sem nenhuma tentativa
        for (int i = 0; i < nStrokes; ++i) {
            Stroke st = strokes[i];
            // The errors field counts every attempt, including accepted ones, so zero here means
            // no attempt ever reached this stroke.
            if (st.errors != 0) continue;

            ++errCount;
        }

        errCount += incorrectCount;

        if (errCount > 0) {
            double f = 0.3 * errCount;
            if (f > 0.5) f = 0.5;
            result = result * (1.0 - f);
        }

        if (result < 0.0) result = 0.0;
        if (result > 100.0) result = 100.0;

        return (int) Math.round(result);
    }

    /**
     * Registra uma tentativa de stroke.
     *
     * @param strokeIndex índice dado no stroke
     * @param curacy  precisão do resultado
     * @param ok flag indicando se o stroke foi considerado ok
     *
     * @return StrokeResult
     */
    public StrokeResult recordStroke(int strokeIndex, int curacy, boolean ok) {
        // Índice fora do intervalo.
        if ((strokeIndex < 0) || (strokeIndex >= nStrokes)) {
            // No stroke state changes here. The count only feeds the penalty in computeScore.
            incorrectCount++;
            return new StrokeResult(strokeIndex, false, StrokeOutcome.FIRST_ERROR, 0.0);
        }

        Stroke st = strokes[strokeIndex];

        // Ignorados
        if (st.validated) {
            // A stroke that was accepted, or that failed twice, is closed. Later attempts return
            // its stored award and change nothing.
            return new StrokeResult(strokeIndex, true, StrokeOutcome.IGNORED_ALREADY_SCORED, st.awarded);
        }

        st.errors++;
        int err = st.errors;

        if (ok) {
            double mul;

            // Bands: above 80 earns full weight, 70 to 80 earns 0.9, and below 70 earns 0.5. With
            // a unit of 25, an accuracy of 75 earns 22.5. After one earlier failure the weight is
            // 6.25, so the same accuracy earns 5.625.
            if (curacy > 80) {
                // Excelente
                mul = 1.0;
            } else if (curacy >= 70) {
                // Regular
                mul = 0.9;
            } else {
                // Frágil
                mul = 0.5;
            }

            double gained = st.weight * mul;
            st.awarded = gained;
            st.validated = true;
            score += gained;       // score já está em 0..100
            correctCount++;

            return new StrokeResult(strokeIndex, true, StrokeOutcome.ACCEPTED, gained);
        }

        if (err == 1) {
            // Primeiro erro: reduz o peso do stroke.
            st.weight = unit * 0.25;
            return new StrokeResult(strokeIndex, false, StrokeOutcome.FIRST_ERROR, 0.0);
        }

        // Segundo erro
        st.awarded = 0.0;
        // A second failure closes the stroke with zero points, so later attempts take the
        // already-scored branch.
        st.validated = true;

        return new StrokeResult(strokeIndex, true, StrokeOutcome.FINAL_ERROR, 0.0);

    }

}
