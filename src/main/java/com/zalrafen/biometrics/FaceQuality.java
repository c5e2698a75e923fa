package com.zalrafen.biometrics;

/**
 * Quality scores of a face image, as the double array the service sends.
 */
public class FaceQuality {
    public final double[] scores;

    private FaceQuality(double[] scores) {
        this.scores = scores;
    }

    // The array is kept as given, not copied.
    public static FaceQuality fromArray(double[] scores) {
        return new FaceQuality(scores);
    }
}
