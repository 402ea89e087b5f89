/*
 * Draws a bar whose filled length is value divided by maxValue of its width, under a two-tone
 * border. The constructor keeps only x and y from its arguments: width 40, height 4, a maximum of
 * 3 and the colours are set to fixed values, and value starts full.
 */
import javax.microedition.lcdui.Graphics;

public final class HealthBar {
    private int         x;
    private int         y;
    private int         width;
    private int         height;
    private int         maxValue;
    private int         value;

    private int         borderR;
    private int         borderG;
    private int         borderB;

    private int         fillR;
    private int         fillG;
    private int         fillB;

    private boolean     visible;

    public HealthBar(int x, int y, int width, int height, int borderR, int borderG, int borderB,
                     int fillR, int fillG, int fillB, int maxValue) {
        this.x = x;
        this.y = y;
        this.width = 40;
        this.height = 4;
        this.maxValue = 3;
        value = this.maxValue;
        this.borderR = 255;
        this.borderG = 255;
        this.borderB = 255;
        this.fillR = 200;
        this.fillG = 0;
        this.fillB = 0;
        visible = true;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
        if (this.value < 0) this.value = 0;
        // Clamping to 0..maxValue keeps the fill between empty and the full border width.
        if (this.value > maxValue) this.value = maxValue;
    }

    public final void paint(Graphics g) {
        if (!visible) return;

        // Health bar fill
        g.setColor(fillR, fillG, fillB);
        // Example: value 2 of 3 with width 40 gives (2 * 40) / 3 = 26 pixels; multiplying before
        // dividing keeps the integer result from dropping to zero.
        g.fillRect(x + 1, y + 1, (value * width) / maxValue, height);

        // Health bar border
        g.setColor(borderR / 2, borderG / 2, borderB / 2);
        g.drawLine(x, y, x + width, y);
        g.drawLine(x, y, x, y + height);

        g.setColor(borderR, borderG, borderB);
        g.drawRect(x + 1, y + 1, width, height);
    }
}
