package com.zalrafen.biometrics;

/**
 * Finger quality as the service reports it: either a single score (setQualityScore) or the full
 * list of scores as strings (fromArray). The part that was not reported keeps its default.
 */
public class FingerQuality {
    public int qualityScore = -1;
    public String[] scores;

    public void setQualityScore(int qualityScore) {
        this.qualityScore = qualityScore;
    }

    // The array is kept as given, not copied.
    public static FingerQuality fromArray(String[] scores) {
        FingerQuality quality = new FingerQuality();
        quality.scores = scores;
        return quality;
    }
}
