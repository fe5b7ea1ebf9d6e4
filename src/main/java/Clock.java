import javax.microedition.lcdui.Displayable;

/**
 * The game loop: a thread that repaints the current canvas about every 100 ms, so RaceCanvas
 * counts ten of its frames as a second. ticks is the count RaceCanvas keeps and begin restarts.
 */
final class Clock extends Thread {

    private final AirRacing midlet;
    private boolean running = true;
    int ticks;

    Clock(AirRacing midlet) {
        this.midlet = midlet;
    }

    void begin() {
        this.ticks = 0;
    }

    void halt() {
        this.running = false;
    }

    public void run() {
        while (this.running) {
            Displayable current = this.midlet.display.getCurrent();
            if (current == this.midlet.scoreScreen) {
                this.midlet.scoreScreen.refreshScreen();
            } else if (current == this.midlet.race) {
                this.midlet.race.repaint();
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }
}
