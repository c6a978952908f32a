package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class FigureHost extends Camera {

    private FigureLayout figureLayout;

    public FigureHost(int x, int y, int width, int height, int depth) {
        super(x, y, width, height, depth);
    }

    public final void setProjection(int angle, int fovy, int aspect) {
        super.setProjection(angle, fovy, aspect);

        // The layout is created on the first call and reused afterwards.
        if (this.figureLayout == null) {
            this.figureLayout = new FigureLayout();
        }

        // Computes 8192 * fovy * tan(angle/2) in long arithmetic so the product cannot overflow
        // before the cast. The next line scales the result by width/height.
        int far = (int) (8192L * (long) fovy * MathUtil.sin(angle >> 1) / MathUtil.cos(angle >> 1));
        int near = (int) ((long) far * viewWidth / viewHeight);
        figureLayout.setPerspective(fovy, aspect, near, far);
        figureLayout.setCenter(this.viewWidth >> 1, this.viewHeight >> 1);
    }

    public final FigureLayout getLayout() {
        return this.figureLayout;
    }
}
