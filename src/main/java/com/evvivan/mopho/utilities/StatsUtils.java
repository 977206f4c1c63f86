package com.evvivan.mopho.utilities;

public class StatsUtils {
    private static String TAG = "MathUtil";
    /**
     * This function is used to calculate the sample standard deviation of a given set of samples.
     *
     * @param data The samples used to compute the standard deviation.
     * @return The standard deviation of the data or "0" if the data array is either null or empty.
     */
    public static strictfp double standardDeviation(Double[] data) {
        if (data == null || data.length == 0) {
            SseLogger.error(TAG, "standardDeviation: The data array either is null or does not contain any data.");
            return 0.0;
        } else {
            double sumOfSquares = 0.0;
            // mean repeats the null and empty check, which has already been ruled out here.
            double average = mean(data);

            // Each element is unboxed, so a null entry throws NullPointerException.
            for (double element : data) {
                sumOfSquares += (element - average) * (element - average);
            }
            // Divides by n - 1 for the sample deviation. With one sample this is 0.0 / 0, so the
            // result is NaN, not 0.
            return Math.sqrt(sumOfSquares / (data.length - 1));

        }
    }

    /**
     * This function is used to compute the mean (i.e. average) of a set of samples.
     *
     * @param data The array of samples.
     * @return The mean of the data set or "0" if the data array is either null or empty.
     */
    public static strictfp double mean(Double[] data) {
        if (data == null || data.length == 0) {
            SseLogger.error(TAG, "mean: The data array either is null or does not contain any data.");
            return 0.0;
        } else {
            // Only reached for a non-empty array, so the division is never by zero.
            return sum(data) / data.length;

        }
    }

    /**
     * This function is used to compute the sum of a set of samples.
     *
     * @param data The array of samples.
     * @return The sum of the data set or "0" if the data array is either null or empty.
     */
    public static strictfp double sum(Double[] data) {
        if (data == null || data.length == 0) {
            SseLogger.error(TAG, "sum: The data array either is null or does not contain any data.");
            return 0.0;
        } else {
            double sum = 0.0;

            for (int i = 0; i < data.length; i++) {
                // Unboxing a null element throws NullPointerException.
                sum += data[i];
            }
            return sum;
        }
    }
}
