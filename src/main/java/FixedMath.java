/*
 * Provides a shared random source and 16.16 fixed-point sine and cosine. Each trig function folds
 * its angle into the first quarter turn, evaluates a short polynomial through fixedMul, and
 * restores the sign.
 */
import java.util.Random;

// Angles are 16.16 fixed-point radians; 411774 is a full turn.
public final class FixedMath {
    public static Random random = new Random();

    /**
     * The result lies in 0 to maxValue - 1 for a positive maxValue, because the remainder's
     * magnitude is below it; a maxValue of 0 throws ArithmeticException.
     */
    public static int randomBelow(int maxValue) {
        return Math.abs(random.nextInt() % maxValue);
    }

    public static int sin(int radianValue) {
        boolean positive = true;
        // A half turn is 205887 and a quarter turn 102943; e.g. 150000 folds to 55887 and keeps a
        // positive sign.
        if (radianValue > 102943 && radianValue <= 205887) {
            radianValue = 205887 - radianValue;
        } else if (radianValue > 205887 && radianValue <= 308830) {
            radianValue -= 205887;
            positive = false;
        } else if (radianValue > 308830) {
            radianValue = 411774 - radianValue;
            positive = false;
        }
        int squared = fixedMul(radianValue, radianValue);
        int series = fixedMul(498, squared) - 10882;
        series = fixedMul(fixedMul(series, squared) + 65536, radianValue);
        return positive ? series : -series;
    }

    public static int cos(int radianValue) {
        boolean positive = true;
        if (radianValue > 102943 && radianValue <= 205887) {
            radianValue = 205887 - radianValue;
            positive = false;
        } else if (radianValue > 102943 && radianValue <= 308830) {
            radianValue -= 205887;
            positive = false;
        } else if (radianValue > 308830) {
            radianValue = 411774 - radianValue;
        }
        int squared = fixedMul(radianValue, radianValue);
        int series = fixedMul(2328, squared) - 32551;
        series = fixedMul(series, squared) + 65536;
        return positive ? series : -series;
    }

    private static int fixedMul(int a, int b) {
        // Widening to long stops the product overflowing, and the shift restores 16.16 scale, so
        // 65536 times 65536 gives 65536.
        return (int) (((long) a * b) >> 16);
    }
}
