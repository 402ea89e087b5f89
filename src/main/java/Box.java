/**
 * An axis-aligned rectangle stored by its four edges, with width and height as edge differences
 * and an overlap test.
 */
public final class Box {
    public int  left;
    public int  top;
    public int  right;
    public int  bottom;

    public Box() {
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }

    public Box(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final int getWidth() {
        return right - left;
    }

    public final int getHeight() {
        return bottom - top;
    }

    public final boolean intersects(Box box) {
        // Strict comparisons mean boxes that only touch, such as one with right 10 and another
        // with left 10, do not intersect.
        if (right > box.left && bottom > box.top && box.right > left && box.bottom > top) return true;
        else return false;
    }
}
