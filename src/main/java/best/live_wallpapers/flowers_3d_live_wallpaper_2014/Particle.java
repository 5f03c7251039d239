/*
 * Moves a point outward in a straight line from a start position, two pixels of radius per step,
 * along a direction chosen once at construction.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import java.util.Random;

public class Particle  {

    public int radius = 0;
    public int posX;
    public int posY;
    private int startX;
    private int startY;
    private double angle;
    private double cosAngle;
    private double sinAngle;
    public int kind;

    public Particle(int startX, int startY) {
        reset(startX, startY, 225);

        // The angle is one of 400 evenly spaced directions around the circle, and kind is 0, 1 or
        // 2.
        angle = 2 * Math.PI * new Random().nextInt(400) / 400;
        cosAngle = Math.cos(angle);
        sinAngle = Math.sin(angle);
        kind = new Random().nextInt(3);
    }

    /**
     * Resetting keeps the chosen direction and only restarts the outward path from the new start.
     */
    public void reset(int startX, int startY, int alpha) {
        radius = 0;
        this.posX = this.startX = startX;
        this.posY = this.startY = startY;
    }

    public synchronized void step() {
        radius += 2;
        // For example, angle 0 after five steps gives radius 10 and posX = startX + 10; the int
        // cast truncates toward zero.
        posX = (int) (startX + radius * cosAngle);
        posY = (int) (startY + radius * sinAngle);
    }
}
