package com.zalrafen.biometrics;

/**
 * Quality scores of one iris, as the int array the service sends for that side.
 */
public class IrisQuality {
    public final int[] scores;

    private IrisQuality(int[] scores) {
        this.scores = scores;
    }

    // The array is kept as given, not copied.
    public static IrisQuality fromArray(int[] scores) {
        return new IrisQuality(scores);
    }
}
