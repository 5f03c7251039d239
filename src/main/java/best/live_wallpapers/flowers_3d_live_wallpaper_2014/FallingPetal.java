/*
 * Models one petal sprite that moves vertically across a surface of the given size while spinning,
 * and returns to its start column each time it leaves the screen. The constructor picks a random
 * size, speed, column and sideways drift. update advances position and rotation once per frame,
 * and draw renders the bitmap rotated about its own centre. repelFrom pushes the petal away from a
 * point, with a push that shrinks on every call.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Random;

public class FallingPetal {

    private Bitmap mBitmap;
    private float startX;
    float rotation;
    private float drag;
    private int scaledHeight;
    private int scaledWidth;
    private boolean mfinished;
    private float mSpeed;
    private int mBottomBound;
    private float mPosX;
    private float mPosY;
    private float mDrift;

    public FallingPetal(Bitmap raw, int height, int width) {
        Random r = new Random();
        // Speed lies in [1, 7) pixels per update.
        this.mSpeed = 1 + (r.nextFloat() * 6f);

        float scale = r.nextFloat() * .8f;
        // Scale lies in [0, 0.8), and near-zero picks are raised to 0.1.
        if (scale <= .01) {
            scale = .1f;
        }

        scaledWidth = (int) (raw.getWidth() * scale);
        scaledHeight = (int) (raw.getHeight() * scale);

        if (scaledWidth == 0 || scaledHeight == 0) {
            // Avoid a zero-sized scaled bitmap.
            scaledWidth = raw.getWidth() / 4;
            scaledHeight = raw.getHeight() / 4;
        }

        mBitmap = Bitmap.createScaledBitmap(raw, scaledWidth, scaledHeight, true);

        startX = r.nextFloat() * width;
        mPosX = startX;
        // Starting one bitmap height above the top keeps the petal fully hidden before it enters.
        mPosY = -mBitmap.getHeight();

        mBottomBound = height + mBitmap.getHeight();
        drag = 8f;
        mfinished = false;

        mDrift = r.nextFloat() * 3f;
        // Shifts drift from [0, 3) into [-1.5, 1.5) so that petals lean either way; for example,
        // 2.0 becomes -1.0.
        if (mDrift >= 1.5) {
            mDrift -= 3f;
        }
    }

    public boolean isFinished() {
        return mfinished;
    }

    /**
     * Marks the petal as pushed, so that repelFrom moves it until its drag has decayed.
     */
    public void finish() {
        mfinished = true;
    }

    public void draw(Canvas canvas, Paint paint) {
        Matrix matrix = new Matrix();
        matrix.reset();

        // all rotations happen around the original x/y pos of the image
        matrix.postTranslate(-mBitmap.getWidth() / 2, -mBitmap.getHeight() / 2);
        matrix.postRotate(this.rotation);
        matrix.postTranslate(mPosX + mBitmap.getWidth() / 2, mPosY + mBitmap.getHeight() / 2);
        canvas.drawBitmap(mBitmap, matrix, paint);
    }

    public void update(boolean isSpring) {
        if (isSpring) {
            mPosY += mSpeed;
            mPosX += mDrift;

            rotation += 2f;

            // Once the petal is fully below the surface, it reappears above the top at its
            // original column.
            if (mPosY >= mBottomBound) {
                mPosY = -mBitmap.getHeight();
                mPosX = startX;
            }
        } else {
            rotation += 2f;

            // When moving upward, the petal wraps from above the top back to the bottom bound.
            mPosY -= mSpeed;
            mPosX += mDrift;
            if (mPosY <= -mBitmap.getHeight()) {
                mPosY = mBottomBound;
                mPosX = startX;
            }
        }
    }

    public void repelFrom(float x, float y) {

        float centerX = mPosX + mBitmap.getWidth() / 2f;
        float centerY = mPosY + mBitmap.getHeight() / 2f;

        // Moves the petal diagonally away from (x, y) by drag on each axis; a tie counts as the
        // petal lying left of or above the point.
        if (centerX <= x) {
            mPosX -= drag;
            if (centerY <= y) {
                mPosY -= drag;
            } else {
                mPosY += drag;
            }
        } else {
            mPosX += drag;
            if (centerY <= y) {
                mPosY -= drag;
            } else {
                mPosY += drag;
            }
        }
        // Starting from 8, drag first falls below 1 on the 20th call (8 × 0.9^20 ≈ 0.97), when it
        // resets and the finished flag clears.
        drag *= .9;
        if (drag < 1) {
            // Return to orig state
            drag = 8f;
            mfinished = false;
        }
    }
}
