package unnamed;

import com.mascotcapsule.micro3d.v3.FigureLayout;

public final class FigureHost extends Camera {

    private FigureLayout figureLayout;

    public FigureHost(int width, int height, int fov, int near, int far) {
        super(width, height, fov, near, far);
    }

    public final void setProjection(int fov, int near, int far) {
        super.setProjection(fov, near, far);

        // The layout is created on the first call and reused afterwards.
        if (this.figureLayout == null) {
            this.figureLayout = new FigureLayout();
        }

        // Computes 8192 * near * tan(fov/2) in long arithmetic so the product cannot overflow
        // before the cast. The next line scales the result by width/height.
        int height = (int) (8192L * near * MathUtil.sin(fov >> 1) / MathUtil.cos(fov >> 1));
        int width = (int) ((long) height * viewWidth / viewHeight);
        figureLayout.setPerspective(near, far, width, height);
        figureLayout.setCenter(this.viewWidth >> 1, this.viewHeight >> 1);
    }

    public final FigureLayout getLayout() {
        return this.figureLayout;
    }
}
