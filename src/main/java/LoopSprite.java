/*
 * A one-row, five-column looping animation that starts on column 1 and cycles columns 1 to 4,
 * never returning to column 0.
 */
import javax.microedition.lcdui.Image;

final class LoopSprite extends AnimatedSprite {

    public LoopSprite() {
        rows = 1;
        cols = 1;
        row = 0;
        col = 0;
        frameHeight = 1;
        frameWidth = 1;
    }


    public LoopSprite(GameScreen map, Image img) {
        this.parent = map;
        setPosition(0, 0);
        setOffset(0, 0);
        setImage(img);
        resetFrame(0);
        resetElapsed(0L);
        setFrameDuration(80L);
        setRows(1);
        setCols(5);
        setRow(0);
        setCol(1);
        setVisible(true);
    }

    /**
     * Advances the looping animation, skipping the first frame.
     * @param elapsedTime the elapsed time.
     */
    public final void update(long elapsedTime) {
        super.update(elapsedTime);
        this.elapsedTime += elapsedTime;
        if (this.elapsedTime > frameDuration) {
            this.elapsedTime = 0L;
            int c;

            // Example with 5 columns: column 4 plus one equals cols and wraps to 1, giving 1, 2,
            // 3, 4, 1.
            if ((c = getCol() + 1) == getCols()) c = 1;
            col = c;
        }
    }
}
