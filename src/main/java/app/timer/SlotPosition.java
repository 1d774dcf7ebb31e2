package app.timer;

/**
 * Card slots given by a start point and an end point; the span between them
 * is divided into equal steps.
 */
public enum SlotPosition {

    Pos1(-350,880,-260,655,1f,0),
    Pos2(-230,930,-150,720,0.95f,0),
    Pos3(120,930,100,720,1f,0),
    Pos4(440,680,210,655,.6f,1);

    public final float x;
    public final float y;
    public final float spanX;
    public final float spanY;
    public final float scale;
    public final int layer;

    /**
     * y is stored negated, and spanY uses y0 - y2 to match. Each span is a quarter of the distance
     * (positionScaleUnit 0.25), so step 4 reaches the end point: for Pos1, spanY = (880 - 655) *
     * 0.25 = 56.25, and -880 + 4 * 56.25 = -655.
     */
    private SlotPosition(float x0, float y0, float x2, float y2, float scale, int layer) {
        x = x0;
        y = -y0;
        float unit = GameRenderer.positionScaleUnit;
        spanX = (x2 - x0) * unit;
        spanY = (y0 - y2) * unit;
        this.scale = scale;
        this.layer = layer;
    }
}
