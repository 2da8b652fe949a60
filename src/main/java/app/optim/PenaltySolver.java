/*
 * Approximately minimises ||x||² subject to matrix·x ≥ rhs. It adds t times the squared shortfall
 * of each violated row and minimises the sum with damped Newton steps. solve calls converge for t
 * = 1, 10, 100, 1000 and 10000, and converge repeats newtonStep, which assembles gradient and
 * Hessian entries and solves for the direction with gaussSeidel. x is updated in place and serves
 * as both start point and result.
 */
package app.optim;

public class PenaltySolver {

    public final float[][] matrix;
    /**
     * One entry per row; row k is violated when matrix[k]·x − rhs[k] is negative.
     */
    public final float[] rhs;

    public PenaltySolver(float[][] a, float[] b) {
        if (a == null) {
            throw new IllegalArgumentException("a must not be null");
        }
        if (b == null) {
            throw new IllegalArgumentException("b must not be null");
        }
        if (a.length == 0) {
            throw new IllegalArgumentException("a must have at least one row");
        }
        if (b.length != a.length) {
            throw new IllegalArgumentException("b.length must equal a.length");
        }

        // cols is fixed by the first row; a zero-length first row passes this loop and is rejected
        // just after it.
        int cols = -1;
        for (int i = 0; i < a.length; i++) {
            if (a[i] == null) {
                throw new IllegalArgumentException("a[" + i + "] must not be null");
            }
            if (cols < 0) {
                cols = a[i].length;
            }
            if (a[i].length != cols) {
                throw new IllegalArgumentException("All rows of a must have same length");
            }
            for (int j = 0; j < a[i].length; j++) {
                if (!Float.isFinite(a[i][j])) {
                    throw new IllegalArgumentException("a contains non-finite value at [" + i + "][" + j + "]");
                }
            }
        }
        if (cols <= 0) {
            throw new IllegalArgumentException("a must have at least one column");
        }
        for (int i = 0; i < b.length; i++) {
            if (!Float.isFinite(b[i])) {
                throw new IllegalArgumentException("b contains non-finite value at index " + i);
            }
        }
        // Copying means later edits to the caller's arrays do not change the system.
        matrix = new float[a.length][cols];
        for (int i = 0; i < a.length; i++) {
            System.arraycopy(a[i], 0, matrix[i], 0, cols);
        }
        rhs = b.clone();
    }

    // Quadratic penalty method: Newton iterations with a growing penalty weight t
    public void solve(float[] x) {
        if (x == null) {
            throw new IllegalArgumentException("x must not be null");
        }
        if (x.length != matrix[0].length) {
            throw new IllegalArgumentException("x.length must equal a[0].length");
        }
        for (int i = 0; i < x.length; i++) {
            if (!Float.isFinite(x[i])) {
                throw new IllegalArgumentException("x contains non-finite value at index " + i);
            }
        }
        // The objective is never negative, and a value this close to zero means x is almost 0 with
        // no real violation, so x is returned unchanged.
        float t = 1, energy = objective(t, x);
        if (!Float.isFinite(energy)) {
            throw new IllegalStateException("Non-finite objective at start");
        }
        if (Math.abs(energy) <= 1e-6f) {
            return;
        }
        // Each round starts from the previous x with a tenfold weight. For matrix [[1]] and rhs
        // [1], the minimiser of x² + t(x − 1)² is t/(1+t): 0.5 at t = 1 and about 0.9999 at t =
        // 10000.
        for (int i = 0; i < 5; ++i) {
            converge(x, t);
            t *= 10;
        }
        for (int i = 0; i < x.length; i++) {
            if (!Float.isFinite(x[i])) {
                throw new IllegalStateException("x became non-finite at index " + i);
            }
        }
    }

    public final float dot(float[] u, float[] v) {
        if (u.length != v.length) {
            throw new IllegalArgumentException("dot: vector size mismatch");
        }
        float s = 0f;
        for (int i = 0; i < u.length; i++) {
            s += u[i] * v[i];
        }
        return s;
    }

    public final float normSquared(float[] v) {
        return dot(v, v);
    }

    /**
     * Solves a·x = b with in-place sweeps from an all-ones start, stopping after 20 sweeps or when
     * no entry moves more than 1e-6, so results can be approximate. Hessians from newtonStep with
     * positive t have a diagonal of at least 2, so the singular check does not fire for them.
     */
    public final float[] gaussSeidel(float[][] a, float[] b) {
        int n = b.length;
        float[] x = new float[n];
        for (int i = 0; i < n; i++) {
            x[i] = 1f;
        }
        for (int it = 0; it < 20; ++it) {
            float err = 0f;
            for (int i = 0; i < n; i++) {
                float d = a[i][i];
                if (Math.abs(d) < 1e-8f) {
                    throw new IllegalStateException("Singular/ill-conditioned system: a[" + i + "][" + i + "] ~= 0");
                }
                float sum = 0;
                for (int j = 0; j < n; j++) {
                    if (i != j) {
                        sum += a[i][j] * x[j];
                    }
                }
                float old = x[i];
                x[i] = (b[i] - sum) / d;
                if (!Float.isFinite(x[i])) {
                    throw new IllegalStateException("Gauss-Seidel produced non-finite value at index " + i);
                }
                err = Math.max(err, Math.abs(x[i] - old));
            }
            if (err <= 1e-6f) {
                break;
            }
        }
        return x;
    }

    /**
     * Solves H·d = g, moves x by a tenth of d and returns the largest single move. For matrix
     * [[1]], rhs [1], x = [0] and t = 1: g = −2, H = 4, d = −0.5, and x becomes 0.05.
     */
    public final float newtonStep(float[] x, float t) {
        float[] g = new float[x.length];
        for (int i = 0; i < g.length; i++) {
            g[i] = gradient(i, t, x);
        }
        // Hessian is symmetric: compute the upper triangle, then mirror it
        float[][] h = new float[x.length][x.length];
        for (int i = 0; i < h.length; i++) {
            for (int j = i; j < h[0].length; j++) {
                h[i][j] = hessian(i, j, t, x);
            }
        }
        for (int i = 0; i < h.length; i++) {
            for (int j = 0; j < i; j++) {
                h[i][j] = h[j][i];
            }
        }
        float[] d = gaussSeidel(h, g);
        float delta = 0f;
        for (int i = 0; i < x.length; i++) {
            float step = d[i] * .1f;
            float next = x[i] - step;
            if (!Float.isFinite(next)) {
                throw new IllegalStateException("Newton step produced non-finite x at index " + i);
            }
            x[i] = next;
            delta = Math.max(delta, Math.abs(step));
        }
        return delta;
    }

    /**
     * Stops once no coordinate moves more than 1e-6, and otherwise after 20 steps without
     * signalling.
     */
    public final void converge(float[] x, float t) {
        for (int i = 0; i < 20; ++i) {
            float delta = newtonStep(x, t);
            if (delta <= 1e-6f) {
                break;
            }
        }
    }

    /**
     * Satisfied rows add nothing, so only violated rows pull on x.
     */
    public final float objective(float t, float[] x) {
        float b = 0;
        for (int i = 0; i < matrix.length; i++) {
            float v = dot(matrix[i], x) - rhs[i];
            if (v < 0f) {
                b += v * v;
            }
        }
        return normSquared(x) + t * b;
    }

    public final float gradient(int i, float t, float[] x) {
        float g = 0;
        for (int k = 0; k < matrix.length; k++) {
            float v = dot(matrix[k], x) - rhs[k];
            if (v < 0f) {
                g += 2 * matrix[k][i] * v;
            }
        }
        return 2 * x[i] + t * g;
    }

    /**
     * The entry is 2 on the diagonal from ||x||² plus t·2·matrix[k][i]·matrix[k][j] over rows
     * violated at the current x, so the set of rows can change between steps; residuals are
     * recomputed on every call, as in gradient.
     */
    public final float hessian(int i, int j, float t, float[] x) {
        float s = 0;
        for (int k = 0; k < matrix.length; k++) {
            float v = dot(matrix[k], x) - rhs[k];
            if (v < 0) {
                s += matrix[k][i] * 2 * matrix[k][j];
            }
        }
        return (i == j ? 2 : 0) + t * s;
    }

}
