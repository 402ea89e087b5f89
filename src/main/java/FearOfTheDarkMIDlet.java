/*
 * The MIDlet entry point. startApp asks AppLifecycle for a start mode: mode 0 builds a new
 * GameScreen and falls through to show it, and mode 2 only shows the existing one. show makes the
 * canvas current and calls initResources only while started is false, and createCanvas clears that
 * flag so the next show runs again. destroyApp and pauseSafely both stop the canvas thread through
 * pauseGame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FearOfTheDarkMIDlet extends MIDlet {
    private GameScreen  canvas;
    private boolean     started;
    public  boolean     quitting;

    protected void show()
    {
        // The started flag limits initResources to one call per created canvas.
        if (started) return;
        started = true;
        quitting = false;
        Display.getDisplay(this).setCurrent(canvas);
        canvas.initResources();
    }

    public void pauseApp()
    {

    }

    public void pauseGame(boolean unconditional)
    {
        if (canvas != null) canvas.stopThread();
    }

    protected static Image[] loadImages(String name, int length) {
        Image[] img = new Image[length];

        try {
            // An IOException leaves the loop, so every entry from the failing index on stays null;
            // with files name_0 and name_1 only and length 3, img[2] is null.
            for (int i = 0; i < length; i++)
                img[i] = Image.createImage("/"+ name +"_"+ i +".png");
        }
        catch (IOException ex) {
            System.out.println("Image "+ name +" could not be loaded.");
        }

        return img;
    }

    protected static Image loadImage(String name) {
        Image img = null;

        try {
            img = Image.createImage("/"+ name +".png");
        }
        catch (IOException ex) {
            System.out.println("Image "+ name +" could not be loaded.");
        }

        return img;
    }

    public void createCanvas()
    {
        if (canvas != null) {
            canvas = null;
        }

        started = false;
        quitting = false;
        canvas = new GameScreen(this, Display.getDisplay(this));
    }

    protected final void startApp() throws MIDletStateChangeException
    {
        // Start modes other than 0 and 2 do nothing.
        switch (AppLifecycle.getStartMode(this))
        {
            // a fresh start falls through to show the new canvas
            case 0: createCanvas();
            case 2: show();
        }
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        pauseGame(unconditional);
        // The game thread is stopped before the refusal is thrown, so a refused destroy leaves the
        // game paused.
        if (AppLifecycle.refuseDestroy(unconditional))
            throw new MIDletStateChangeException();
    }

    public final void pauseSafely(boolean pauseMedia)
    {
        pauseGame(pauseMedia);
    }

    public final void exit()
    {
        if (!AppLifecycle.handlesExit())
            notifyDestroyed();
    }
}
